/*
 * Gathers the server addresses, request path fragments and numeric return codes used for HTTP
 * calls. Only USER is already joined to BASE_URL; the other paths are bare fragments, some with a
 * leading slash and some without, so how each is joined to an address depends on the caller.
 */
package com.quaririx.ilepoints.constant;

/**
 * 和http连接需要的网址，参数等
 * 
 */
public class HttpConstant {

	public static final int IS_TEST = 2;
	public static final String BASE_URL = "https://service.app-vendor.example/services/v1/";
	public static final String SSL_URL = "https://service.app-vendor.example/services/v1/";
	public static final String TEST_LOGIN_URL = "https://service.app-vendor.example/services/v1/";
	public static final String RELEASE_URL = "service.app-vendor.example";
	/**
	 * SERVER_URL is the bare host of RELEASE_URL, with no scheme or path, unlike BASE_URL.
	 */
	public static final String SERVER_URL = RELEASE_URL;
	/**
	 * Host, port and context path with no scheme, so it is not a full URL as it stands.
	 */
	public static final String DEBUG_URL = "10.10.50.100:8080/app-vendor";

	// 用户信息
	public static final String USER = BASE_URL + "user/";

	/**
	 * Ends with a slash, leaving room for a value appended directly after it.
	 */
	public static final String VERIFICATION_CODE = "club/verificationcode/";
	public static final String REGISTER = "user/create";
	public static final String COLLECT = "/favourite";
	public static final String REGISTER_FINISH = "/activate";
	public static final String FORGET = "user/get_code";

	// 忘记密码
	public static final String GETCODE = "/get_code";
	public static final String REST_PASSWORD = "/reset_password";
	
	// 第三方登录
	public static final String THRID_LOGIN = "user/thirdpart/login";

	// 消息
	/** 获取消息通知的记录 */
	public static final String MESSAGE_CENTRE = "message/list";
	/** 未读消息数量 */
	public static final String MESSAGE_COUNT = "message/unread/";
	/** 消息读取 */
	public static final String MESSAGE_CONSULT = "message/record";
	/** 获取推送信息 */
	public static final String PUSH_PROMTINO = "promotion/pushInfo/";

	// 版本更新
	/** 更新信息 */
	public static final String UP_DATA = "version";
	/** 下载最新版本 */
	public static final String DOMNLOAD_APK = "http://app.app-vendor.example/download/app_install.apk";

	// 返回状态
	/** 方法处理成功 */
	public static final int RETURN_SUCCESS = 0;
	/** 方法处理失败 */
	public static final int RETURN_FAILED = -1;

	// 分享
	public static final String SHARE = "promotion/";

	/**
	 * Has slashes on both ends, so it sits between two other segments when joined.
	 */
	public static final String SHARE_TO = "/shareto/";

	// 俱乐部默认logo

	public static final String BRID = "http://t.app-vendor.example/static/app/resources/icons/clubs/bird-logo-80x80.png";

}
