/*
 * Opens the promotions tab for a new user holding one card. It then reads the row ids of the tab's
 * list while picking entries from the three filter drop-downs and the favourites switch. list
 * idles the main looper before looking in the container. Each filter pick clicks the latest popup
 * window, so it acts on the drop-down its own click just opened.
 */
package com.quaririx.ilepoints.view;

import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.fragment.PromotionActivity;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.CollectPost;
import com.quaririx.ilepoints.utils.HttpPostData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The promotions tab against the stand-in server's promotions.txt: current ones are 8, 2, 4, 1, 3
 * (running, newest first) and 5 (upcoming); 6 and 7 have ended. Hotel clubs 1-3, airline clubs 4-6.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTabTest {

	private PromotionActivity tab;

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
		// The card request below builds its URL from UserContant.USERID, so newUser must come
		// first.
		Backend.newUser();
		// a card of club 6 (only its number is kept) makes promotion 8 "about me"
		new HttpPostData().execute("http://service.example/services/v1/user/" + UserContant.USERID + "/program",
				"clubId", 6, "memberno", Backend.unique("G"), "promotionPushFlag", 1, "autoRefreshFlag", 0).get();
		// Runs after the card is added and before the tab opens, so the tab's data includes it.
		Backend.syncLocalData(RuntimeEnvironment.getApplication());
		tab = open(PromotionActivity.class, null);
	}

	/** The promotion list of the tab's fragment at that index of the container (0 promotions, 1 favourites). */
	public static ListView list(PromotionActivity tab, int fragment) {
		// Runs posted work first, so the fragment's views are in the container.
		idle();
		return (ListView) ((ViewGroup) tab.findViewById(R.id.fragment_container)).getChildAt(fragment)
				.findViewById(R.id.lst_promotion);
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// A list without an adapter reads as empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(((Promotion) list.getAdapter().getItem(i)).idPromotion);
		}
		return ids;
	}

	private static String row(ListView list, int position, int view) {
		// A fresh row view is built for that position, with no view passed in for reuse.
		return text(list.getAdapter().getView(position, null, list), view);
	}

	/** Opens a filter's drop-down and clicks one of its entries; returns the drop-down. */
	private PopupWindow pick(int filter, int entry) {
		tab.findViewById(filter).performClick();
		// The drop-down is found as the latest popup window the application shows.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		return pop;
	}

	private void pickClubName(int clubType, int position) {
		ListView names = (ListView) pick(R.id.txt_sort2, clubType).getContentView().findViewById(R.id.lst_club_name);
		// The click passes a freshly built row, with the position also used as its id.
		names.performItemClick(names.getAdapter().getView(position, null, names), position, position);
	}

	@Test
	public void listsCurrentPromotionsByScopeClubAndOrder() {
		ListView list = list(tab, 0);
		// Unfiltered, the running promotions come newest first, then upcoming 5.
		assertEquals(Arrays.asList(8, 2, 4, 1, 3, 5), ids(list));
		// The upcoming promotion's row shows the upcoming label in its title.
		assertEquals("即将开始", row(list, 5, R.id.title));
		pick(R.id.txt_sort1, R.id.txt_sort_about_me);
		assertEquals(Collections.singletonList(8), ids(list));
		pick(R.id.txt_sort1, R.id.txt_sort_lepoints_recommend);
		// Recommended keeps 8, 1, 3 and 5, still in the same order.
		assertEquals(Arrays.asList(8, 1, 3, 5), ids(list));
		pick(R.id.txt_sort1, R.id.txt_sort_all_promotion);
		pick(R.id.txt_sort3, R.id.txt_sort_end);
		// Sorting by end reorders the running promotions; upcoming 5 stays last.
		assertEquals(Arrays.asList(2, 4, 1, 8, 3, 5), ids(list));
		pickClubName(R.id.txt_sort_club_hotel, 1);
		assertEquals("锦庭酒店会", text(tab, R.id.txt_sort2));
		// Picking the hotel club at position 1 puts its name on the filter and keeps 2 and 1.
		assertEquals(Arrays.asList(2, 1), ids(list));
	}

	@Test
	public void anotherClubTypeAfterAClubNameFiltersByThatType() {
		ListView list = list(tab, 0);
		pickClubName(R.id.txt_sort_club_all, 6);
		assertEquals(Collections.singletonList(8), ids(list));
		// the hotel list is shorter than the index of the name chosen before; no name is chosen
		pick(R.id.txt_sort2, R.id.txt_sort_club_hotel).dismiss();
		pick(R.id.txt_sort3, R.id.txt_sort_end);
		assertEquals(Arrays.asList(2, 1, 3), ids(list));
	}

	@Test
	public void favouritesListTheUsersFavouritesThatHaveNotEnded() throws Exception {
		// Promotion 6 has ended, 5 is upcoming and 1 is running.
		for (int id : new int[] { 6, 5, 1 }) {
			new CollectPost(tab, "http://api.example/services/v1/user/" + UserContant.USERID + "/favourite")
					.execute(Collections.singletonMap("promotionId", String.valueOf(id))).get();
		}
		tab.findViewById(R.id.rdo_favorite).performClick();
		ListView favourites = list(tab, 1);
		// Waits until the favourites list has an adapter before reading it.
		Backend.await(() -> favourites.getAdapter() != null);
		// Ended 6 is left out, and 1 comes before upcoming 5.
		assertEquals(Arrays.asList(1, 5), ids(favourites));
		assertEquals("即将开始", row(favourites, 1, R.id.title));
		assertEquals(View.VISIBLE, ((View) favourites.getParent()).getVisibility());
	}
}
