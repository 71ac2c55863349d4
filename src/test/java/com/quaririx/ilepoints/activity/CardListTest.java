/*
 * Tests the membership screen's card tabs: which cards each tab shows and in what order, pull to
 * refresh, a failed refresh, deleting by long press, reordering by drag, and that closed tabs let
 * go of their broadcast receiver. Cards are bound on the server before MembershipActivity opens.
 * Each list is read only after a wait for its row count, as the tabs load their cards after
 * opening.
 */
package com.quaririx.ilepoints.activity;

import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.main.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One shadow makes the tab lookups use the layout's TabHost; the other lets showDialog reach
 * onCreateDialog(int, Bundle), as the card pages need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Cards.LayoutTabActivity.class, Cards.ManagedDialogs.class })
public class CardListTest {

	@Before
	public void setUp() throws Exception {
		Cards.user();
	}

	/** The card numbers that the rows show, top to bottom. */
	private static String shown(ListView list) {
		StringBuilder b = new StringBuilder();
		// Starts past the pull header: with one header and three cards, positions 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + Cards.rows(list); i++) {
			b.append(b.length() == 0 ? "" : ",").append(text(list.getAdapter().getView(i, null, list), R.id.txt_memberno));
		}
		return b.toString();
	}

	@Test
	public void tabsShowTheCardsInSavedOrderAndPullRefreshes() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		Cards.bind(5, "LY40001", "ly123456");
		Cards.bind(2, "YQ20001", "yq123456");
		MembershipActivity m = Cards.membership();
		PageMyCardAll all = Cards.tab(m, "all");
		ListView cards = Cards.list(all, R.id.lst_my_card);
		Backend.await(() -> Cards.rows(cards) == 3);
		// Cards keep the order they were bound in, not the order of their club ids.
		assertEquals("JT10001,LY40001,YQ20001", shown(cards));
		// Position 1 is the first card, as position 0 is the header.
		assertEquals(Color.parseColor("#8B1A1A"), Cards.colour(child(cards, 1).findViewById(R.id.root)));
		assertEquals(Color.parseColor("#B45F06"), Cards.colour(child(cards, 2).findViewById(R.id.root)));
		ListView hotel = Cards.list(Cards.tab(m, "hotel"), R.id.lst_my_card);
		Backend.await(() -> Cards.rows(hotel) == 2);
		// The hotel tab holds clubs 1 and 2 only, and the airline tab holds club 5.
		assertEquals("JT10001,YQ20001", shown(hotel));
		ListView airline = Cards.list(Cards.tab(m, "airline"), R.id.lst_my_card);
		Backend.await(() -> Cards.rows(airline) == 1);
		assertEquals("LY40001", shown(airline));

		// Bound after the lists loaded, so it shows only after the pull, at the end.
		Cards.bind(1, "JT10002", "jt654321");
		Cards.pull(all.findViewById(R.id.lst_my_card), 200);
		Backend.await(() -> Cards.rows(cards) == 4);
		assertEquals("JT10001,LY40001,YQ20001,JT10002", shown(cards));
	}

	/** The row view that shows the card at the list position, once laid out. */
	private static android.view.View child(ListView list, int position) {
		// getChildAt counts from the first visible row, so position 2 with row 0 at the top is
		// child 2.
		Backend.await(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void aLongPressDeletesTheCard() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		Cards.bind(5, "LY40001", "ly123456");
		MembershipActivity m = Cards.membership();
		ListView cards = Cards.list(Cards.tab(m, "all"), R.id.lst_my_card);
		Backend.await(() -> Cards.rows(cards) == 2);
		// Position 2 is the second card; confirming deletes it from the list and from the server.
		child(cards, 2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> Cards.rows(cards) == 1);
		assertEquals("JT10001", shown(cards));
		assertEquals("JT10001", Cards.serverCards());

		child(cards, 1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> Cards.rows(cards) == 0);
		// With no cards left, the edit button still opens the sort screen.
		m.findViewById(R.id.lyt_edit_card).performClick();
		started(CardSortActivity.class);
	}

	@Test
	public void aFailedRefreshKeepsTheCardsAndEndsThePull() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		Cards.bind(5, "LY40001", "ly123456");
		MembershipActivity m = Cards.membership();
		for (String tag : new String[] { "all", "airline" }) {
			android.app.Activity page = Cards.tab(m, tag);
			ListView cards = Cards.list(page, R.id.lst_my_card);
			Backend.await(() -> Cards.rows(cards) > 0);
			int shown = Cards.rows(cards);
			// The next request to the card list path is made to fail before the pull.
			Backend.failNext("/user/" + UserContant.USERID + "/program");
			Cards.pull(page.findViewById(R.id.lst_my_card), 200);
			View label = ((ViewGroup) cards.getAdapter().getView(0, null, cards)).getChildAt(0);
			// The header's first child hides when the pull ends, and the rows stay as they were.
			Backend.await(() -> label.getVisibility() == View.GONE);
			assertEquals(shown, Cards.rows(cards));
		}
	}

	@Test
	public void closedCardTabsStopListeningForCardChanges() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		MembershipActivity m = Cards.membership();
		for (String tag : new String[] { "all", "hotel", "airline" }) {
			// Destroys each tab's activity; after that no receiver for the ok action may remain.
			Screens.tab(m, tag).destroy();
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ok")).isEmpty());
	}

	@Test
	public void draggedCardsKeepTheirNewOrder() throws Exception {
		Cards.bind(1, "JT10001", "jt123456");
		Cards.bind(5, "LY40001", "ly123456");
		Cards.bind(2, "YQ20001", "yq123456");
		MembershipActivity m = Cards.membership();
		ListView cards = Cards.list(Cards.tab(m, "all"), R.id.lst_my_card);
		Backend.await(() -> Cards.rows(cards) == 3);
		m.findViewById(R.id.lyt_edit_card).performClick();
		CardSortActivity sort = open(started(CardSortActivity.class));
		ListView drag = (ListView) sort.findViewById(R.id.lst_drag_card);
		// A long press on the first card starts the drag, and moving to just inside the third
		// row's top and letting go drops it there.
		child(drag, 0).performLongClick();
		long t = SystemClock.uptimeMillis();
		int y = child(drag, 2).getTop() + 5;
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 10, y, 0));
		sort.findViewById(R.id.lyt_edit_save).performClick();
		// Waits for the sort screen to close and the card list to show the new order.
		Backend.await(() -> sort.isFinishing() && shown(cards).equals("LY40001,YQ20001,JT10001"));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("LY40001,YQ20001,JT10001", Cards.serverCards());
	}
}
