/*
 * Tests adding a membership card: from the empty wallet through a club's guide to the add form,
 * then the result dialogs, and what the card lists and the server hold afterwards. form and send
 * chain the screens. form opens the guide of a listed club and then its add form. send fills the
 * credentials, submits them and returns the first result dialog that follows. Each test starts
 * with a new user whose clubs are stored locally.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tabIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ClubCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tab shadow makes MembershipActivity use the TabHost from its own layout, which the tab
 * lookups here rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cards.LayoutTabActivity.class)
public class AddCardTest {

	@Before
	public void setUp() throws Exception {
		Cards.user();
	}

	/** The add-card form of the club in the row of the add-card list, reached through the club's guide. */
	private static AddCardDetailActivity form(AddCardActivity add, int list, int row) throws Exception {
		AddCardGuideActivity guide = Cards.guide(add, list, row);
		guide.findViewById(R.id.lyt_visit_gm).performClick();
		return open(started(AddCardDetailActivity.class));
	}

	/** Types the member number and password (and the captcha shown, where there is one) and sends them. */
	private static AlertDialog send(AddCardDetailActivity form, String memberno, String password) throws Exception {
		Cards.credentials(form, R.id.edt_code_add, memberno, password);
		// This is the dialog showing before the click, kept so the wait below can tell the result
		// dialog apart from it. The wait also skips the ProgressDialog that shows while the
		// request runs.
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
		// The all tab switches to CardNullActivity once the empty card list has loaded, so the tab
		// is fetched again only after that.
		Backend.await(() -> tabIntent(m, "all").getComponent().getClassName().equals(CardNullActivity.class.getName()));
		Activity none = Cards.tab(m, "all");
		GridView grid = (GridView) none.findViewById(R.id.grd_support_club);
		Backend.await(() -> grid.getAdapter() != null);
		StringBuilder clubs = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			clubs.append(((ClubCard) grid.getAdapter().getItem(i)).clubDisplayname).append(' ');
		}
		// Each name is followed by one space, the last one included.
		assertEquals("锦庭酒店会 云栖优享会 南航明珠俱乐部 凌云常旅客 ", clubs.toString());
		// Position 2 is the third club in the grid, which has idClub 4.
		grid.performItemClick(null, 2, 0);
		assertEquals(4, ((ClubCard) started(AddCardGuideActivity.class).getSerializableExtra("club")).idClub);
		none.findViewById(R.id.btn_add_card).performClick();
		AddCardActivity add = open(started(AddCardActivity.class));
		ListView airlines = (ListView) add.findViewById(R.id.lst_addcard_airline);
		Backend.await(() -> airlines.getAdapter() != null);
		assertEquals("南航明珠俱乐部", ((ClubCard) airlines.getAdapter().getItem(0)).clubDisplayname);

		AddCardDetailActivity form = form(add, R.id.lst_addcard_hotel, 1);
		AlertDialog done = send(form, "YQ20001", "yq123456");
		assertEquals("您已成功添加会员卡！", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming closes both the form and the add list.
		Backend.await(() -> form.isFinishing() && add.isFinishing());
		ListView cards = Cards.list(Cards.tab(m, "all"), R.id.lst_my_card);
		// A new tab lookup shows the added card once its list loads.
		Backend.await(() -> Cards.rows(cards) == 1);
		assertEquals("YQ20001", Cards.serverCards());
		m.findViewById(R.id.lyt_edit_card).performClick();
		started(CardSortActivity.class);
	}

	@Test
	public void aFailedBindAsksToKeepTheCardAndABoundCardIsRefused() throws Exception {
		AddCardActivity add = open(AddCardActivity.class, null);
		// Row 0 of the hotel list is club 1. A wrong password fails the bind, and the dialog asks
		// whether to keep the card anyway.
		AlertDialog keep = send(form(add, R.id.lst_addcard_hotel, 0), "JT10001", "wrong");
		assertEquals("绑定失败，是否保存该卡片？", shadowOf(keep).getMessage().toString());
		// Declining keeps nothing on the server.
		keep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> Cards.serverCards().isEmpty());
		keep = send(form(add, R.id.lst_addcard_hotel, 0), "JT10001", "wrong");
		// Accepting keeps the card even though its login failed.
		keep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("JT10001", Cards.serverCards());

		// The card is bound directly first, so the form's attempt at the same number must be
		// refused and leave the server's two cards unchanged.
		Cards.bind(2, "YQ20001", "yq123456");
		AlertDialog bound = send(form(add, R.id.lst_addcard_hotel, 1), "YQ20001", "yq123456");
		assertEquals("绑定失败，该卡片已存在", shadowOf(bound).getMessage().toString());
		assertEquals("JT10001,YQ20001", Cards.serverCards());
	}

	@Test
	public void aDummyClubTakesTheCardNumberAndACaptchaClubTheCode() throws Exception {
		AddCardActivity add = open(AddCardActivity.class, null);
		AddCardDetailActivity dummy = form(add, R.id.lst_addcard_hotel, 2);
		// Row 2 is a club with no password: its form hides the password field and accepts an empty
		// one.
		assertEquals(View.GONE, dummy.findViewById(R.id.lyt_pwd).getVisibility());
		assertEquals("您已成功添加会员卡！", shadowOf(send(dummy, "HA0001", "")).getMessage().toString());

		// This airline club shows a code field, which credentials fills with the last drawn
		// captcha.
		AlertDialog done = send(form(add, R.id.lst_addcard_airline, 0), "NH30001", "pearl888");
		assertEquals("您已成功添加会员卡！", shadowOf(done).getMessage().toString());
		// The server lists the cards in the order they were added.
		assertEquals("HA0001,NH30001", Cards.serverCards());
	}
}
