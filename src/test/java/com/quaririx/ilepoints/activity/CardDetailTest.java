/*
 * Drives the card detail screen from its card list. It covers what the header, tabs and promotion
 * pager show, the menu sheet's refresh, edit and delete, the contact and website links, and the
 * guide pages in the web view. Cards are bound on the server with Cards.bind before detail opens
 * the membership screen and picks a row, so they exist when the list first loads. detail also
 * fills the cards field that later checks read. tabList and row read the shown tab's rows past the
 * pull header, and sheet, refresh and edit drive the menu's dialogs.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.main.Screens;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.UserCard;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cards.LayoutTabActivity.class)
public class CardDetailTest {

	@Before
	public void setUp() throws Exception {
		Cards.user();
	}

	/** The card list that the detail was opened from. */
	private ListView cards;

	/** The detail of the card in the row, opened from the card list. */
	private CardDetailActivity detail(int row) throws Exception {
		// The list's position 0 is the pull header, so row 1 is the first card and detail(3) opens
		// the third bound card.
		cards = Cards.list(Cards.tab(Cards.membership(), "all"), R.id.lst_my_card);
		// Waits for at least row cards, as the list loads after the tab opens.
		Backend.await(() -> Cards.rows(cards) >= row);
		cards.performItemClick(null, row, 0);
		return open(started(CardDetailActivity.class));
	}

	/** The list of the detail's tab that shows, once it holds rows rows. */
	private static ListView tabList(CardDetailActivity d, int rows) {
		ViewGroup tabs = (ViewGroup) d.findViewById(R.id.fragment_container);
		// A one-element array, because the lambda cannot assign to a local. If several visible
		// tabs hold rows rows, the last one checked wins.
		ListView[] shown = new ListView[1];
		Backend.await(() -> {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				View tab = tabs.getChildAt(i);
				ListView l = ((PullToRefreshListView) tab.findViewById(R.id.lst_info_card)).getRefreshableView();
				// Only a visible tab with exactly rows rows counts, so the wait also covers the
				// tab's data still loading.
				if (tab.getVisibility() == View.VISIBLE && Cards.rows(l) == rows) shown[0] = l;
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	private static View row(ListView list, int row) {
		// Shifts past the header and builds a new row view through the adapter, rather than
		// reading one that is on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	/** Picks item of the sheet that the view opens. */
	private static void sheet(Activity a, int view, int item) {
		a.findViewById(view).performClick();
		// Items count from 0. In the detail's menu, the tests below use 1 to open the edit form, 2
		// to ask for a delete and 3 to refresh.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void detailShowsTheCardItsTabsPromotionsAndContacts() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		CardDetailActivity d = detail(1);
		assertEquals("5250 积分 金卡会员 张伟 JT10001", text(d, R.id.txt_amount) + " " + text(d, R.id.txt_unit) + " "
				+ text(d, R.id.txt_clubLevelDisplayName) + " " + text(d, R.id.txt_fullname) + " " + text(d, R.id.txt_memberno));
		assertEquals(Color.parseColor("#8B1A1A"), Cards.colour(d.findViewById(R.id.root)));
		assertEquals(Color.parseColor("#B84A4A"), ((ColorDrawable) d.findViewById(R.id.lyt_title).getBackground()).getColor());
		View level = row(tabList(d, 1), 0);
		// The level tab holds one row.
		assertEquals("升级还需 13", text(level, R.id.txt_need) + " " + text(level, R.id.txt_number));

		d.findViewById(R.id.btn_info_integral).performClick();
		// The points tab lists four entries.
		View entry = row(tabList(d, 4), 0);
		assertEquals("2025-04-20 +3650", text(entry, R.id.txt_time) + " " + text(entry, R.id.txt_integral));

		d.findViewById(R.id.btn_instruction_card).performClick();
		// Position 1 is the first instruction past the header, so the page opened ends in
		// /page/instruction/1.
		tabList(d, 2).performItemClick(null, 1, 0);
		String page = started(CardInstructionActivity.class).getStringExtra("content");
		assertTrue(page, page.matches("http.*/page/instruction/1"));

		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		Backend.await(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping the first promotion page opens its details for the same club.
		pager.getChildAt(0).performClick();
		assertEquals(1, ((ImportantPromotion) started(PromotionDetails.class).getSerializableExtra("iPromotional")).clubId);

		sheet(d, R.id.lyt_menu, 3);
		Backend.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

		sheet(d, R.id.lyt_contact, 1);
		// Item 1 of the contact sheet dials a tel: number, and the manifest must request
		// CALL_PHONE for it.
		assertEquals("tel:+86-21-6100-1001", started(null).getData().toString());
		assertTrue(Arrays.asList(d.getPackageManager().getPackageInfo(d.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions).contains(android.Manifest.permission.CALL_PHONE));
		d.findViewById(R.id.lyt_website).performClick();
		String site = started(CardInstructionActivity.class).getStringExtra("url");
		assertTrue(site, site.matches("http.*/page/club/1"));
		// The detail does not consume volume keys.
		assertFalse(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void refreshesOfACardRemovedElsewhereKeepTheDetail() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		CardDetailActivity d = detail(1);
		ListView info = tabList(d, 1);
		sheet(d, R.id.lyt_menu, 1);
		EditCardActivity e = open(started(EditCardActivity.class));
		Cards.credentials(e, R.id.edt_card_add, "JT10001", "jt123456");
		e.findViewById(R.id.btn_add_card).performClick();
		Backend.await(e::isFinishing);
		// Removes the card on the server after the edit has saved, so the refreshes that follow
		// run for a card the server no longer holds.
		Backend.get("http://service.example/services/v1/user/" + UserContant.USERID + "/program/"
				+ ((UserCard) d.getIntent().getSerializableExtra("usercard")).idProgram + "/cancel_binding");
		// Hands the edit's result to the detail as request code 1, as edit does below.
		shadowOf(d).receiveResult(e.getIntent(), 1, shadowOf(e).getResultIntent());
		Dialog progress = (Dialog) Screens.field(d, "pg");
		// The detail's progress dialog, read from its field, must close even though the card is
		// gone.
		Backend.await(() -> !progress.isShowing());
		// Two pulls in a row, and each must end, so a refresh of the missing card leaves the list
		// usable.
		for (int i = 0; i < 2; i++) {
			Cards.pull((View) info.getParent(), 200);
			// The first child of the pull header hides when a refresh ends.
			View label = ((ViewGroup) info.getAdapter().getView(0, null, info)).getChildAt(0);
			Backend.await(() -> label.getVisibility() == View.GONE);
		}
		// The detail still holds its card's club, so the website link opens.
		d.findViewById(R.id.lyt_website).performClick();
		assertTrue(started(CardInstructionActivity.class).getStringExtra("url").matches("http.*/page/club/1"));
	}

	/** Refreshes the card from the detail's menu, answering the captcha dialog with the code (or the drawn one). */
	private static void refresh(CardDetailActivity d, String code) throws Exception {
		sheet(d, R.id.lyt_menu, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ImageView image = (ImageView) dialog.findViewById(R.id.iv_dialog);
		// The code can be typed only once the captcha image has loaded.
		Backend.await(() -> image.getDrawable() != null);
		((EditText) dialog.findViewById(R.id.ed_dialog)).setText(code != null ? code : Cards.captcha());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void refreshOfACaptchaClubTakesTheDrawnCode() throws Exception {
		Cards.bind(4, "NH30001", "pearl888");
		CardDetailActivity d = detail(1);
		refresh(d, "wrong");
		Backend.await(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code fails the refresh and leaves the warning icon showing.
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_warning).getVisibility());
		refresh(d, null);
		Backend.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.img_warning).getVisibility());
	}

	/** Opens the edit form from the detail's menu, types the password (and the code, where asked) and saves. */
	private static EditCardActivity edit(CardDetailActivity d, String memberno, String password) throws Exception {
		sheet(d, R.id.lyt_menu, 1);
		EditCardActivity e = open(started(EditCardActivity.class));
		Cards.credentials(e, R.id.edt_card_add, memberno, password);
		e.findViewById(R.id.btn_add_card).performClick();
		Backend.await(e::isFinishing);
		// Only a result code of 1 reaches the detail: a refused edit returns 0 and the detail
		// keeps its data.
		if (shadowOf(e).getResultCode() == 1) shadowOf(d).receiveResult(e.getIntent(), 1,
				shadowOf(e).getResultIntent());
		return e;
	}

	@Test
	public void editedCredentialsRefreshTheDetail() throws Exception {
		// Bound with a wrong password, so the detail opens with its warning showing.
		Cards.bind(1, "JT10001", "forgotten");
		CardDetailActivity d = detail(1);
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_warning).getVisibility());
		edit(d, "JT10001", "jt123456");
		Backend.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5250", text(d, R.id.txt_amount));
		assertEquals(View.GONE, d.findViewById(R.id.img_warning).getVisibility());
	}

	@Test
	public void anEditToABoundNumberIsRefusedAndACaptchaClubsCodeGoesOnToTheRefresh() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		Cards.bind(1, "JT10002", "jt654321");
		Cards.bind(4, "NH30001", "wrong");
		// Row 1 is JT10001, and changing it to the second card's number must be refused.
		EditCardActivity e = edit(detail(1), "JT10002", "jt654321");
		assertEquals("该卡片已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(e).getResultCode());
		assertEquals("JT10001,JT10002,NH30001", Cards.serverCards());

		// Row 3 is the captcha club's card, bound with a wrong password. The code typed in the
		// edit form goes on to the refresh that follows.
		CardDetailActivity d = detail(3);
		edit(d, "NH30001", "pearl888");
		Backend.await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("19598", text(d, R.id.txt_amount));
	}

	@Test
	public void deletingFromTheMenuRemovesTheCard() throws Exception {
		Cards.bind(2, "YQ20001", "yq123456");
		CardDetailActivity d = detail(1);
		sheet(d, R.id.lyt_menu, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits both for the detail to close and for the list it came from to empty.
		Backend.await(() -> d.isFinishing() && Cards.rows(cards) == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", Cards.serverCards());
	}

	@Test
	public void aGuidePageOpensInTheWebViewWithBackForwardAndReload() throws Exception {
		AddCardGuideActivity guide = Cards.guide(open(AddCardActivity.class, null), R.id.lst_addcard_hotel, 0);
		ListView pages = Cards.list(guide, R.id.lv_add_guide);
		// The first club's guide lists two pages; position 2 is the second, past the header.
		assertEquals(2, Cards.rows(pages));
		pages.performItemClick(null, 2, 0);
		CardInstructionActivity page = open(started(CardInstructionActivity.class));
		WebView web = (WebView) page.findViewById(R.id.web_instruction);
		String first = shadowOf(web).getLastLoadedUrl();
		assertTrue(first, first.startsWith("http") && first.endsWith("/page/instruction/2"));

		// Robolectric's WebView loads nothing: its history is the pages that the user went through
		String link = first.replace("/instruction/2", "/instruction/1");
		// Two history entries, so back has a page to return to and forward has one to go on to.
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).pushEntryToHistory(link);
		page.findViewById(R.id.lyt_back).performClick();
		assertEquals(first, web.getUrl());
		page.findViewById(R.id.lyt_forward).performClick();
		assertEquals(link, web.getUrl());
		page.findViewById(R.id.lyt_reload).performClick();
		// Reload is counted, not loaded.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
