package com.quaririx.ilepoints.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.UserCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cards.LayoutTabActivity.class)
public class CardListTest {

	@Before
	public void setUp() throws Exception {
		Cards.user();
	}

	private static ListView list(android.app.Activity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.lst_my_card)).getRefreshableView();
	}

	/** The card numbers that the rows show, top to bottom. */
	private static String shown(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + Cards.rows(list); i++) {
			TextView no = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_memberno);
			b.append(b.length() == 0 ? "" : ",").append(no.getText());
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
		ListView cards = list(all);
		Backend.await(() -> Cards.rows(cards) == 3);
		assertEquals("JT10001,LY40001,YQ20001", shown(cards));
		ListView hotel = list(Cards.tab(m, "hotel"));
		Backend.await(() -> Cards.rows(hotel) == 2);
		assertEquals("JT10001,YQ20001", shown(hotel));
		ListView airline = list(Cards.tab(m, "airline"));
		Backend.await(() -> Cards.rows(airline) == 1);
		assertEquals("LY40001", shown(airline));

		Cards.bind(1, "JT10002", "jt654321");
		Cards.pull(all.findViewById(R.id.lst_my_card), 200);
		Backend.await(() -> Cards.rows(cards) == 4);
		assertEquals("JT10001,LY40001,YQ20001,JT10002", shown(cards));

		cards.performItemClick(null, 2, 0);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("LY40001", ((UserCard) detail.getSerializableExtra("usercard")).memberno);
	}

	@Test
	public void withNoCardTheTabShowsTheSupportedClubs() throws Exception {
		MembershipActivity m = Cards.membership();
		Cards.tab(m, "all");
		Backend.await(() -> CardNullActivity.class.getName().equals(shadowOf(shadowOf(m.getTabHost())
				.getSpecByTag("all")).getContentAsIntent().getComponent().getClassName()));
		CardNullActivity none = Cards.tab(m, "all");
		GridView grid = (GridView) none.findViewById(R.id.grd_support_club);
		Backend.await(() -> grid.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((ClubCard) grid.getAdapter().getItem(i)).clubDisplayname).append(' ');
		}
		assertEquals("锦庭酒店会 云栖优享会 南航明珠俱乐部 凌云常旅客 ", names.toString());
		grid.performItemClick(null, 2, 0);
		Intent guide = shadowOf(none).getNextStartedActivity();
		assertEquals(AddCardGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(4, ((ClubCard) guide.getSerializableExtra("club")).idClub);
	}
}
