/*
 * Opens the promotions tab for a new user whose data has been synced locally, then opens a
 * promotion's details by tapping a list row. Each action (like, favourite, comment, participate,
 * share) is checked both on screen and in the server's own record, which server(id) reads back.
 * Many taps return before their reply, so the tests wait on toasts, adapters or view visibility
 * rather than asserting straight after a click.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.text;
import static com.quaririx.ilepoints.view.PromotionTabTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.fragment.PromotionActivity;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.CollectPost;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.SharePost;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A promotion's details, opened from the promotions tab as a user does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PromotionDetailsTest {

	/**
	 * Created in setUp for every test; the helpers read its two lists, list(tab, 0) for promotions
	 * and list(tab, 1) for favourites.
	 */
	private PromotionActivity tab;

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
		// Syncs before the tab opens so its list has promotions to show.
		Backend.syncLocalData(RuntimeEnvironment.getApplication());
		tab = open(PromotionActivity.class, null);
	}

	/**
	 * position is an adapter position read straight from the adapter, with no header offset.
	 */
	private static int id(ListView list, int position) {
		return ((Promotion) list.getAdapter().getItem(position)).idPromotion;
	}

	/**
	 * The shadow's item click starts PromotionDetails, and the captured intent is then opened as a
	 * live activity.
	 */
	private static PromotionDetails openDetails(ListView list, int position) throws Exception {
		shadowOf(list).performItemClick(position);
		return open(started(PromotionDetails.class));
	}

	/**
	 * Passing userId makes per-user fields such as isFavorite reflect this user; the method
	 * returns data.main_promotion.
	 */
	private static JSONObject server(int id) throws Exception {
		return new JSONObject(Backend.get("http://api.example/services/v1/promotion/" + id + "?userId="
				+ UserContant.USERID)).getJSONObject("data").getJSONObject("main_promotion");
	}

	/** Taps v, which returns before the server's reply (the screen does not wait for it), then awaits its toast. */
	private static void tapAndAwaitToast(View v, String toast) {
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		// The toast count is unchanged right after the click, which shows the reply is handled
		// later rather than inside performClick.
		assertEquals(shown, ShadowToast.shownToastCount());
		Backend.await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeAndFavouriteReachTheServerTheListAndTheFavourites() throws Exception {
		// The favourites tab is visited first so that its list is loaded while empty; a hidden
		// parent view is the baseline for "no favourites".
		tab.findViewById(R.id.rdo_favorite).performClick();
		ListView favourites = list(tab, 1);
		Backend.await(() -> ((View) favourites.getParent()).getVisibility() == View.GONE);
		tab.findViewById(R.id.rdo_prommtion).performClick();
		ListView promotions = list(tab, 0);
		int id = id(promotions, 0);
		// likes is read before any tap, so the checks below are relative (+1 after a like, back to
		// likes after an unlike).
		int likes = server(id).getInt("likedNumber");

		PromotionDetails details = openDetails(promotions, 0);
		tapAndAwaitToast(details.findViewById(R.id.lyt_like), "点赞成功");
		assertEquals(likes + 1, server(id).getInt("likedNumber"));
		tapAndAwaitToast(details.findViewById(R.id.lyt_like), "取消点赞成功");
		assertEquals(likes, server(id).getInt("likedNumber"));
		// Liking a third time leaves the promotion liked, so the list row should show likes + 1
		// after going back.
		tapAndAwaitToast(details.findViewById(R.id.lyt_like), "点赞成功");
		tapAndAwaitToast(details.findViewById(R.id.lyt_favouite), "收藏成功");
		assertTrue(server(id).getBoolean("isFavorite"));
		details.findViewById(R.id.img_back).performClick();
		idle();
		// Builds a fresh row view from the adapter to read what the list now shows for item 0.
		View row = promotions.getAdapter().getView(0, null, promotions);
		assertEquals(String.valueOf(likes + 1), text(row, R.id.txt_like));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_favourite).getVisibility());
		// The favourites list refreshes asynchronously; the test waits until it holds exactly the
		// one promotion favourited above.
		Backend.await(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
		assertEquals(id, id(favourites, 0));

		tab.findViewById(R.id.rdo_favorite).performClick();
		details = openDetails(favourites, 0);
		tapAndAwaitToast(details.findViewById(R.id.lyt_favouite), "取消收藏");
		assertFalse(server(id).getBoolean("isFavorite"));
		details.findViewById(R.id.img_back).performClick();
		// Removing the only favourite empties the list, so its parent is hidden again.
		Backend.await(() -> ((View) favourites.getParent()).getVisibility() == View.GONE);
	}

	@Test
	public void editsOfSeveralPromotionsStayWhenTheListIsSortedAgain() throws Exception {
		ListView promotions = list(tab, 0);
		for (int position : new int[] { 0, 1 }) {
			PromotionDetails details = openDetails(promotions, position);
			tapAndAwaitToast(details.findViewById(R.id.lyt_favouite), "收藏成功");
			details.findViewById(R.id.img_back).performClick();
			idle();
		}
		// The ids at rows 0 and 1 are taken before re-sorting; after the hot sort their positions
		// can change, so each item is matched by id.
		int first = id(promotions, 0), second = id(promotions, 1);
		tab.findViewById(R.id.txt_sort3).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.txt_sort_hot).performClick();
		for (int i = 0; i < promotions.getAdapter().getCount(); i++) {
			Promotion p = (Promotion) promotions.getAdapter().getItem(i);
			// isFavorite must be true for exactly the two favourited ids and false for every other
			// item; the message names the promotion that fails.
			assertEquals("favourite " + p.idPromotion, p.idPromotion == first || p.idPromotion == second, p.isFavorite);
		}
	}

	@Test
	public void anImportantPromotionThatIsAFavouriteLeavesTheFavouritesOnItsTap() throws Exception {
		int id = id(list(tab, 0), 0);
		// get() blocks until the post completes, so the promotion is already a favourite before
		// its screen opens.
		new CollectPost(tab, "http://api.example/services/v1/user/" + UserContant.USERID + "/favourite")
				.execute(Collections.singletonMap("promotionId", String.valueOf(id))).get();
		ImportantPromotion shown = null;
		// Picks this promotion's entry from the club's important-promotion list; if it isn't
		// there, shown stays null.
		for (ImportantPromotion p : JSONRegister.getImportantPromotion(Backend.get("http://api.cardapp.example/services/v1/"
				+ "promotion/club/" + server(id).getInt("clubId") + "/user/" + UserContant.USERID))) {
			if (p.idPromotion == id) shown = p;
		}
		// as the card detail's pager opens it
		PromotionDetails details = open(new Intent(tab, PromotionDetails.class).putExtra("iPromotional", shown)
				.putExtra("type", 1));
		tapAndAwaitToast(details.findViewById(R.id.lyt_favouite), "取消收藏");
		assertFalse(server(id).getBoolean("isFavorite"));
	}

	@Test
	public void commentsAreReadAndPostedAndTheCountFollows() throws Exception {
		int id = id(list(tab, 0), 0);
		int before = server(id).getInt("commentNumber");
		PromotionDetails details = openDetails(list(tab, 0), 0);
		details.findViewById(R.id.lyt_comment).performClick();
		// A controller is kept so that the comment screen can be paused, stopped and destroyed at
		// the end, as closing it would.
		ActivityController<PromotionCommentActivity> screen = Robolectric.buildActivity(
				PromotionCommentActivity.class, started(PromotionCommentActivity.class)).setup();
		PromotionCommentActivity comments = screen.get();
		ListView list = (ListView) comments.findViewById(R.id.lst_discuss);
		Backend.await(() -> list.getAdapter() != null);
		// Before anything is posted, the list has as many rows as the server's commentNumber.
		assertEquals(before, list.getAdapter().getCount());
		EditText commentBox = (EditText) comments.findViewById(R.id.edt_comment);

		// the harmless mistake: a blank comment is not sent (a sent one would clear the box once its
		// reply came, and the app's tasks run one after another, so the next one waits for it)
		commentBox.setText("   ");
		comments.findViewById(R.id.btn_send_comment).performClick();
		assertEquals(before, server(id).getInt("commentNumber"));
		idle();
		// The spaces are still in the box after idle; a sent comment would have cleared it once
		// its reply came.
		assertEquals("   ", commentBox.getText().toString());

		// A unique text lets row 0 be matched to this comment alone.
		String said = Backend.unique("周末去住 ");
		commentBox.setText(said);
		comments.findViewById(R.id.btn_send_comment).performClick();
		Backend.await(() -> list.getAdapter().getCount() == before + 1);
		assertEquals(before + 1, server(id).getInt("commentNumber"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(said, text(row, R.id.txt_comment_content));
		// The new comment is listed first, and the box is emptied once the reply arrives.
		assertEquals("", commentBox.getText().toString());

		comments.findViewById(R.id.img_back).performClick();
		screen.pause().stop().destroy();
		idle();
		// After the comment screen is destroyed, the details screen shows the count raised by one.
		assertEquals(String.valueOf(before + 1), text(details, R.id.txt_number_comments));
	}

	@Test
	public void participateOpensThePromotionsUrl() throws Exception {
		JSONObject p = server(id(list(tab, 0), 0));
		PromotionDetails details = openDetails(list(tab, 0), 0);
		details.findViewById(R.id.lyt_visit_gm).performClick();
		ParticipateActivity participate = open(started(ParticipateActivity.class));
		// The WebView's last loaded URL and the title text must match the server's record for the
		// same promotion.
		assertEquals(p.getString("url"), shadowOf((WebView) participate.findViewById(R.id.web_gm)).getLastLoadedUrl());
		assertEquals(p.getString("title"), text(participate, R.id.txt_title));
	}

	@Test
	public void sharingToAPlatformIsRecordedOnTheServer() throws Exception {
		int id = id(list(tab, 0), 0);
		PromotionDetails details = openDetails(list(tab, 0), 0);
		// the server answers a share with that platform's new count; SinaWeibo (id 1) is number 1
		SharePost probe = new SharePost("http://api.example/services/v1/promotion/" + id + "/shareto/1");
		// Each probe is itself a share, so it raises the count. Example: if this probe returns n,
		// the dialog share makes n + 1 and the second probe n + 2.
		int before = new JSONObject((String) probe.execute().get()).getInt("data");
		details.findViewById(R.id.promotion_share_iv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's items must not include "QQ".
		assertFalse(Arrays.asList(shadowOf(dialog).getItems()).contains("QQ"));
		shadowOf(dialog).clickOnItem(0);
		probe = new SharePost("http://api.example/services/v1/promotion/" + id + "/shareto/1");
		assertEquals(before + 2, new JSONObject((String) probe.execute().get()).getInt("data"));
	}
}
