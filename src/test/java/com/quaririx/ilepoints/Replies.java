/*
 * Builds the JSON texts that the tests serve as server replies, and clears two static fields of
 * the app. ok and failure wrap a payload in the common reply envelope. card, club and promotion
 * fill fixed record templates, which are written with single quotes and turned to double quotes
 * before String.format fills them. resetStatics goes through set, which writes private static
 * fields by reflection.
 */
package com.quaririx.ilepoints;

import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ParseJson;

import java.lang.reflect.Field;

/** Server replies in the shapes of api.md §0 and §6, and a reset of the app's static caches. */
public final class Replies {

	/**
	 * data goes in as it is, so it must already be JSON: ok("[]") gives
	 * {"return_code":0,"result":"ok","data":[]}.
	 */
	public static String ok(String data) {
		return "{\"return_code\":0,\"result\":\"ok\",\"data\":" + data + "}";
	}

	/**
	 * errorCode is not quoted, so a number such as 12 becomes a JSON number, and a text code needs
	 * its own double quotes.
	 */
	public static String failure(String errorCode) {
		return "{\"return_code\":-1,\"result\":\"fail\",\"error\":\"failed\",\"error_code\":" + errorCode + "}";
	}

	/** §6.1, with JSON null in the fields that the screens test against the text "null". */
	public static String card(int idProgram, int clubType, String cardno) {
		// The quote swap runs before format, so cardno enters unchanged and must already be JSON,
		// such as null or a double-quoted number. %1$d repeats idProgram in several fields, so
		// card(3, 1, "null") gives clubId 3, memberno M3, displayOrder 3 and clubDisplayname
		// Club3.
		return String.format(("{'idProgram':%1$d,'userId':7,'clubId':%1$d,'memberno':'M%1$d','cardno':%3$s,"
				+ "'fullname':null,'promotionPushFlag':1,'balancePushFlag':0,'expirePushFlag':1,"
				+ "'dateUpdated':1700000000123,'displayOrder':%1$d,'autoRefreshFlag':1,'companyName':'Co',"
				+ "'clubDisplayname':'Club%1$d','clubType':%2$d,'supportWebsite':'w','supportEmail':'e',"
				+ "'supportPhones':[{'type':'ZH','number':'400'}],'sysIconUrl':'i','sysParamsKey':'k%1$d',"
				+ "'sysPreserve':'p','balanceGoExpire':'0','balanceGoExpireDate':'d','clubLevelDisplayName':null,"
				+ "'nextClubLevelDisplayName':null,'levelExpireDate':'d','balanceTracks':null,"
				+ "'qualifyingCriterias':null,'nextLevelCriterias':null,'levelCycleEnd':'c','lastJobStatus':'99',"
				+ "'balance':{'amount':'120','unit':'pts'},'statusReason':null,'sysIconUrl3x':'i3',"
				+ "'detailList':null}").replace('\'', '"'), idProgram, clubType, cardno);
	}

	/** §6.2. */
	public static String club(int idClub, int clubType, int displayOrder, int status) {
		// club(5, 2, 1, 0) gives clubName C5, clubDisplayname Club5, clubType 2, displayOrder 1
		// and status 0.
		return String.format(("{'idClub':%1$d,'companyName':'Co','clubName':'C%1$d','clubType':%2$d,"
				+ "'clubDisplayname':'Club%1$d','displayOrder':%3$d,'website':'w','phone':'p','sysParamsKey':'k',"
				+ "'sysParamsCardColor':'#112233','sysParamsDetailColor':'#445566','sysIconUrl':'i',"
				+ "'sysPreserve':'x_dummy','verifactionCodeStatus':1,'status':%4$d,'userId':null,'isBound':true}")
				.replace('\'', '"'), idClub, clubType, displayOrder, status);
	}

	/** §6.4. */
	public static String promotion(int id, long startDate, long endDate, long dateUpdated, int comments,
			boolean favourite) {
		// The placeholders keep their own order, not the arguments': %5$d takes comments and %6$b
		// prints favourite as true or false. id fills idPromotion and the title, so id 9 gives
		// title T9.
		return String.format(("{'idPromotion':%1$d,'clubId':3,'basePromotionId':'b','relatedPromotionIds':'',"
				+ "'pageId':1,'title':'T%1$d','contents':'http://c/%1$d','url':'http://u','status':1,"
				+ "'startDate':%2$d,'endDate':%3$d,'expire':'e','sortFlag':1,'specialFlag':0,'dateUpdated':%4$d,"
				+ "'lastEditor':'ed','pushStatus':'0','isBound':true,'isFavorite':%6$b,'isLiked':false,"
				+ "'likedNumber':2,'commentNumber':%5$d,'clubType':1,'clubDisplayname':'Club3','sysIconUrl':'i',"
				+ "'clientCol':'c','recommend':true,'important':false,'imageUrl':null}").replace('\'', '"'),
				id, startDate, endDate, dateUpdated, comments, favourite);
	}

	/** Each Robolectric test has its own database file; the app's statics outlive it. */
	public static void resetStatics() throws Exception {
		set(DBWrapper.class, "sInstance", null);
		set(ParseJson.class, "color", "");
	}

	/**
	 * getDeclaredField sees only fields declared on cls itself, and a null target in set works for
	 * static fields alone; a final field, or a null for a primitive field, makes set throw.
	 */
	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
