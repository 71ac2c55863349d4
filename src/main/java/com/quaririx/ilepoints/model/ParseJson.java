/*
 * Turns JSON reply strings from the server into model objects and plain values. Most parsers
 * follow one path: a null or "" input gives a default, the text is parsed, "return_code" is read,
 * and only a code of 0 leads to reading "data" field by field. A JSONException is printed, and the
 * method then returns the default or whatever it had built so far. Two static fields keep state
 * across calls: mDistance, which getConversionInfo sets and the constructor clears, and color,
 * which caches the parameter JSON that getColor reads through DBWrapper. Some methods are static
 * and others need a ParseJson instance.
 */
package com.quaririx.ilepoints.model;

import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.utils.LogWapper;
import com.quaririx.ilepoints.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data apart from the two static fields, so one instance can handle any
 * number of replies. Creating an instance clears mDistance for every caller.
 */
public class ParseJson {

	/**
	 * Holds the distance from the last getConversionInfo reply with return_code 0, stored as the
	 * decimal text of the "distance" integer. Because it is static, all instances and threads
	 * share it. A reply with a non-zero return_code leaves it unchanged.
	 */
	public static String mDistance;

	/**
	 * Clearing here means that anyone reading mDistance sees "" after a new ParseJson is made,
	 * until getConversionInfo runs again.
	 */
	public ParseJson() {
		mDistance = "";
	}

