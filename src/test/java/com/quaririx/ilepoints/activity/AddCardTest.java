package com.quaririx.ilepoints.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ClubCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cards.LayoutTabActivity.class)
public class AddCardTest {

	@Before
	public void setUp() throws Exception {
		Cards.user();
	}

	/** Starts the activity that from asked for last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** The add-card form of the club in the row of the add-card list, reached through the club's guide. */
	private static AddCardDetailActivity form(AddCardActivity add, int list, int row) throws Exception {
		ListView clubs = (ListView) add.findViewById(list);
		Backend.await(() -> clubs.getAdapter() != null);
		clubs.performItemClick(null, row, 0);
		AddCardGuideActivity guide = next(add);
		ListView pages = ((PullToRefreshListView) guide.findViewById(R.id.lv_add_guide)).getRefreshableView();
		Backend.await(() -> Cards.rows(pages) > 0);
		guide.findViewById(R.id.lyt_visit_gm).performClick();
		return next(guide);
	}

	/** Types the member number and password (and the captcha shown, where there is one) and sends them. */
	private static AlertDialog send(AddCardDetailActivity form, String memberno, String password) throws Exception {
		((EditText) form.findViewById(R.id.edt_card_id)).setText(memberno);
		((EditText) form.findViewById(R.id.edt_card_password)).setText(password);
		if (form.findViewById(R.id.ly_validateCode).getVisibility() == View.VISIBLE) {
			ImageView image = (ImageView) form.findViewById(R.id.iv_code);
			Backend.await(() -> image.getDrawable() != null);
			((EditText) form.findViewById(R.id.edt_code_add)).setText(Cards.captcha());
		}
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.btn_add_card).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != progress
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aFirstCardAddedFromItsGuideTurnsTheEmptyWalletIntoTheList() throws Exception {
		MembershipActivity m = Cards.membership();
		Cards.tab(m, "all");
		Backend.await(() -> Cards.tabClass(m, "all").equals(CardNullActivity.class.getName()));
		Activity none = Cards.tab(m, "all");
		GridView grid = (GridView) none.findViewById(R.id.grd_support_club);
		Backend.await(() -> grid.getAdapter() != null);
		StringBuilder clubs = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			clubs.append(((ClubCard) grid.getAdapter().getItem(i)).clubDisplayname).append(' ');
		}
		assertEquals("锦庭酒店会 云栖优享会 南航明珠俱乐部 凌云常旅客 ", clubs.toString());
		grid.performItemClick(null, 2, 0);
		assertEquals(4, ((ClubCard) shadowOf(none).getNextStartedActivity().getSerializableExtra("club")).idClub);
		none.findViewById(R.id.btn_add_card).performClick();
		AddCardActivity add = next(none);
		ListView airlines = (ListView) add.findViewById(R.id.lst_addcard_airline);
		Backend.await(() -> airlines.getAdapter() != null);
		assertEquals("南航明珠俱乐部", ((ClubCard) airlines.getAdapter().getItem(0)).clubDisplayname);

		AddCardDetailActivity form = form(add, R.id.lst_addcard_hotel, 1);
		AlertDialog done = send(form, "YQ20001", "yq123456");
		assertEquals("您已成功添加会员卡！", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> form.isFinishing() && add.isFinishing());
		ListView cards = ((PullToRefreshListView) Cards.tab(m, "all").findViewById(R.id.lst_my_card)).getRefreshableView();
		Backend.await(() -> Cards.rows(cards) == 1);
		assertEquals("YQ20001", Cards.serverCards());
	}

	@Test
	public void aFailedBindAsksToKeepTheCardAndABoundCardIsRefused() throws Exception {
		AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
		AlertDialog keep = send(form(add, R.id.lst_addcard_hotel, 0), "JT10001", "wrong");
		assertEquals("绑定失败，是否保存该卡片？", shadowOf(keep).getMessage().toString());
		keep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> {
			try {
				return Cards.serverCards().isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		keep = send(form(add, R.id.lst_addcard_hotel, 0), "JT10001", "wrong");
		keep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("JT10001", Cards.serverCards());

		Cards.bind(2, "YQ20001", "yq123456");
		AlertDialog bound = send(form(add, R.id.lst_addcard_hotel, 1), "YQ20001", "yq123456");
		assertEquals("绑定失败，该卡片已存在", shadowOf(bound).getMessage().toString());
		assertEquals("JT10001,YQ20001", Cards.serverCards());
	}

	@Test
	public void aDummyClubTakesTheCardNumberAndACaptchaClubTheCode() throws Exception {
		AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
		AddCardDetailActivity dummy = form(add, R.id.lst_addcard_hotel, 2);
		assertEquals(View.GONE, dummy.findViewById(R.id.lyt_pwd).getVisibility());
		assertEquals("您已成功添加会员卡！", shadowOf(send(dummy, "HA0001", "")).getMessage().toString());

		AlertDialog done = send(form(add, R.id.lst_addcard_airline, 0), "NH30001", "pearl888");
		assertEquals("您已成功添加会员卡！", shadowOf(done).getMessage().toString());
		assertEquals("HA0001,NH30001", Cards.serverCards());
	}
}
