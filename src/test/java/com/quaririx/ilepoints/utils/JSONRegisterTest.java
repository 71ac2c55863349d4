/*
 * Checks JSONRegister's readers against Replies.ok and Replies.failure replies and against
 * hand-written JSON. getRegister, getReply and getUpMsg give null when a key they read is missing.
 * getCode and getImportantPromotion throw JSONException instead, and getImportantPromotion also
 * gives null for an empty list.
 */
package com.quaririx.ilepoints.utils;

import static com.quaririx.ilepoints.Replies.failure;
import static com.quaririx.ilepoints.Replies.ok;
import static com.quaririx.ilepoints.Replies.promotion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.Message;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.model.UpDate;
import com.quaririx.ilepoints.model.ValidateCode;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONRegisterTest {

	@Test
	public void registerTakesUserIdFromDataOrTheErrorCodeOnFailure() {
		// On success the code is 0 and the user id is read from data.
		Register r = JSONRegister.getRegister(ok("{\"userId\":42}"));
		assertEquals(0, r.getCode());
		assertEquals(42, r.getUserID());
		// On failure the error code is kept as text.
		Register exists = JSONRegister.getRegister(failure("\"20001\""));
		assertEquals(-1, exists.getCode());
		assertEquals("20001", exists.getError_code());
		// Every other shape gives null: a failure without error, a success without result, an
		// unknown return_code, and empty text.
		assertNull(JSONRegister.getRegister("{\"return_code\":-1,\"result\":\"fail\",\"error_code\":\"20001\"}"));
		assertNull(JSONRegister.getRegister("{\"return_code\":0,\"data\":{\"userId\":42}}"));
		assertNull(JSONRegister.getRegister("{\"return_code\":1,\"result\":\"x\"}"));
		assertNull(JSONRegister.getRegister(""));
	}

	@Test
	public void replyKeepsDataAsTextAndNeedsResultAndError() {
		assertEquals(0, JSONRegister.getReply(ok("\"sent\"")).getCode());
		assertEquals("20002", JSONRegister.getReply(failure("\"20002\"")).getError_code());
		// A failure missing error_code and a success missing result both give null.
		assertNull(JSONRegister.getReply("{\"return_code\":-1,\"result\":\"fail\",\"error\":\"e\"}"));
		assertNull(JSONRegister.getReply("{\"return_code\":0,\"data\":\"sent\"}"));
	}

	@Test
	public void captchaReadsBytesAndCookiesAndThrowsOnAFailureReply() throws Exception {
		// bytes and cookies are kept exactly as the reply gives them.
		ValidateCode v = JSONRegister.getCode(ok("{\"bytes\":\"aGk=\",\"cookies\":\"JSESSION=1\"}"));
		assertEquals("aGk=", v.getBytes());
		assertEquals("JSESSION=1", v.getCookies());
		try {
			// Unlike the other readers, a reply with no data makes this throw rather than give
			// null.
			JSONRegister.getCode(failure("\"20004\""));
			fail("a reply without data must throw");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void updateInfoComesFromDataAndroidAndNeedsEveryKey() {
		String android = "{\"version\":\"1.2.0\",\"last_update\":\"2024-01-01\",\"force_upgrade\":\"0\",\"url\":\"http://d/a.apk\"}";
		// Update details are read from data.android.
		UpDate u = JSONRegister.getUpMsg(ok("{\"android\":" + android + "}"));
		assertEquals("1.2.0", u.getVersion());
		assertEquals("2024-01-01", u.getLast_update());
		// Without url the whole result is null, not a partly filled object.
		assertNull(JSONRegister.getUpMsg(ok("{\"android\":" + android.replace(",\"url\":\"http://d/a.apk\"", "") + "}")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void messageListAndCountAreReadFromData() throws Exception {
		String msg = "{\"idUserMessage\":9,\"type\":3,\"createDate\":1,\"updateDate\":2,\"content\":\"c\",\"objectId\":\"11\","
				+ "\"clubId\":\"3\",\"count\":\"1\",\"read\":false,\"detail\":\"d\",\"status\":0}";
		// The page is a map of return_code, isNextPage and list.
		Map<String, Object> page = JSONRegister.getMessge(ok("{\"isNextPage\":true,\"list\":[" + msg + "]}"));
		assertEquals(0, page.get("return_code"));
		assertEquals(true, page.get("isNextPage"));
		List<Message> list = (List<Message>) page.get("list");
		assertEquals(1, list.size());
		assertEquals("11", list.get(0).getObjectId());
		assertFalse(list.get(0).isRead());
		Map<String, Object> failed = JSONRegister.getMessge(failure("\"20004\""));
		// A failure map holds only return_code, set to -1.
		assertEquals(1, failed.size());
		assertEquals(-1, failed.get("return_code"));

		// The count is read from data.count.
		assertEquals(3, JSONRegister.getCount(ok("{\"count\":3}")).getCount());
	}

	@Test
	public void importantPromotionsAreNullWhenEmptyAndKeepIsBoundAsText() throws Exception {
		String p = promotion(7, 100L, 900L, 50L, 4, true);
		// An empty array gives null, not an empty list.
		assertNull(JSONRegister.getImportantPromotion(ok("[]")));
		List<ImportantPromotion> list = JSONRegister.getImportantPromotion(ok("[" + p + "]"));
		assertEquals(1, list.size());
		// isBound is kept as the text true, while isFavorite is a boolean.
		assertEquals("true", list.get(0).isBound);
		assertTrue(list.get(0).isFavorite);
		try {
			// The second element lacks title, so the call throws and no list is returned.
			JSONRegister.getImportantPromotion(ok("[" + p + "," + p.replace("\"title\":\"T7\",", "") + "]"));
			fail("one broken element must discard the whole list");
		} catch (JSONException expected) {
		}

		// A single promotion is read straight from data, with no wrapper.
		ImportantPromotion one = JSONRegister.getIpromotion(ok(p));
		assertEquals(7, one.idPromotion);
		assertEquals(900L, one.endDate);

		// getMessagePro reads the promotion under main_promotion.
		Promotion fromMessage = JSONRegister.getMessagePro(ok("{\"main_promotion\":" + p + "}"));
		assertEquals("http://c/7", fromMessage.contents);
		assertEquals(4, fromMessage.commentNumber);
	}
}
