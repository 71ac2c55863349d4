/*
 * Collects key strings, club type codes, local storage path fragments and a few mutable static
 * fields for the logged-in session. USERID, TOKEN, MAP_COLOR and CARD_ID are not final, so any
 * code in the process can assign them, and they stay null until something does.
 */
package com.quaririx.ilepoints.constant;

import java.util.List;

/**
 * 用户常量
 * 
 */
public class UserContant {

	public static final String USERHOTELCARD = "userhotelcard";
	public static final String USERAIRLINECARD = "userairlinecard";
	public static final String ALLCLUBINFO = "allclubinfo";

	// 地理编码的颜色
	public static String MAP_COLOR = null;

	// 登录后用户id
	public static String USERID = null;
	// 用户token
	public static String TOKEN = null;
	// 当前用户的名称
	public static final String USER_NAEM = "user_name";

	// 出发和到达城市
	public static final String FROM_CITY = "from_city";
	public static final String FROM_CITY_ENGLISH = "from_city_english";
	public static final String FROM_CITY_CODE = "from_city_code";
	public static final String FROM_CITY_NAME = "from_city_name";
	public static final String TO_CITY = "to_city";
	public static final String TO_CITY_ENGLISH = "to_city_english";
	public static final String TO_CITY_CODE = "to_city_code";
	public static final String TO_CITY_NAME = "to_city_name";

	// 俱乐部类型
	public static final int CLUBTYPE_HOTEL = 1;
	/**
	 * The same numbers 1 and 2 appear as the category strings in ClubName's hotel and airline
	 * queries.
	 */
	public static final int CLUBTYPE_AIRLINE = 2;
	public static final String NUMBER_USER_ALLCARD = "user_all_card";
	public static final String USER_LOCK = "lock";
	public static final String SHAREDPREFERENCES_NAME = "my_pref";
	public static final String USER_ID = "user_id";
	public static final String X_TOKEN = "user_token";
	public static final String USER_HOME = "home";
	public static final String USER_HOME_LOCK = "home_lock";
	public static final String CLUB = "club_card";
	// 首次使用应用到引导页
	public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	public static final String THRIE_LOGING = "thridLogin";
	public static final String THRIE_NAME = "thridName";
	// 我的账号里面到推送信息
	public static final String SYSTEM = "system";
	public static final String SCORE_CHANGE = "scoreChange";
	public static final String SCORE_EXPIRE = "scoreExpire";
	// 提示短信重记未读信息数量
	public static final String MESSAGE_COUNT = "Message_Count";
	public static final String IS_USER_HAVE_CARD = "user_no_card";
	public static final String IS_USER_ADD_CARD = "user_add_card";
	public static final String ACTION_CARDNUMBER = "card_number";
	public static final String NEW_PROMATION = "newPromation";
	// 出行热门机场
	public final static String HOT_AIRPORT = "hot_airline";
	// 注册应用里面到广播过滤器 刷新促销活动数据
	public final static String REGISTER_ACTION_PROMOTIONDATACHANGED = "promotiondatachanged";
	public final static String USER_NICK = "nick_name";
	public final static String USER_INFO = "user_info";
	public final static String REDEEMHOTEL = "redeemhotel";
	// 本地存储路径
	public static final String JSONFILE = "/LePoints/JsonFile";
	public static final String LOGOICON = "/LePoints/LogoIcon";
	public static final String UPAPK = "/LePoints/";
	/**
	 * Null until assigned, so callers must check before iterating.
	 */
	public static List<String> CARD_ID = null;

}
