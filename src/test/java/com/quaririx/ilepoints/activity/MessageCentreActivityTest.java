package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.Message;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpPostData;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The message centre and its type settings against the stand-in server. The server makes messages from
 * what happens to the user: a system message on activation, a promotion message for each current
 * promotion of a club once a card of it is bound, a points message for each card login.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreActivityTest {

	private static final String BASE = "http://service.example/services/v1/";

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
	}

	/**
	 * Binds a club-1 card as AddCardDetailActivity posts it, refreshes it n times as CardDetailActivity
	 * does, and stores the user's cards as the card list does; returns the card's idProgram.
	 */
	private static int cardWithRefreshes(int n) throws Exception {
		String body = new HttpPostData().execute(BASE + "user/" + UserContant.USERID + "/program", "clubId", 1,
				"memberno", "JT10001", "password", "jt123456", "promotionPushFlag", 1, "balancePushFlag", 1,
				"expirePushFlag", 1, "autoRefreshFlag", 1).get();
		int id = new JSONObject(body).getJSONObject("data").getInt("idProgram");
		for (int k = 0; k < n; k++) {
			Backend.get(BASE + "user/" + UserContant.USERID + "/program/" + id + "?refresh=true");
		}
		DBWrapper.getInstance(RuntimeEnvironment.getApplication()).insertCards(
				ParseJson.getUserCards(Backend.get(BASE + "user/" + UserContant.USERID + "/program")));
		return id;
	}

	private static int unreadOnServer() {
		try {
			return new JSONObject(Backend.get(BASE + "message/unread/" + UserContant.USERID)).getJSONObject("data")
					.getInt("count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity a) {
		return Cards.list(a, R.id.msg_lv);
	}

	/** The message in row k (0 = the first message, below the pull header). */
	private static Message row(ListView list, int k) {
		return (Message) list.getItemAtPosition(k + list.getHeaderViewsCount());
	}

	/** Lets the next frame lay the views out. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A tap on row k, as the list delivers it. */
	private static void tapRow(ListView list, int k) {
		int position = k + list.getHeaderViewsCount();
		list.setSelection(position);
		layout();
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** A finger drawn dy pixels over the pull-to-refresh view (dy > 0 pulls down from the top, dy < 0 up at the end). */
	private static void pull(Activity a, float dy) {
		ListView list = list(a);
		if (dy < 0) {
			list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		}
		layout();
		Cards.pull(a.findViewById(R.id.msg_lv), dy);
	}

	@Test
	public void listsNewestFirstPagesOnAndOpensWhatAMessagePointsTo() throws Exception {
		int card = cardWithRefreshes(7); // 11 messages: 8 points, 2 promotions, the system one
		Backend.syncLocalData(RuntimeEnvironment.getApplication());
		MessageCentreActivity a = open(MessageCentreActivity.class, null);
		ListView list = list(a);
		Backend.await(() -> Cards.rows(list) == 10);
		for (int k = 1; k < 10; k++) {
			assertTrue(row(list, k - 1).getCreateDate() > row(list, k).getCreateDate());
		}
		pull(a, -300);
		Backend.await(() -> Cards.rows(list) == 11);

		Message system = row(list, 10);
		assertEquals(4, system.getType());
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> { // the server takes 2 s to note the read
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			r.run();
		}).start());
		tapRow(list, 10);
		Intent intent = started(SystemActivity.class);
		assertFalse(row(list, 10).isRead()); // the tap didn't wait for it
		ShadowPausedAsyncTask.reset();
		Backend.await(() -> row(list, 10).isRead());
		assertEquals(10, unreadOnServer());
		assertEquals(system.getDetail(), text(open(intent), R.id.tv_sys_content));

		assertEquals(1, row(list, 0).getType());
		tapRow(list, 0);
		assertEquals(card, ((UserCard) started(CardDetailActivity.class).getSerializableExtra("usercard")).idProgram);

		Message promotion = row(list, 8);
		assertEquals(3, promotion.getType());
		tapRow(list, 8);
		assertEquals(promotion.getObjectId(),
				String.valueOf(((Promotion) started(PromotionDetails.class).getSerializableExtra("promotional")).idPromotion));
		Backend.await(() -> unreadOnServer() == 8);
	}

	@Test
	public void aPromotionNotStoredIsFetchedAndAfterAPullDownTheTappedRowIsTheOneMarkedRead() throws Exception {
		int card = cardWithRefreshes(0); // points, 2 promotions, system; no promotions stored locally
		MessageCentreActivity a = open(MessageCentreActivity.class, null);
		ListView list = list(a);
		Backend.await(() -> Cards.rows(list) == 4);
		Backend.get(BASE + "user/" + UserContant.USERID + "/program/" + card + "?refresh=true");
		pull(a, 300);
		Backend.await(() -> Cards.rows(list) == 5);

		Message promotion = row(list, 2);
		assertEquals(3, promotion.getType());
		tapRow(list, 2);
		Promotion p = (Promotion) started(PromotionDetails.class).getSerializableExtra("promotional");
		assertEquals(promotion.getObjectId(), String.valueOf(p.idPromotion));
		assertEquals(promotion.getContent(), p.title);
		Backend.await(() -> row(list, 2).isRead());
		assertFalse(row(list, 1).isRead());
		assertEquals(4, unreadOnServer());
	}

	@Test
	public void aListThatComesAfterTheScreenIsClosedIsDropped() throws Exception {
		PausedExecutorService net = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(net);
		Robolectric.buildActivity(MessageCentreActivity.class).setup().pause().stop().destroy();
		net.runAll(); // the list comes only now
		idle();
	}

	@Test
	public void theTypeSwitchesAreSavedAndTheListAndUnreadCountFollowThem() throws Exception {
		cardWithRefreshes(0); // points, 2 promotions, system, all unread
		MessageCentreActivity a = open(MessageCentreActivity.class, null);
		ListView list = list(a);
		Backend.await(() -> Cards.rows(list) == 4);
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();

		tap(a, R.id.msg_centre);
		Intent request = started(MessageTyep.class);
		MessageTyep types = open(request);
		tap(types, R.id.system_message);
		tap(types, R.id.img_back);
		assertTrue(types.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0).getBoolean("system", true));
		shadowOf(a).receiveResult(request, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

		Backend.await(() -> Cards.rows(list) == 3);
		for (int k = 0; k < 3; k++) {
			assertTrue(row(list, k).getType() != 4);
		}
		more.pause().stop().restart().start().resume();
		Backend.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0)
				.getInt("Message_Count", -1) == 3);
	}
}
