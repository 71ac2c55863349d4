/*
 * Checks ParseJson against replies built with Replies.ok and Replies.failure and against
 * hand-written JSON. The cases cover success, failure, empty, null and partly broken input. The
 * parsers differ on bad input: some give null, some an empty list, and some cut a list at its
 * first broken element. getColor keeps what it has read from DBWrapper.
 */
package com.quaririx.ilepoints.model;

import static com.quaririx.ilepoints.Replies.card;
import static com.quaririx.ilepoints.Replies.club;
import static com.quaririx.ilepoints.Replies.failure;
import static com.quaririx.ilepoints.Replies.ok;
import static com.quaririx.ilepoints.Replies.promotion;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.db.DBWrapper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
	}

	@Test
	public void loginGivesReturnCodeAndUserIdFromData() {
		ParseJson p = new ParseJson();
		// The pair is return_code then userId; a failure reply and unreadable text both give -1,
		// 0.
		assertArrayEquals(new int[] { 0, 42 }, p.getLoginJson(ok("{\"userId\":42}")));
		assertArrayEquals(new int[] { -1, 0 }, p.getLoginJson(failure("\"20004\"")));
		assertArrayEquals(new int[] { -1, 0 }, p.getLoginJson(""));
		assertArrayEquals(new int[] { 0, 0 }, p.getLoginJson("{\"return_code\":0}"));
	}

	@Test
	public void userCardsKeepNullAsTextAndStopAtTheFirstBrokenCard() throws Exception {
		// The third argument of card is raw JSON, so "C5" is a string and null is a JSON null.
		List<UserCard> cards = ParseJson.getUserCards(ok("[" + card(5, 2, "\"C5\"") + "," + card(6, 1, "null") + "]"));
		assertEquals(2, cards.size());
		UserCard c5 = cards.get(0), c6 = cards.get(1);
		assertEquals(5, c5.idProgram);
		assertEquals(2, c5.clubType);
		assertEquals("C5", c5.cardno);
		assertEquals(1700000000123L, c5.dateUpdated);
		// A JSON null comes back as the text null, not as a Java null.
		assertEquals("null", c6.cardno);
		assertEquals("null", c6.statusReason);
		assertEquals("null", c6.detailList);
		assertEquals("null", c6.nextClubLevelDisplayName);
		// objects and arrays come out as JSON text that the screens parse again
		assertEquals("120", new JSONObject(c6.balance).getString("amount"));
		assertEquals("400", new JSONArray(c6.supportPhones).getJSONObject(0).getString("number"));

		String broken = card(8, 1, "null").replace("\"sysIconUrl3x\":\"i3\",", "");
		// The cards are 7, then 8 without sysIconUrl3x, then 9. Only 7 is kept, so the good card
		// after the broken one is lost too.
		assertEquals(1, ParseJson.getUserCards(ok("[" + card(7, 1, "null") + "," + broken + "," + card(9, 1, "null") + "]")).size());
		assertTrue(ParseJson.getUserCards(failure("\"20004\"")).isEmpty());
		assertTrue(ParseJson.getUserCards(ok("[]")).isEmpty());
		// A failure reply, an empty array and null each give an empty list, not null.
		assertTrue(ParseJson.getUserCards(null).isEmpty());
	}

	@Test
	public void oneCardIsNullUnlessSuccessAndPartlyFilledWhenAFieldIsMissing() {
		UserCard c = ParseJson.getCard(ok(card(5, 1, "null")));
		assertEquals(5, c.idProgram);
		assertEquals("null", c.cardno);
		assertEquals("null", c.detailList);
		assertNull(ParseJson.getCard(failure("\"20004\"")));
		assertNull(ParseJson.getCard(""));
		// A missing key leaves that field null, while idProgram is still read.
		UserCard partial = ParseJson.getCard(ok(card(5, 1, "null").replace("\"supportEmail\":\"e\",", "")));
		assertEquals(5, partial.idProgram);
		assertNull(partial.supportEmail);

		UserCard edited = new ParseJson().AfterEditUserCard(ok(card(6, 2, "\"C6\"")));
		assertEquals("C6", edited.cardno);
		assertEquals("null", edited.detailList);
		assertNull(new ParseJson().AfterEditUserCard(failure("\"20017\"")));
	}

	@Test
	public void clubCardsAreNullOnlyForEmptyInput() {
		List<ClubCard> clubs = ParseJson.getClubCards(ok("[" + club(3, 1, 2, 1) + "]"));
		ClubCard c = clubs.get(0);
		assertEquals(3, c.idClub);
		assertEquals(1, c.verifactionCodeStatus);
		assertEquals("x_dummy", c.sysPreserve);
		assertEquals("#445566", c.sysParamsDetailColor);
		assertEquals("null", c.userId);
		assertEquals("true", c.isBound);
		// Only null or empty input gives null; a failure reply or text that is not JSON gives an
		// empty list.
		assertNull(ParseJson.getClubCards(null));
		assertNull(ParseJson.getClubCards(""));
		assertTrue(ParseJson.getClubCards(failure("\"20004\"")).isEmpty());
		assertTrue(ParseJson.getClubCards("not json").isEmpty());
	}

	@Test
	public void addResultHoldsReturnCodeErrorCodeAndProgramId() {
		ParseJson p = new ParseJson();
		// The triple is return_code, error_code, programId; a success leaves the last two at 0.
		assertArrayEquals(new int[] { 0, 0, 0 }, p.getAddResult("{\"return_code\":0,\"result\":\"ok\",\"data\":{}}"));
		String failed = "{\"return_code\":-1,\"result\":\"fail\",\"error\":\"e\",\"error_code\":\"20018\",\"error_data\":{\"programId\":15}}";
		// error_code arrives as the text 20018 and is returned as an int; programId comes from
		// error_data.
		assertArrayEquals(new int[] { -1, 20018, 15 }, p.getAddResult(failed));
		assertArrayEquals(new int[] { -1, 20017, 0 }, p.getAddResult(failure("20017")));
		assertArrayEquals(new int[] { -1, 0, 0 }, p.getAddResult(""));
	}

	@Test
	public void passwordMessageFollowsReturnCodeAndErrorCode() {
		ParseJson p = new ParseJson();
		assertEquals("密码修改成功", p.getPassword(ok("\"\"")));
		assertEquals("原始密码错误", p.getPassword(failure("\"20007\"")));
		// Only error code 20007 gets its own message; other codes and null input give an empty
		// string.
		assertEquals("", p.getPassword(failure("\"20004\"")));
		assertEquals("", p.getPassword(null));
	}

	@Test
	public void promotionsKeepServerOrderAndTheDetailComesFromMainPromotion() {
		// The assertions bear out the id, startDate, endDate and comment count arguments. They
		// also show the flag in isBound, isFavorite and recommend.
		String p1 = promotion(1, 100L, 900L, 50L, 4, true), p2 = promotion(2, 200L, 800L, 60L, 0, false);
		// The list is p2, p1, then p1 without url. The copy missing url is dropped and server
		// order is kept, with p2 first.
		List<Promotion> list = ParseJson.getPromotions(ok("[" + p2 + "," + p1 + "," + p1.replace("\"url\":\"http://u\",", "") + "]"));
		assertEquals(2, list.size());
		assertEquals(2, list.get(0).idPromotion);
		Promotion first = list.get(1);
		assertEquals(100L, first.startDate);
		assertEquals(900L, first.endDate);
		assertTrue(first.isBound && first.isFavorite && first.recommend);
		assertEquals("null", first.imageUrl);
		assertTrue(ParseJson.getPromotions(failure("\"20004\"")).isEmpty());

		Promotion detail = ParseJson.getPromotion(ok("{\"main_promotion\":" + p1 + ",\"related\":[]}"));
		assertEquals("http://c/1", detail.contents);
		assertEquals(4, detail.commentNumber);
		// The detail must sit under main_promotion; a bare promotion gives null.
		assertNull(ParseJson.getPromotion(ok(p1)));
		assertNull(ParseJson.getPromotion(failure("\"20004\"")));
	}

	@Test
	public void cardInstructionsStopAtTheFirstBrokenEntry() {
		String i1 = "{\"idInstruction\":1,\"clubId\":3,\"pageId\":2,\"title\":\"How\",\"contents\":\"http://g/1\","
				+ "\"status\":1,\"sortFlag\":0,\"specialFlag\":-1,\"dateUpdated\":5,\"lastEditor\":\"ed\"}";
		String broken = i1.replace("\"contents\":\"http://g/1\",", "");
		// The third entry is valid but lost, because reading stops at the broken second one.
		List<ClubCardInstruction> list = ParseJson.getCardInstruction(ok("[" + i1 + "," + broken + "," + i1 + "]"));
		assertEquals(1, list.size());
		assertEquals("http://g/1", list.get(0).contents);
		assertEquals(-1, list.get(0).specialFlag);
		assertTrue(ParseJson.getCardInstruction(failure("\"20004\"")).isEmpty());
	}

	@Test
	public void airportListsSplitOnAtAndDropEmptyPieces() {
		// Splitting on @ leaves empty pieces at the start and between the two entries; only the
		// two filled pieces are kept.
		String hot = "@PEK,北京|Beijing,x|CN@@SHA,上海|Shanghai,x|CN@";
		// getCity returns the data text unchanged, and an empty string on failure.
		assertEquals(hot, ParseJson.getCity(ok("\"" + hot + "\"")));
		assertEquals("", ParseJson.getCity(failure("\"20004\"")));
		List<String> expected = Arrays.asList("PEK,北京|Beijing,x|CN", "SHA,上海|Shanghai,x|CN");
		assertEquals(expected, ParseJson.getCitys(hot));
		assertEquals(expected, new ParseJson().getCityList(ok("\"" + hot + "\"")));
		assertTrue(new ParseJson().getCityList(ok("\"\"")).isEmpty());
		assertTrue(ParseJson.getCitys(null).isEmpty());
	}

	@Test
	public void conversionGroupsUpgradesAndRedeemsByClubAndKeepsTheDistance() {
		String upgrade = "{\"clubId\":3,\"clubDisplayname\":\"U3\",\"sysIconUrl\":\"i\",\"sysParamsKey\":\"k\",\"isBound\":true,"
				+ "\"originalClass\":\"Y\",\"upgradeClass\":\"C\",\"onewayMiles\":10,\"roundtripMiles\":20,\"unit\":\"mi\"}";
		String redeem = "{\"clubId\":%d,\"clubDisplayname\":\"R%<d\",\"sysIconUrl\":\"i\",\"sysParamsKey\":\"k\",\"isBound\":false,"
				+ "\"seatClass\":\"Y\",\"onewayMiles\":30,\"roundtripMiles\":60,\"unit\":\"mi\"}";
		// One upgrade for club 3 plus redeems for clubs 3 and 4 group into two entries, one per
		// clubId.
		List<ClubConversion> list = ParseJson.getConversionInfo(ok("{\"distance\":1200,\"upgrade\":[" + upgrade
				+ "],\"redeem\":[" + String.format(redeem, 3) + "," + String.format(redeem, 4) + "]}"));
		// The distance is not in the returned list; it is left as text in the static mDistance.
		assertEquals("1200", ParseJson.mDistance);
		assertEquals(2, list.size());
		// The test does not fix the order of the groups, so each is found by its id.
		ClubConversion c3 = list.get(0).mClubId == 3 ? list.get(0) : list.get(1);
		ClubConversion c4 = list.get(0).mClubId == 3 ? list.get(1) : list.get(0);
		assertEquals(1, c3.mUpgrades.size());
		assertEquals(1, c3.mRedeems.size());
		// Club 3's name is R3 from its redeem entry, not U3 from its upgrade.
		assertEquals("R3", c3.mClubName);
		assertEquals(20, c3.mUpgrades.get(0).roundtripMiles);
		assertEquals(0, c4.mUpgrades.size());
		assertEquals(60, c4.mRedeems.get(0).roundtripMiles);
		assertTrue(ParseJson.getConversionInfo("").isEmpty());
	}

	@Test
	public void cardColourParamsAreReadFromTheDatabaseOnceAndThenCached() {
		ParamsKey none = ParseJson.getColor("k1");
		// Before any params are stored, getColor still returns an object, just without colours.
		assertNull(none.cardColor);
		DBWrapper db = DBWrapper.getInstance(RuntimeEnvironment.getApplication());
		db.insertParams("{\"k1\":{\"cardColor\":\"ff0000\",\"detailColor\":\"00ff00\"},\"k2\":{\"cardColor\":\"0000ff\"}}");
		ParamsKey k1 = ParseJson.getColor("k1");
		assertEquals("ff0000", k1.cardColor);
		assertEquals("00ff00", k1.detailColor);
		ParamsKey k2 = ParseJson.getColor("k2");
		assertEquals("0000ff", k2.cardColor);
		assertNull(k2.detailColor);
		assertNull(ParseJson.getColor("k9").cardColor);
		// New colours for k1 do not replace the ones already read, so k1 was cached; the miss at
		// the start was not.
		db.insertParams("{\"k1\":{\"cardColor\":\"111111\",\"detailColor\":\"222222\"}}");
		assertEquals("ff0000", ParseJson.getColor("k1").cardColor);
	}
}
