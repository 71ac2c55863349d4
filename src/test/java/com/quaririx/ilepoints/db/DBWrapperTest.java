/*
 * Tests the local database wrapper. Each list insert replaces the whole table, so every test
 * checks both the query results and that a later insert drops the earlier rows. Clubs, cards and
 * promotions are built by the Replies JSON helpers and parsed with ParseJson. Single cards are
 * added, updated and deleted by idProgram, while hot airports and colour params each hold one
 * string.
 */
package com.quaririx.ilepoints.db;

import static com.quaririx.ilepoints.Replies.card;
import static com.quaririx.ilepoints.Replies.club;
import static com.quaririx.ilepoints.Replies.ok;
import static com.quaririx.ilepoints.Replies.promotion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.UserCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBWrapperTest {

	private DBWrapper db;

	@Before
	public void setUp() throws Exception {
		// The checks that expect empty results, such as the first hot-airport and params reads,
		// rely on no rows surviving from an earlier test.
		Replies.resetStatics();
		db = DBWrapper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * These helpers reduce rows to ids so that both order and membership compare with
	 * Arrays.asList in one assertion.
	 */
	private static List<Integer> clubIds(List<ClubCard> clubs) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ClubCard c : clubs) ids.add(c.idClub);
		return ids;
	}

	private static List<Integer> cardIds(List<UserCard> cards) {
		List<Integer> ids = new ArrayList<Integer>();
		for (UserCard c : cards) ids.add(c.idProgram);
		return ids;
	}

	private static List<Integer> promotionIds(List<Promotion> promotions) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Promotion p : promotions) ids.add(p.idPromotion);
		return ids;
	}

	@Test
	public void clubsAreReplacedAndQueriedByTypeAndStatusInDisplayOrder() {
		db.insertClub(ParseJson.getClubCards(ok("[" + club(1, 1, 3, 1) + "," + club(2, 2, 1, 1) + ","
				+ club(3, 1, 2, 0) + "," + club(4, 1, 0, 1) + "]")));
		// As these results show, clubs are built as club(id, type, order, status): order values 3,
		// 1, 2, 0 put ids 4, 2, 3, 1 first to last. Type "1" with status "1" leaves 4 and 1, and a
		// null status drops only the status filter, giving 4, 3, 1.
		assertEquals(Arrays.asList(4, 2, 3, 1), clubIds(db.queryClubs()));
		assertEquals(Arrays.asList(4, 1), clubIds(db.queryClubs("1", "1")));
		assertEquals(Arrays.asList(4, 3, 1), clubIds(db.queryClubs("1", null)));
		assertEquals(Arrays.asList(2), clubIds(db.queryClubs("2", "1")));
		ClubCard stored = db.queryClub("3").get(0);
		assertEquals("x_dummy", stored.sysPreserve);
		assertEquals(1, stored.verifactionCodeStatus);
		assertEquals("#112233", stored.sysParamsCardColor);
		assertEquals("true", stored.isBound);
		assertEquals("null", stored.userId);

		// One club replaces all four, and an empty list leaves the table empty rather than keeping
		// the old rows.
		db.insertClub(ParseJson.getClubCards(ok("[" + club(5, 2, 0, 1) + "]")));
		assertEquals(Arrays.asList(5), clubIds(db.queryClubs()));
		db.insertClub(new ArrayList<ClubCard>());
		assertTrue(db.queryClubs().isEmpty());
	}

	@Test
	public void cardsAreReplacedAndFilteredByClubTypeKeepingNullText() {
		// The card number is passed as a raw JSON literal, hence the escaped quotes; the unquoted
		// null comes back below as the string "null".
		db.insertCards(ParseJson.getUserCards(ok("[" + card(5, 2, "null") + "," + card(6, 1, "\"C6\"") + ","
				+ card(7, 2, "\"C7\"") + "]")));
		assertEquals(Arrays.asList(5, 7), cardIds(db.queryCards("2")));
		assertEquals(Arrays.asList(6), cardIds(db.queryCards("1")));
		// Returns the idProgram of every stored card, whatever its club type.
		assertEquals(Arrays.asList(5, 6, 7), db.queryCardIdProgram());
		UserCard c5 = db.querCard("5").get(0);
		assertEquals("null", c5.cardno);
		assertEquals("null", c5.statusReason);
		assertEquals("null", c5.detailList);
		assertEquals("99", c5.lastJobStatus);
		assertEquals(1700000000123L, c5.dateUpdated);
		assertEquals(7, c5.userId);
		assertEquals("i3", c5.sysIconUrl3x);
		assertEquals("{\"amount\":\"120\",\"unit\":\"pts\"}", c5.balance);

		db.insertCards(ParseJson.getUserCards(ok("[" + card(8, 1, "null") + "]")));
		assertEquals(Arrays.asList(8), db.queryCardIdProgram());
	}

	@Test
	public void oneCardIsAddedUpdatedAndDeletedByIdProgram() {
		db.insertCards(ParseJson.getUserCards(ok("[" + card(5, 1, "null") + "]")));
		UserCard added = ParseJson.getCard(ok(card(6, 2, "\"C6\"")));
		// insertCard adds one row beside the existing ones instead of replacing the table.
		db.insertCard(added);
		assertEquals(Arrays.asList(5, 6), db.queryCardIdProgram());

		added.cardno = "C6-new";
		added.clubType = 1;
		added.statusReason = "locked";
		// The update is keyed by idProgram 6 and rewrites clubType too, so card 6 now appears
		// under type "1" beside card 5, whose number is untouched.
		db.updataCard(added);
		UserCard stored = db.querCard("6").get(0);
		assertEquals("C6-new", stored.cardno);
		assertEquals("locked", stored.statusReason);
		assertEquals(Arrays.asList(5, 6), cardIds(db.queryCards("1")));
		assertEquals("null", db.querCard("5").get(0).cardno);

		UserCard missing = ParseJson.getCard(ok(card(9, 1, "null")));
		// Updating an idProgram that is not stored inserts nothing.
		db.updataCard(missing);
		assertTrue(db.querCard("9").isEmpty());

		db.deleteCard(5);
		// Deleting an id that is not stored, 42, raises nothing and leaves card 6 in place.
		db.deleteCard(42);
		assertEquals(Arrays.asList(6), db.queryCardIdProgram());
	}

	@Test
	public void promotionsAreReplacedSortedAndFilteredByFavourite() {
		db.insertPromotions(ParseJson.getPromotions(ok("[" + promotion(1, 300L, 700L, 20L, 5, false) + ","
				+ promotion(2, 100L, 900L, 30L, 9, true) + "," + promotion(3, 200L, 800L, 10L, 1, true) + "]")));
		// The three promotions differ in each numeric argument, so every order below is fixed;
		// sort code 3 gives the same order as no code. The third argument is the end date, as
		// promotion 1's 700 shows.
		assertEquals(Arrays.asList(2, 1, 3), promotionIds(db.queryPromotions()));
		assertEquals(Arrays.asList(1, 3, 2), promotionIds(db.queryPromotions(1)));
		assertEquals(Arrays.asList(2, 3, 1), promotionIds(db.queryPromotions(2)));
		assertEquals(Arrays.asList(2, 1, 3), promotionIds(db.queryPromotions(3)));
		// Only ids 2 and 3, the two built with a final true, come back as favourites.
		assertEquals(Arrays.asList(2, 3), promotionIds(db.queryFavoritePromotions()));
		Promotion favourite = db.queryFavoritePromotions().get(0);
		assertTrue(favourite.recommend);
		assertEquals("null", favourite.imageUrl);

		Promotion p1 = db.queryPromotion("1").get(0);
		assertTrue(p1.isBound && p1.recommend);
		assertFalse(p1.isFavorite || p1.isLiked || p1.important);
		assertEquals(700L, p1.endDate);
		assertEquals("http://c/1", p1.contents);
		assertEquals("null", p1.imageUrl);

		// A one-item list replaces all three rows, so no favourite is left.
		db.insertPromotions(ParseJson.getPromotions(ok("[" + promotion(4, 1L, 2L, 3L, 0, false) + "]")));
		assertEquals(Arrays.asList(4), promotionIds(db.queryPromotions()));
		assertTrue(db.queryFavoritePromotions().isEmpty());
	}

	@Test
	public void hotAirportsAndColourParamsKeepOneValueThatLaterStoresOverwrite() {
		// Before anything is stored, both reads return an empty string rather than null.
		assertEquals("", db.queryHotAirport());
		assertEquals("", db.queryParams());
		db.insertHotAirport(ParseJson.getCity(ok("\"PEK,北京|Beijing,x|CN\"")));
		// The second store overwrites the first value entirely rather than adding airports to it;
		// params behave the same way below.
		db.insertHotAirport(ParseJson.getCity(ok("\"SHA,上海|Shanghai,x|CN@CAN,广州|Guangzhou,x|CN\"")));
		assertEquals("SHA,上海|Shanghai,x|CN@CAN,广州|Guangzhou,x|CN", db.queryHotAirport());
		db.insertParams("{\"k1\":{\"cardColor\":\"ff0000\",\"detailColor\":\"00ff00\"}}");
		db.insertParams("{\"k2\":{\"cardColor\":\"0000ff\",\"detailColor\":\"000000\"}}");
		assertEquals("{\"k2\":{\"cardColor\":\"0000ff\",\"detailColor\":\"000000\"}}", db.queryParams());
	}
}