	/**
	 * Returns {return_code, userId}, starting from -1 and 0. Null or "" input gives {-1, 0}. A
	 * reply with return_code 0 but no data.userId gives {0, 0}, because the exception is caught
	 * after return_code is stored. Example: {"return_code":0,"data":{"userId":42}} gives {0, 42}.
	 */
	public int[] getLoginJson(String reply) {
		int returncode = -1;
		int uId = 0;
		int[] code = new int[2];
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				returncode = json.getInt("return_code");
				// userId is read only on success, so [1] means something only when [0] is 0.
				if (returncode == 0) {
					uId = json.getJSONObject("data").getInt(
							"userId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		code[0] = returncode;
		code[1] = uId;
		return code;
	}

	/**
	 * get the cards which user added
	 */
	public static List<UserCard> getUserCards(String reply) {
		// Returns an empty list for null, "", a non-zero return_code or an empty data array. Every
		// array element must carry every key read below. The first missing key throws, and the
		// list returned then holds only the cards added before that element.
		List<UserCard> mList = new ArrayList<UserCard>();
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					// getJSONArray throws when data is not an array, which sends control to the
					// catch and returns the empty list.
					if (json.getJSONArray("data").length() != 0) {
						JSONArray data = json.getJSONArray("data");
						// Each getJSONObject(i) call fetches the same element again. The values
						// map one to one onto UserCard fields with no conversion.
						for (int i = 0; i < data.length(); i++) {
							UserCard card = new UserCard();
							card.idProgram = data.getJSONObject(i).getInt(
									"idProgram");
							card.userId = data.getJSONObject(i).getInt(
									"userId");
							card.clubId = data.getJSONObject(i).getInt(
									"clubId");
							card.memberno = data.getJSONObject(i).getString(
									"memberno");
							card.cardno = data.getJSONObject(i).getString(
									"cardno");
							card.fullname = data.getJSONObject(i).getString(
									"fullname");
							card.promotionPushFlag = data.getJSONObject(i)
									.getInt("promotionPushFlag");
							card.balancePushFlag = data.getJSONObject(i).getInt(
									"balancePushFlag");
							card.expirePushFlag = data.getJSONObject(i).getInt(
									"expirePushFlag");
							card.dateUpdated = data.getJSONObject(i).getLong(
									"dateUpdated");
							card.displayOrder = data.getJSONObject(i).getInt(
									"displayOrder");
							card.autoRefreshFlag = data.getJSONObject(i)
									.getInt("autoRefreshFlag");
							card.companyName = data.getJSONObject(i).getString(
									"companyName");

							card.clubDisplayname = data.getJSONObject(i)
									.getString("clubDisplayname");
							card.clubType = data.getJSONObject(i).getInt(
									"clubType");
							card.supportWebsite = data.getJSONObject(i)
									.getString("supportWebsite");
							card.supportEmail = data.getJSONObject(i)
									.getString("supportEmail");
							card.supportPhones = data.getJSONObject(i)
									.getString("supportPhones");
							card.sysIconUrl = data.getJSONObject(i).getString(
									"sysIconUrl");
							card.sysParamsKey = data.getJSONObject(i)
									.getString("sysParamsKey");
							card.sysPreserve = data.getJSONObject(i).getString(
									"sysPreserve");
							card.balanceGoExpire = data.getJSONObject(i)
									.getString("balanceGoExpire");
							card.balanceGoExpireDate = data.getJSONObject(i)
									.getString("balanceGoExpireDate");
							card.clubLevelDisplayName = data.getJSONObject(i)
									.getString("clubLevelDisplayName");
							card.nextClubLevelDisplayName = data.getJSONObject(
									i).getString(
									"nextClubLevelDisplayName");
							card.levelExpireDate = data.getJSONObject(i)
									.getString("levelExpireDate");
							card.balanceTracks = data.getJSONObject(i)
									.getString("balanceTracks");
							card.qualifyingCriterias = data.getJSONObject(i)
									.getString("qualifyingCriterias");
							card.nextLevelCriterias = data.getJSONObject(i)
									.getString("nextLevelCriterias");
							card.levelCycleEnd = data.getJSONObject(i)
									.getString("levelCycleEnd");
							card.lastJobStatus = data.getJSONObject(i)
									.getString("lastJobStatus");
							card.balance = data.getJSONObject(i).getString(
									"balance");
							card.statusReason = data.getJSONObject(i)
									.getString("statusReason");
							card.sysIconUrl3x = data.getJSONObject(i)
									.getString("sysIconUrl3x");
							card.detailList = data.getJSONObject(i).getString(
									"detailList");
							mList.add(card);
						}
						return mList;
					} else {
						return mList;
					}
				} else {
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}

	/**
	 * Single-card form of getUserCards, reading data as one object. Returns null for null, "" or a
	 * non-zero return_code. The card is created before its fields are read, so a missing key after
	 * that point returns a non-null card with only the earlier fields filled. A non-null result
	 * therefore does not by itself mean that every key was present.
	 */
	public static UserCard getCard(String reply) {
		UserCard card = null;
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					// json is reassigned to the data object, so every read below is relative to
					// data, not the outer reply.
					json = json.getJSONObject("data");
					card = new UserCard();
					card.idProgram = json.getInt("idProgram");
					card.userId = json.getInt("userId");
					card.clubId = json.getInt("clubId");
					card.memberno = json.getString("memberno");
					card.cardno = json.getString("cardno");
					card.fullname = json.getString("fullname");
					card.promotionPushFlag = json
							.getInt("promotionPushFlag");
					card.balancePushFlag = json
							.getInt("balancePushFlag");
					card.expirePushFlag = json.getInt("expirePushFlag");
					card.dateUpdated = json.getLong("dateUpdated");
					card.displayOrder = json.getInt("displayOrder");
					card.autoRefreshFlag = json
							.getInt("autoRefreshFlag");
					card.companyName = json.getString("companyName");
					card.clubDisplayname = json
							.getString("clubDisplayname");
					card.clubType = json.getInt("clubType");
					card.supportWebsite = json
							.getString("supportWebsite");
					card.supportEmail = json.getString("supportEmail");
					card.supportPhones = json
							.getString("supportPhones");
					card.sysIconUrl = json.getString("sysIconUrl");
					card.sysParamsKey = json.getString("sysParamsKey");
					card.sysPreserve = json.getString("sysPreserve");
					card.balanceGoExpire = json
							.getString("balanceGoExpire");
					card.balanceGoExpireDate = json
							.getString("balanceGoExpireDate");
					card.clubLevelDisplayName = json
							.getString("clubLevelDisplayName");
					card.nextClubLevelDisplayName = json
							.getString("nextClubLevelDisplayName");
					card.levelExpireDate = json
							.getString("levelExpireDate");
					card.balanceTracks = json
							.getString("balanceTracks");
					card.qualifyingCriterias = json
							.getString("qualifyingCriterias");
					card.nextLevelCriterias = json
							.getString("nextLevelCriterias");
					card.levelCycleEnd = json.getString("levelCycleEnd");
					card.lastJobStatus = json
							.getString("lastJobStatus");
					card.balance = json.getString("balance");
					card.statusReason = json.getString("statusReason");
					card.sysIconUrl3x = json.getString("sysIconUrl3x");
					card.detailList = json.getString("detailList");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return card;
	}

	/**
	 * get userCard detail - city
	 */
	public static String getCity(String reply) {
		// Returns data as a string when return_code is 0, and "" otherwise. A parse failure or a
		// missing key also yields "".
		String cityTemp = "";
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					cityTemp = json.getString("data");
				}
				return cityTemp;
			} catch (JSONException e) {
				e.printStackTrace();
				return cityTemp;
			}
		}
		return cityTemp;
	}

	public List<String> getCityList(String reply) {
		List<String> cityTemp = new ArrayList<String>();
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					// get returns the raw value, so only a string equal to "" skips the split. A
					// missing data key throws into the catch and gives an empty list.
					if (!json.get("data").equals("")) {
						String[] temp = json.getString("data").split(
								"@");
						for (int i = 0; i < temp.length; i++) {
							if (!temp[i].equals("")) {
								cityTemp.add(temp[i]);
							}
						}
						return cityTemp;
					} else {
						return cityTemp;
					}
				} else {
					return cityTemp;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return cityTemp;
			}
		}
		return cityTemp;
	}

	/**
	 * Same splitting as getCityList, applied to a plain string. A null or "" input gives an empty
	 * list.
	 */
	public static List<String> getCitys(String string) {
		// A leading delimiter also yields an empty piece. Example: "@X@Y" splits to ["","X","Y"],
		// and the filter keeps ["X","Y"].
		List<String> cityTemp = new ArrayList<String>();
		if (null == string || string.equals("")) {

		} else {
			String[] temp = string.split("@");
			for (int i = 0; i < temp.length; i++) {
				if (!temp[i].equals("")) {
					cityTemp.add(temp[i]);
				}
			}
			return cityTemp;
		}
		return cityTemp;
	}

	/**
	 * Handled the same way as getCity: data as a string when return_code is 0, otherwise "".
	 */
	public static String getParams(String reply) {
		String params = "";
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					params = json.getString("data");
				}
				return params;
			} catch (JSONException e) {
				e.printStackTrace();
				return params;
			}
		}
		return params;
	}

	/**
	 * get Conversion
	 */
	public static List<ClubConversion> getConversionInfo(String reply) {
		// Groups the "upgrade" and "redeem" arrays of data into one ClubConversion per distinct
		// clubId. Each group holds the Upgrade and Redeem entries whose clubId matches.
		List<ClubConversion> mList = new ArrayList<ClubConversion>();
		JSONObject json;
		try {
			json = new JSONObject(reply);
			int returncode = json.getInt("return_code");
			if (returncode == 0) {
				JSONObject data = json.getJSONObject("data");
				JSONArray upgrade = data.getJSONArray("upgrade");
				JSONArray redeem = data.getJSONArray("redeem");

				// mDistance is set before any entry is parsed, so it keeps this value even if a
				// later entry is malformed.
				mDistance = String.valueOf(data.getInt("distance"));
				// The set removes clubIds repeated across both arrays. HashSet has no fixed
				// iteration order, so the returned list follows neither clubId order nor position
				// in the reply.
				Set<Integer> clubIds = new HashSet<Integer>();

				// get clubs mount
				for (int i = 0; i < upgrade.length(); i++) {
					JSONObject temp = upgrade.getJSONObject(i);
					clubIds.add(temp.getInt("clubId"));
				}
				for (int i = 0; i < redeem.length(); i++) {
					JSONObject temp = redeem.getJSONObject(i);
					clubIds.add(temp.getInt("clubId"));
				}

				// get conversion
				for (Integer clubid : clubIds) {
					ClubConversion cc = new ClubConversion();
					cc.mUpgrades = new ArrayList<Upgrade>();
					cc.mRedeems = new ArrayList<Redeem>();
					cc.mClubId = clubid;
					// get upgrade
					for (int i = 0; i < upgrade.length(); i++) {
						JSONObject temp = upgrade.getJSONObject(i);
						// clubid is unboxed for this comparison, so it compares values, not
						// Integer identity.
						if (clubid == temp.getInt("clubId")) {
							Upgrade up = new Upgrade();
							up.clubId = temp.getInt("clubId");
							up.clubDisplayname = temp.getString("clubDisplayname");
							// mClubName ends up as the display name of the last matching entry.
							// Redeem entries are scanned after upgrades, so a redeem name replaces
							// an upgrade name when a club has both.
							cc.mClubName = up.clubDisplayname;
							up.sysIconUrl = temp.getString("sysIconUrl");
							up.sysParamsKey = temp.getString("sysParamsKey");
							up.isBound = temp.getBoolean("isBound");
							up.originalClass = temp.getString("originalClass");
							up.upgradeClass = temp.getString("upgradeClass");
							up.onewayMiles = temp.getInt("onewayMiles");
							up.roundtripMiles = temp.getInt("roundtripMiles");
							up.unit = temp.getString("unit");
							cc.mUpgrades.add(up);
						}
					}
					// get redeem
					for (int i = 0; i < redeem.length(); i++) {
						JSONObject temp = redeem.getJSONObject(i);
						if (clubid == temp.getInt("clubId")) {
							Redeem redeemItem = new Redeem();
							redeemItem.clubId = temp.getInt("clubId");
							redeemItem.clubDisplayname = temp.getString("clubDisplayname");
							cc.mClubName = redeemItem.clubDisplayname;
							redeemItem.sysIconUrl = temp.getString("sysIconUrl");
							redeemItem.sysParamsKey = temp.getString("sysParamsKey");
							redeemItem.isBound = temp.getBoolean("isBound");
							redeemItem.seatClass = temp.getString("seatClass");
							redeemItem.onewayMiles = temp.getInt("onewayMiles");
							redeemItem.roundtripMiles = temp.getInt("roundtripMiles");
							redeemItem.unit = temp.getString("unit");
							cc.mRedeems.add(redeemItem);
						}
					}
					mList.add(cc);
				}
				return mList;
			} else {
				return mList;
			}

		} 
		
		catch (JSONException e) {
			// A club is added only after both of its scans finish, so the returned list keeps the
			// clubs completed before the failure. A failure while collecting clubIds returns the
			// list empty.
			e.printStackTrace();
			return mList;
		}
	}

	/**
	 * Builds the user profile from data, and returns null unless return_code is 0. As in getCard,
	 * a missing key after the object is created returns a partly filled UserInfo.
	 */
	public UserInfo getUserInfo(String reply) {
		UserInfo info = null;
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					json = json.getJSONObject("data");
					info = new UserInfo();
					info.idUser = json.getInt("idUser");
					info.accountType = json.getInt("accountType");
					info.username = json.getString("username");
					info.nickname = json.getString("nickname");
					info.salt = json.getString("salt");
					info.status = json.getInt("status");
					info.dateAdded = json.getLong("dateAdded");
					info.dateUpdated = json.getLong("dateUpdated");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Maps the reply to a user-facing message. Return_code 0 gives one fixed message. Return_code
	 * -1 with error_code "20007" gives another. Every other case gives "", including other error
	 * codes, other return codes and unparsable input.
	 */
	public String getPassword(String reply) {
		String password = "";
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				if (json.getInt("return_code") == 0) {
					password = "密码修改成功";
				} else if (json.getInt("return_code") == -1) {
					// error_code is read with getString here and compared as text, while
					// getAddResult reads the same key with getInt.
					switch (json.getString("error_code")) {
					case "20007":
						password = "原始密码错误";
						break;
					default:
						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return password;
	}

	/**
	 * get Promotions
	 */
	public static List<Promotion> getPromotions(String reply) {
		// Returns one Promotion per data element when return_code is 0, and an empty list
		// otherwise. As in getUserCards, a bad element stops the loop, and the list returned holds
		// the promotions parsed before it.
		List<Promotion> mList = new ArrayList<Promotion>();
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					// getJSONArray throws if data is not an array, which leads to the catch and an
					// empty list.
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = data.getJSONObject(i);
						Promotion promo = new Promotion();
						promo.idPromotion = temp.getInt("idPromotion");
						promo.clubId = temp.getInt("clubId");

						promo.basePromotionId = temp
								.getString("basePromotionId");
						promo.relatedPromotionIds = temp
								.getString("relatedPromotionIds");

						promo.pageId = temp.getInt("pageId");
						promo.title = temp.getString("title");
						promo.contents = temp.getString("contents");
						promo.url = temp.getString("url");
						promo.status = temp.getInt("status");
						promo.startDate = temp.getLong("startDate");
						promo.endDate = temp.getLong("endDate");
						promo.expire = temp.getString("expire");
						promo.sortFlag = temp.getInt("sortFlag");
						promo.specialFlag = temp.getInt("specialFlag");
						promo.dateUpdated = temp.getLong("dateUpdated");
						promo.lastEditor = temp.getString("lastEditor");

						promo.pushStatus = temp.getString("pushStatus");

						promo.isBound = temp.getBoolean("isBound");
						promo.isFavorite = temp.getBoolean("isFavorite");
						promo.isLiked = temp.getBoolean("isLiked");
						promo.likedNumber = temp.getInt("likedNumber");
						promo.commentNumber = temp
								.getInt("commentNumber");

						promo.clubType = temp.getInt("clubType");
						promo.clubDisplayname = temp
								.getString("clubDisplayname");
						promo.sysIconUrl = temp.getString("sysIconUrl");
						promo.clientCol = temp.getString("clientCol");
						promo.recommend = temp.getBoolean("recommend");
						promo.important = temp.getBoolean("important");
						promo.imageUrl = temp.getString("imageUrl");
						mList.add(promo);
					}
					return mList;
				} else {
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}

	/**
	 * Reads only data.main_promotion and ignores anything else inside data. Returns null for null,
	 * "" or a non-zero code. A key missing after the object is created returns a partly filled
	 * Promotion.
	 */
	public static Promotion getPromotion(String reply) {
		Promotion promo = null;
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					JSONObject data = json.getJSONObject("data");
					JSONObject temp = data
							.getJSONObject("main_promotion");
					promo = new Promotion();
					promo.idPromotion = temp.getInt("idPromotion");
					promo.clubId = temp.getInt("clubId");

					promo.basePromotionId = temp
							.getString("basePromotionId");
					promo.relatedPromotionIds = temp
							.getString("relatedPromotionIds");

					promo.pageId = temp.getInt("pageId");
					promo.title = temp.getString("title");
					promo.contents = temp.getString("contents");
					promo.url = temp.getString("url");
					promo.status = temp.getInt("status");
					promo.startDate = temp.getLong("startDate");
					promo.endDate = temp.getLong("endDate");
					promo.expire = temp.getString("expire");
					promo.sortFlag = temp.getInt("sortFlag");
					promo.specialFlag = temp.getInt("specialFlag");
					promo.dateUpdated = temp.getLong("dateUpdated");
					promo.lastEditor = temp.getString("lastEditor");

					promo.pushStatus = temp.getString("pushStatus");

					promo.isBound = temp.getBoolean("isBound");
					promo.isFavorite = temp.getBoolean("isFavorite");
					promo.isLiked = temp.getBoolean("isLiked");
					promo.likedNumber = temp.getInt("likedNumber");

					promo.commentNumber = temp.getInt("commentNumber");

					promo.clubType = temp.getInt("clubType");
					promo.clubDisplayname = temp
							.getString("clubDisplayname");
					promo.sysIconUrl = temp.getString("sysIconUrl");
					promo.clientCol = temp.getString("clientCol");
					promo.recommend = temp.getBoolean("recommend");
					promo.important = temp.getBoolean("important");
					promo.imageUrl = temp.getString("imageUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return promo;
	}

	/**
	 * Builds club card instructions from the data array and writes each title to the log through
	 * LogWapper.e. On failure it returns the partial list, as getPromotions does.
	 */
	public static List<ClubCardInstruction> getCardInstruction(String reply) {
		List<ClubCardInstruction> mList = new ArrayList<ClubCardInstruction>();
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = data.getJSONObject(i);
						ClubCardInstruction instruction = new ClubCardInstruction();
						instruction.idInstruction = temp
								.getInt("idInstruction");
						instruction.clubId = temp.getInt("clubId");
						instruction.pageId = temp.getInt("pageId");
						instruction.title = temp.getString("title");
						instruction.contents = temp
								.getString("contents");
						instruction.status = temp.getInt("status");
						instruction.sortFlag = temp.getInt("sortFlag");
						instruction.specialFlag = temp
								.getInt("specialFlag");
						instruction.dateUpdated = temp
								.getLong("dateUpdated");
						instruction.lastEditor = temp
								.getString("lastEditor");
						mList.add(instruction);
						LogWapper.e("title", instruction.title);
					}
					return mList;
				} else {
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}

	/**
	 * Unlike the other list parsers, this returns null for null or "" input. A non-zero code
	 * returns an empty list, and a parse failure returns the cards built so far. Callers have to
	 * handle both null and an empty list.
	 */
	public static List<ClubCard> getClubCards(String reply) {
		List<ClubCard> mList = null;
		if (null == reply || reply.equals("")) {

		} else {
			mList = new ArrayList<ClubCard>();
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = data.getJSONObject(i);
						ClubCard mCard = new ClubCard();
						mCard.idClub = temp.getInt("idClub");
						mCard.companyName = temp.getString("companyName");
						mCard.clubName = temp.getString("clubName");
						mCard.clubType = temp.getInt("clubType");
						mCard.clubDisplayname = temp.getString("clubDisplayname");
						mCard.displayOrder = temp.getInt("displayOrder");
						mCard.website = temp.getString("website");
						mCard.phone = temp.getString("phone");
						mCard.sysParamsKey = temp.getString("sysParamsKey");
						mCard.sysParamsCardColor = temp.getString("sysParamsCardColor");
						mCard.sysParamsDetailColor = temp.getString("sysParamsDetailColor");
						mCard.sysIconUrl = temp.getString("sysIconUrl");
						mCard.sysPreserve = temp.getString("sysPreserve");
						mCard.verifactionCodeStatus = temp.getInt("verifactionCodeStatus");
						mCard.status = temp.getInt("status");
						// userId and isBound are read as strings here, whereas the other models
						// read ids with getInt and isBound with getBoolean.
						mCard.userId = temp.getString("userId");
						mCard.isBound = temp.getString("isBound");

						mList.add(mCard);
					}
					return mList;
				} else {
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}

	/**
	 * Result layout is [0] return_code, [1] error_code, [2] error_data.programId. On success [1]
	 * and [2] stay 0. A null or empty input, as a failed request gives, returns -1 in [0].
	 */
	public int[] getAddResult(String reply) {
		int[] result = new int[3];
		if (null == reply || reply.equals("")) {
			result[0] = -1;

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				result[0] = json.getInt("return_code");
				if (result[0] == 0) {
				} else {
					// error_code is read before error_data. A reply that has error_code but no
					// error_data therefore keeps [1] and leaves [2] at 0. Example:
					// {"return_code":-1,"error_code":7,"error_data":{"programId":12}} gives {-1,
					// 7, 12}.
					result[1] = json.getInt("error_code");
					result[2] = json.getJSONObject("error_data").getInt("programId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The three values are logged on every call, including the empty-input case.
		LogWapper.e("return_code", result[0] + "-" + result[1] + "-" + result[2]);
		return result;
	}

	/**
	 * Caches the parameter JSON for all callers. "" means it has not been loaded yet, so the
	 * database is queried only until a non-empty value is stored.
	 */
	private static String color = "";

	// 用于输入clubName返回卡背景色
	public static ParamsKey getColor(String strKey) {
		// Looks up strKey as a key in the cached JSON object and copies its cardColor and
		// detailColor. A missing key or an unparsable cache leaves the ParamsKey fields at their
		// defaults, because the exception is caught and the fresh object is returned. Example: a
		// cache of {"K":{"cardColor":"c1","detailColor":"c2"}} and key "K" give c1 and c2.
		ParamsKey paramsKey = new ParamsKey();
		// Loading is lazy. While color holds a non-empty value, later changes in the database are
		// not seen.
		if (color.equals("")) {
			color = DBWrapper.getInstance(MyApplication.getContextObject()).queryParams();
		}
		try {
			// A null from the query is parsed as "", which throws and leaves paramsKey at its
			// defaults.
			JSONObject json = new JSONObject(color == null ? "" : color);
			paramsKey.cardColor = json.getJSONObject(strKey).getString("cardColor");
			paramsKey.detailColor = json.getJSONObject(strKey).getString("detailColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramsKey;
	}

    /*
	 * 编辑后返回一张卡片
	 */
	public UserCard AfterEditUserCard(String reply) {
		// Parses the card returned after an edit. It reads the same keys into the same fields as
		// getCard and has the same null and partial-fill results, but it is an instance method.
		UserCard card = null;
		if (null == reply || reply.equals("")) {

		} else {
			JSONObject json;
			try {
				json = new JSONObject(reply);
				int returncode = json.getInt("return_code");
				if (returncode == 0) {
					json = json.getJSONObject("data");
					card = new UserCard();
					card.idProgram = json.getInt("idProgram");
					card.userId = json.getInt("userId");
					card.clubId = json.getInt("clubId");
					card.memberno = json.getString("memberno");
					card.cardno = json.getString("cardno");
					card.fullname = json.getString("fullname");
					card.promotionPushFlag = json
							.getInt("promotionPushFlag");
					card.balancePushFlag = json
							.getInt("balancePushFlag");
					card.expirePushFlag = json.getInt("expirePushFlag");
					card.dateUpdated = json.getLong("dateUpdated");
					card.displayOrder = json.getInt("displayOrder");
					card.autoRefreshFlag = json
							.getInt("autoRefreshFlag");
					card.companyName = json.getString("companyName");
					card.clubDisplayname = json
							.getString("clubDisplayname");
					card.clubType = json.getInt("clubType");
					card.supportWebsite = json
							.getString("supportWebsite");
					card.supportEmail = json.getString("supportEmail");
					card.supportPhones = json
							.getString("supportPhones");
					card.sysIconUrl = json.getString("sysIconUrl");
					card.sysParamsKey = json.getString("sysParamsKey");
					card.sysPreserve = json.getString("sysPreserve");
					card.balanceGoExpire = json
							.getString("balanceGoExpire");
					card.balanceGoExpireDate = json
							.getString("balanceGoExpireDate");
					card.clubLevelDisplayName = json
							.getString("clubLevelDisplayName");
					card.nextClubLevelDisplayName = json
							.getString("nextClubLevelDisplayName");
					card.levelExpireDate = json
							.getString("levelExpireDate");
					card.balanceTracks = json
							.getString("balanceTracks");
					card.qualifyingCriterias = json
							.getString("qualifyingCriterias");
					card.nextLevelCriterias = json
							.getString("nextLevelCriterias");
					card.levelCycleEnd = json.getString("levelCycleEnd");
					card.lastJobStatus = json
							.getString("lastJobStatus");
					card.balance = json.getString("balance");
					card.statusReason = json.getString("statusReason");
					card.sysIconUrl3x = json.getString("sysIconUrl3x");
					card.detailList = json.getString("detailList");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return card;
	}
	
	/**
	 * Builds the comment list from data. It returns an empty list for null, "" or a non-zero code,
	 * and the comments parsed so far when an element is malformed. Each element supplies five keys
	 * that map directly onto Comment fields.
	 */
	public static List<Comment> getComments(String comment) {
        List<Comment> mList = new ArrayList<Comment>();
        if (comment == null || comment.equals("")) {

        } else {
            JSONObject jComment;
            try {
                jComment = new JSONObject(comment);
                if (jComment.getInt("return_code") == 0) {
                    JSONArray array = jComment.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Comment com = new Comment();
                        JSONObject itemComment = array.getJSONObject(i);
                        com.commentDate = itemComment
                                .getLong("commentDate");
                        com.promotionId = itemComment
                                .getInt("promotionId");
                        com.userId = itemComment.getInt("userId");
                        com.comment = itemComment.getString("comment");
                        com.userNickname = itemComment
                                .getString("userNickname");
                        mList.add(com);
                    }
                    return mList;
                } else {
                    return mList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return mList;
            }
        }
        return mList;
    }

	/*
	 * 酒店部分
	 */
	public static List<RedeemHotel> getRedeemHotels(String redeemhotel) {
		// Keeps only idClub and clubDisplayname from each data element and ignores its other keys.
		// It returns an empty list for null, "" or a non-zero code, and the hotels parsed before a
		// malformed element.
		List<RedeemHotel> mList = new ArrayList<RedeemHotel>();
		if (null == redeemhotel || redeemhotel.equals("")) {

		} else {
			JSONObject jRedeemHotel;
			try {
				jRedeemHotel = new JSONObject(redeemhotel);
				if (jRedeemHotel.getInt("return_code") == 0) {
					JSONArray array = jRedeemHotel.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						RedeemHotel h = new RedeemHotel();
						JSONObject itemRedeemHotel = array.getJSONObject(i);
						h.idClub = itemRedeemHotel.getInt("idClub");
						h.clubDisplayname = itemRedeemHotel
								.getString("clubDisplayname");
						mList.add(h);
					}
					return mList;
				} else {
					return mList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}
}
