// Part of the stand-in for the app's vendor backend (stubs/server): every call the app makes,
// each answered from the request and the state in Store. Replies are the
// envelope the app's parsers read: return_code 0 with data, or -1 with result, error and error_code.

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
	static final class Req {
		String method, path, token;
		String[] seg;
		Map<String, String> p = new HashMap<>();

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}
	}

	static final class Res {
		byte[] body;
		String type = "application/json;charset=utf-8";
		final Map<String, String> headers = new LinkedHashMap<>();

		Res(byte[] body, String type) {
			this.body = body;
			if (type != null) this.type = type;
		}
	}

	/** A reply that ends the call early; always sent as the -1 envelope. */
	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message, null, false, false);
			this.code = code;
		}
	}

	// error codes the app acts on, then the ones this stand-in adds for the rest
	static final String TAKEN = "20001", BAD_CODE = "20002", NO_CODE = "20003", NO_ACCOUNT = "20004",
			WRONG_OLD_PASSWORD = "20007", BAD_NAME = "20010", CARD_EXISTS = "20017";
	static final String BAD_PARAM = "20000", WRONG_PASSWORD = "20006", INACTIVE = "20009", BAD_TOKEN = "20011",
			BAD_CARD_LOGIN = "20015", BAD_CAPTCHA = "20016", NO_SUCH_CALL = "40400";

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final int PAGE = 10;

	private final Store st;
	private final Path sms;
	private final SecureRandom random = new SecureRandom();

	Api(Store store, Path sms) {
		this.st = store;
		this.sms = sms;
	}

	Res handle(Req r) {
		try {
			synchronized (st) {
				Object data = route(r);
				if (data instanceof Res) return (Res) data;
				return json(Json.obj("return_code", 0, "result", "success", "data", data));
			}
		} catch (Fail f) {
			return fail(f.code, f.getMessage(), null);
		}
	}

	static Res fail(String code, String message, Map<String, Object> errorData) {
		Map<String, Object> m = Json.obj("return_code", -1, "result", "failure", "error", message, "error_code", code);
		if (errorData != null) m.put("error_data", errorData);
		return json(m);
	}

	private static Res json(Object o) {
		return new Res(Json.write(o).getBytes(StandardCharsets.UTF_8), null);
	}

	private Object route(Req r) {
		String[] s = r.seg;
		String m = r.method;
		// the calls made before a login carry no token of the user they name
		if (is(s, "login")) return login(r);
		if (is(s, "user", "thirdpart", "login")) return thirdPartyLogin(r);
		if (is(s, "user", "create")) return create(r);
		if (is(s, "user", "get_code")) return forgotPassword(r);
		if (is(s, "user", "*", "activate")) return activate(user(s[1]), r);
		if (is(s, "user", "*", "get_code")) return sendCode(user(s[1]), false);
		if (is(s, "user", "*", "reset_password")) return resetPassword(user(s[1]), r);

		// a call that names a user and carries a token must carry that user's token
		String named = r.p("userId");
		if (s.length > 1 && s[0].equals("user")) named = s[1];
		if (is(s, "message", "unread", "*") || is(s, "promotion", "pushInfo", "*")) named = s[2];
		if (is(s, "promotion", "club", "*", "user", "*")) named = s[4];
		if (!r.token.isEmpty() && isNumber(named)) {
			Integer owner = st.tokens.get(r.token);
			if (owner == null || owner != Integer.parseInt(named)) throw new Fail(BAD_TOKEN, "X-Token does not belong to user " + named);
		}

		if (is(s, "user", "thirdpart", "promotion")) return tipOff(r);
		if (is(s, "user", "*")) return userInfo(user(s[1]));
		if (is(s, "user", "*", "set_nickname")) return setNickname(user(s[1]), r);
		if (is(s, "user", "*", "change_password")) return changePassword(user(s[1]), r);
		if (is(s, "user", "*", "program")) return m.equals("POST") ? bind(user(s[1]), r) : programs(user(s[1]));
		if (is(s, "user", "*", "program", "*")) {
			Store.Program p = program(user(s[1]), s[3]);
			return m.equals("PUT") ? edit(p, r) : readProgram(p, r);
		}
		if (is(s, "user", "*", "program", "*", "cancel_binding")) return unbind(program(user(s[1]), s[3]));
		if (is(s, "user", "*", "favourite")) return favourite(user(s[1]), promo(r.p("promotionId")), true);
		if (is(s, "user", "*", "favourite", "*")) return favourite(user(s[1]), promo(s[3]), false);

		if (is(s, "club")) return clubs(tokenUser(r));
		if (is(s, "club", "redeem")) return redeemHotels();
		if (is(s, "params")) return params();
		if (is(s, "club", "updateSort")) return updateSort(r);
		if (is(s, "club", "*", "instruction")) return instructions(club(s[1]));
		if (is(s, "club", "verificationcode", "*")) return captcha(club(s[2]));

		if (is(s, "promotion")) return promotions(r);
		if (is(s, "promotion", "pushInfo", "*")) return pushPromotion(user(s[2]));
		if (is(s, "promotion", "club", "*", "user", "*")) return clubPromotions(club(s[2]), user(s[4]));
		if (is(s, "promotion", "*")) return Json.obj("main_promotion", promoJson(promo(s[1]), optionalUser(r)));
		if (is(s, "promotion", "*", "like")) return like(promo(s[1]), needTokenUser(r), !m.equals("DELETE"));
		if (is(s, "promotion", "*", "comment")) return m.equals("POST") ? comment(promo(s[1]), needTokenUser(r), r) : comments(promo(s[1]));
		if (is(s, "promotion", "*", "shareto", "*")) return share(promo(s[1]), s[3]);

		if (is(s, "message", "unread", "*")) return unread(user(s[2]), r);
		if (is(s, "message", "list")) return messages(r);
		if (is(s, "message", "record")) return markRead(r);

		if (is(s, "redeem", "airport", "hot")) return airports(null);
		if (is(s, "redeem", "airport")) return airports(r.p("s"));
		if (is(s, "redeem", "search")) return awardSearch(r);
		if (is(s, "redeem", "*", "result")) return hotelSearch(club(s[1]), r);

		if (is(s, "version")) return version();
		throw new Fail(NO_SUCH_CALL, "no such call: " + m + " " + r.path);
	}

	// ---------------------------------------------------------------- accounts

	private Res login(Req r) {
		Store.User u = st.userByName(r.p("j_username"));
		if (u == null || u.password == null) throw new Fail(NO_ACCOUNT, "account does not exist");
		if (!u.password.equals(r.p("j_password"))) throw new Fail(WRONG_PASSWORD, "wrong password");
		if (!u.active) throw new Fail(INACTIVE, "account is not activated");
		return loggedIn(u);
	}

	/** Body keys as LoginActivity sends them: platform (SinaWeibo, QQ), uid (the user's id there), nickname. */
	private Res thirdPartyLogin(Req r) {
		String platform = r.p("platform"), uid = r.p("uid");
		String identity = platform + ":" + uid;
		Store.User u = null;
		for (Store.User x : st.users.values()) {
			if (identity.equals(x.identity)) u = x;
		}
		if (u == null) {
			u = newUser(platform + "_" + uid, 3);
			u.identity = identity;
			if (!r.p("nickname").isEmpty()) u.nickname = r.p("nickname");
			u.active = true;
			welcome(u);
		}
		return loggedIn(u);
	}

	private Res loggedIn(Store.User u) {
		String token = hex(16);
		st.tokens.put(token, u.id);
		Res res = json(Json.obj("return_code", 0, "result", "success", "data", Json.obj("userId", u.id)));
		res.headers.put("X-Token", token);
		return res;
	}

	private Object create(Req r) {
		String name = r.p("username");
		boolean phone = PHONE.matcher(name).matches();
		if (!phone && !EMAIL.matcher(name).matches()) throw new Fail(BAD_NAME, "invalid username format");
		Store.User u = st.userByName(name);
		if (u != null && u.active) throw new Fail(TAKEN, "username already exists");
		if (u == null) u = newUser(name, phone ? 1 : 2);
		u.password = r.p("password");
		u.updated = System.currentTimeMillis();
		return sendCode(u, false);
	}

	private Store.User newUser(String name, int type) {
		Store.User u = new Store.User();
		u.id = st.nextUser++;
		u.accountType = type;
		u.username = name;
		u.nickname = name;
		u.salt = hex(8);
		u.added = u.updated = System.currentTimeMillis();
		st.users.put(u.id, u);
		return u;
	}

	/**
	 * Makes and "sends" a new code: one line, recipient and code, appended to sms.txt. An e-mail
	 * account still to be activated gets 123456, the code RegisterActivity sends for e-mail sign-ups.
	 */
	private Object sendCode(Store.User u, boolean forReset) {
		u.code = u.accountType == 2 && !u.active && !forReset ? "123456" : String.format("%06d", random.nextInt(1000000));
		try {
			Files.write(sms, (u.username + " " + u.code + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Json.obj("userId", u.id);
	}

	private Object forgotPassword(Req r) {
		Store.User u = st.userByName(r.p("username"));
		if (u == null) throw new Fail(NO_ACCOUNT, "account does not exist");
		return sendCode(u, true);
	}

	private void checkCode(Store.User u, String code) {
		if (u.code == null) throw new Fail(NO_CODE, "no code was sent, or it was used");
		if (!u.code.equals(code)) throw new Fail(BAD_CODE, "invalid code");
		u.code = null;
		u.updated = System.currentTimeMillis();
	}

	private Object activate(Store.User u, Req r) {
		checkCode(u, r.p("code"));
		u.active = true;
		welcome(u);
		return "activated";
	}

	private void welcome(Store.User u) {
		st.message(u, 4, "欢迎使用", "", 0, "", "欢迎加入！添加您的会员卡，即可随时查看积分、里程与最新优惠。");
	}

	private Object resetPassword(Store.User u, Req r) {
		checkCode(u, r.p("verificationToken"));
		u.password = r.p("newPassword");
		return "password reset";
	}

	private Object userInfo(Store.User u) {
		return Json.obj("idUser", u.id, "accountType", u.accountType, "username", u.username, "nickname", u.nickname,
				"salt", u.salt, "status", 0, "dateAdded", u.added, "dateUpdated", u.updated);
	}

	private Object setNickname(Store.User u, Req r) {
		if (r.p("nickname").isEmpty()) throw new Fail(BAD_PARAM, "nickname is required");
		u.nickname = r.p("nickname");
		u.updated = System.currentTimeMillis();
		return u.nickname;
	}

	private Object changePassword(Store.User u, Req r) {
		if (!r.p("oldPassword").equals(u.password)) throw new Fail(WRONG_OLD_PASSWORD, "wrong original password");
		u.password = r.p("newPassword");
		u.updated = System.currentTimeMillis();
		return "password changed";
	}

	// ---------------------------------------------------------------- clubs and cards

	private Object clubs(Store.User u) {
		List<Object> list = new ArrayList<>();
		for (Store.Club c : st.clubs.values()) {
			list.add(Json.obj("idClub", c.id, "companyName", c.company, "clubName", c.name, "clubType", c.type,
					"clubDisplayname", c.display, "displayOrder", c.order, "website", website(c), "phone", c.phone,
					"sysParamsKey", c.key, "sysParamsCardColor", c.cardColor, "sysParamsDetailColor", c.detailColor,
					"sysIconUrl", c.icon(), "sysPreserve", c.preserve, "verifactionCodeStatus", c.captcha, "status", c.status,
					"userId", u == null ? null : String.valueOf(u.id), "isBound", u != null && bound(u, c.id)));
		}
		return list;
	}

	private static String website(Store.Club c) {
		return Store.PAGES + "club/" + c.id;
	}

	private Object redeemHotels() {
		List<Object> list = new ArrayList<>();
		for (Store.Club c : st.clubs.values()) {
			if (c.redeem) list.add(Json.obj("idClub", c.id, "clubDisplayname", c.display));
		}
		return list;
	}

	/** Each club's card and detail colours under its params key, as the card list and detail read them. */
	private Object params() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Store.Club c : st.clubs.values()) m.put(c.key, Json.obj("cardColor", c.cardColor, "detailColor", c.detailColor));
		return m;
	}

	private Object instructions(Store.Club c) {
		List<Store.Instruction> own = new ArrayList<>();
		for (Store.Instruction n : st.instructions) {
			if (n.clubId == c.id) own.add(n);
		}
		own.sort(Comparator.comparingInt(n -> n.sortFlag));
		List<Object> list = new ArrayList<>();
		for (Store.Instruction n : own) {
			list.add(Json.obj("idInstruction", n.id, "clubId", n.clubId, "pageId", n.pageId, "title", n.title,
					"contents", Store.PAGES + "instruction/" + n.id, "status", 1, "sortFlag", n.sortFlag,
					"specialFlag", n.specialFlag, "dateUpdated", st.loaded, "lastEditor", "admin"));
		}
		return list;
	}

	/**
	 * A new random code drawn into a PNG; cookies names it for the bind, edit or refresh that follows.
	 * Each code is also appended to captcha.txt beside sms.txt (cookies and code), for tests to read.
	 */
	private Object captcha(Store.Club c) {
		String code = String.format("%04d", random.nextInt(10000));
		String cookies = hex(12);
		st.captchas.put(cookies, code);
		try {
			Files.write(sms.resolveSibling("captcha.txt"), (cookies + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Json.obj("bytes", Base64.getEncoder().encodeToString(Media.captcha(code)), "cookies", cookies);
	}

	/** ids: the user's cards in their new order, as the sort screen sends them (no userId: the token's user). */
	private Object updateSort(Req r) {
		Store.User u = needTokenUser(r);
		String[] ids = r.p("ids").split(",");
		for (int k = 0; k < ids.length; k++) program(u, ids[k]).order = k + 1;
		return "sorted";
	}

	private List<Store.Program> own(Store.User u) {
		List<Store.Program> list = new ArrayList<>();
		for (Store.Program p : st.programs.values()) {
			if (p.userId == u.id) list.add(p);
		}
		list.sort(Comparator.comparingInt(p -> p.order));
		return list;
	}

	private Object programs(Store.User u) {
		List<Object> list = new ArrayList<>();
		for (Store.Program p : own(u)) list.add(programJson(p));
		return list;
	}

	private Object bind(Store.User u, Req r) {
		Store.Club c = club(r.p("clubId"));
		String memberno = r.p("memberno");
		if (memberno.isEmpty()) throw new Fail(BAD_PARAM, "memberno is required");
		Store.Program p = null;
		for (Store.Program o : own(u)) {
			if (o.clubId == c.id && o.memberno.equals(memberno)) p = o;
		}
		// a card kept after a failed bind is bound again in place; a bound one can't be added twice
		if (p != null && !p.failed) return fail(CARD_EXISTS, "card already exists", Json.obj("programId", p.id));
		if (p == null) {
			p = new Store.Program();
			p.id = st.nextProgram++;
			p.userId = u.id;
			p.clubId = c.id;
			p.memberno = memberno;
			p.order = 1;
			for (Store.Program o : own(u)) p.order = Math.max(p.order, o.order + 1);
			st.programs.put(p.id, p);
		}
		p.password = r.p("password");
		p.promotionPush = flag(r, "promotionPushFlag");
		p.balancePush = flag(r, "balancePushFlag");
		p.expirePush = flag(r, "expirePushFlag");
		p.autoRefresh = flag(r, "autoRefreshFlag");
		p.updated = System.currentTimeMillis();
		promotionMessages(u, c);
		if (!(c.dummy() && c.captcha == 0)) {
			String reason = cardLogin(p, c, r);
			if (reason != null) {
				return fail(reason.startsWith("验证码") ? BAD_CAPTCHA : BAD_CARD_LOGIN, reason, Json.obj("programId", p.id));
			}
		}
		return programJson(p);
	}

	private static int flag(Req r, String k) {
		String v = r.p(k);
		return v.isEmpty() ? 1 : Integer.parseInt(v);
	}

	/**
	 * Logs in to the loyalty programme with the card's member number and password (and the captcha
	 * where the club has one) and reads the account. Returns null, or why it failed; a failure
	 * stays on the card (lastJobStatus 99, statusReason).
	 */
	private String cardLogin(Store.Program p, Store.Club c, Req r) {
		String reason = null;
		Store.Account a = st.account(c.id, p.memberno);
		if (c.captcha == 1 && !r.p("verificationCode").equals(st.captchas.get(r.p("cookies")))) {
			reason = "验证码错误";
		} else if (a == null || !a.password.equals(p.password)) {
			reason = "会员号或密码错误";
		}
		p.updated = System.currentTimeMillis();
		p.failed = reason != null;
		p.statusReason = reason;
		if (reason == null) {
			p.account = a;
			String balance = String.valueOf(a.balance());
			st.message(st.users.get(p.userId), 1, c.display + c.unit() + "更新", String.valueOf(p.id), c.id, balance,
					"您的" + c.display + "账户（" + p.memberno + "）当前余额 " + balance + " " + c.unit() + "。");
		}
		return reason;
	}

	private Object readProgram(Store.Program p, Req r) {
		if (r.p("refresh").equals("true")) {
			Store.Club c = st.clubs.get(p.clubId);
			if (c.dummy() && c.captcha == 0) p.updated = System.currentTimeMillis();
			else cardLogin(p, c, r);
		}
		return programJson(p);
	}

	private Object edit(Store.Program p, Req r) {
		Store.Club c = st.clubs.get(p.clubId);
		if (c.captcha == 1 && !r.p("verificationCode").equals(st.captchas.get(r.p("cookies")))) throw new Fail(BAD_CAPTCHA, "验证码错误");
		String memberno = r.p("memberno").isEmpty() ? p.memberno : r.p("memberno");
		for (Store.Program o : st.programs.values()) {
			if (o != p && o.userId == p.userId && o.clubId == p.clubId && o.memberno.equals(memberno)) throw new Fail(CARD_EXISTS, "card already exists");
		}
		if (!memberno.equals(p.memberno)) p.account = null;
		p.memberno = memberno;
		if (!r.p("password").isEmpty()) p.password = r.p("password");
		if (!r.p("autoRefreshFlag").isEmpty()) p.autoRefresh = Integer.parseInt(r.p("autoRefreshFlag"));
		p.updated = System.currentTimeMillis();
		return programJson(p);
	}

	private Object unbind(Store.Program p) {
		st.programs.remove(p.id);
		return "unbound";
	}

	private Map<String, Object> programJson(Store.Program p) {
		Store.Club c = st.clubs.get(p.clubId);
		Store.Account a = p.account;
		boolean levels = a != null && !a.level.isEmpty();
		Object balance = null, tracks = null, qualifying = null, next = null, details = null;
		if (a != null) {
			balance = Json.obj("amount", String.valueOf(a.balance()), "unit", c.unit());
			List<Object> d = new ArrayList<>();
			for (int k = a.history.size() - 1; k >= 0; k--) {
				String[] h = a.history.get(k);
				d.add(Json.obj("dateDetail", h[0], "descriptionDetail", h[1], "pointsDetail", h[2].startsWith("-") ? h[2] : "+" + h[2]));
			}
			details = d;
		}
		if (levels) {
			tracks = List.of(Json.obj("amount", a.trackAmount, "unit", a.trackUnit, "type", a.trackType));
			Object target = List.of(Json.obj("amount", a.target, "unit", a.trackUnit, "type", a.trackType));
			if (a.nextLevel.isEmpty()) qualifying = target;
			else next = target;
		}
		List<Object> phones = List.of(Json.obj("type", "ZH", "number", c.phone), Json.obj("type", "EN", "number", c.phoneEn));
		Map<String, Object> m = Json.obj("idProgram", p.id, "userId", p.userId, "clubId", p.clubId, "memberno", p.memberno,
				"cardno", a == null ? null : a.memberno, "fullname", a == null ? null : a.fullname,
				"promotionPushFlag", p.promotionPush, "balancePushFlag", p.balancePush, "expirePushFlag", p.expirePush,
				"dateUpdated", p.updated, "displayOrder", p.order, "autoRefreshFlag", p.autoRefresh,
				"companyName", c.company, "clubDisplayname", c.display, "clubType", c.type, "supportWebsite", website(c),
				"supportEmail", c.email, "supportPhones", phones, "sysIconUrl", c.icon(), "sysParamsKey", c.key,
				"sysPreserve", c.preserve);
		m.put("balanceGoExpire", a == null ? null : a.expiring);
		m.put("balanceGoExpireDate", a == null || a.expireDate.isEmpty() ? null : a.expireDate);
		m.put("clubLevelDisplayName", levels ? a.level : null);
		m.put("nextClubLevelDisplayName", levels && !a.nextLevel.isEmpty() ? a.nextLevel : null);
		m.put("levelExpireDate", levels ? a.levelExpire : null);
		m.put("balanceTracks", tracks);
		m.put("qualifyingCriterias", qualifying);
		m.put("nextLevelCriterias", next);
		m.put("levelCycleEnd", levels ? a.cycleEnd : null);
		m.put("lastJobStatus", p.failed ? "99" : "0");
		m.put("balance", balance);
		m.put("statusReason", p.statusReason);
		m.put("sysIconUrl3x", Store.ICONS + c.key + "-240x240.png");
		m.put("detailList", details);
		return m;
	}

	// ---------------------------------------------------------------- promotions

	private Map<String, Object> promoJson(Store.Promo p, Store.User u) {
		Store.Club c = st.clubs.get(p.clubId);
		Map<String, Object> m = Json.obj("idPromotion", p.id, "clubId", p.clubId, "basePromotionId", "",
				"relatedPromotionIds", "", "pageId", 1, "title", p.title, "contents", Store.PAGES + "promotion/" + p.id,
				"url", Store.PAGES + "promotion/" + p.id + "/join", "status", 1, "startDate", p.start, "endDate", p.end,
				"expire", System.currentTimeMillis() > p.end ? "1" : "0", "sortFlag", p.sortFlag, "specialFlag", 0,
				"dateUpdated", p.start, "lastEditor", "admin", "pushStatus", p.push ? "1" : "0");
		m.put("isBound", u != null && bound(u, p.clubId));
		m.put("isFavorite", u != null && u.favourites.contains(p.id));
		m.put("isLiked", u != null && p.likes.contains(u.id));
		m.put("likedNumber", p.likes.size());
		m.put("commentNumber", p.comments.size());
		m.put("clubType", c.type);
		m.put("clubDisplayname", c.display);
		m.put("sysIconUrl", c.icon());
		m.put("clientCol", c.cardColor);
		m.put("recommend", p.recommend);
		m.put("important", p.sortFlag == 1);
		m.put("imageUrl", Store.IMAGES + "promotion-" + p.id + "-600x400.png");
		return m;
	}

	private Object promotions(Req r) {
		long low = LocalDate.parse(r.p("endDateLow")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Store.User u = optionalUser(r);
		List<Object> list = new ArrayList<>();
		for (Store.Promo p : st.promos.values()) {
			if (p.end >= low) list.add(promoJson(p, u));
		}
		return list;
	}

	private List<Store.Promo> current(int clubId) {
		long now = System.currentTimeMillis();
		List<Store.Promo> list = new ArrayList<>();
		for (Store.Promo p : st.promos.values()) {
			if (p.clubId == clubId && p.end >= now) list.add(p);
		}
		list.sort(Comparator.comparingInt((Store.Promo p) -> -p.sortFlag).thenComparingLong(p -> p.start));
		return list;
	}

	/** The pushed promotion, once per user; after that (or with none running) an empty object. */
	private Object pushPromotion(Store.User u) {
		for (Store.Promo p : st.promos.values()) {
			if (p.push && p.end >= System.currentTimeMillis() && u.pushShown.add(p.id)) return promoJson(p, u);
		}
		return Json.obj();
	}

	private Object clubPromotions(Store.Club c, Store.User u) {
		List<Object> list = new ArrayList<>();
		for (Store.Promo p : current(c.id)) list.add(promoJson(p, u));
		return list;
	}

	private Object like(Store.Promo p, Store.User u, boolean on) {
		if (on) p.likes.add(u.id);
		else p.likes.remove(u.id);
		return p.likes.size();
	}

	private Object comments(Store.Promo p) {
		List<Object> list = new ArrayList<>();
		for (int k = p.comments.size() - 1; k >= 0; k--) {
			Store.Comment c = p.comments.get(k);
			list.add(Json.obj("commentDate", c.date, "promotionId", c.promotionId, "userId", c.userId, "comment", c.text,
					"userNickname", c.nickname));
		}
		return list;
	}

	private Object comment(Store.Promo p, Store.User u, Req r) {
		if (r.p("comment").isEmpty()) throw new Fail(BAD_PARAM, "comment is required");
		Store.Comment c = new Store.Comment();
		c.promotionId = p.id;
		c.userId = u.id;
		c.date = System.currentTimeMillis();
		c.text = r.p("comment");
		c.nickname = u.nickname;
		p.comments.add(c);
		return p.comments.size();
	}

	private Object share(Store.Promo p, String platform) {
		return p.shares.merge(platform, 1, Integer::sum);
	}

	private Object favourite(Store.User u, Store.Promo p, boolean add) {
		if (add) u.favourites.add(p.id);
		else u.favourites.remove(p.id);
		return add ? "added" : "removed";
	}

	private Object tipOff(Req r) {
		club(r.p("clubid"));
		if (r.p("title").isEmpty() || r.p("url").isEmpty()) throw new Fail(BAD_PARAM, "title and url are required");
		Store.User u = tokenUser(r);
		Map<String, String> t = new LinkedHashMap<>();
		t.put("userId", u == null ? "" : String.valueOf(u.id));
		for (String k : new String[] { "clubid", "title", "url", "editorValue" }) t.put(k, r.p(k));
		st.tipOffs.add(t);
		return "received";
	}

	// ---------------------------------------------------------------- messages

	/** One promotion message for each current promotion of a club the user has a card of. */
	private void promotionMessages(Store.User u, Store.Club c) {
		for (Store.Promo p : current(c.id)) {
			boolean sent = false;
			for (Store.Message m : st.messages) {
				sent |= m.userId == u.id && m.type == 3 && m.objectId.equals(String.valueOf(p.id));
			}
			if (!sent) st.message(u, 3, p.title, String.valueOf(p.id), c.id, "", c.display + "：" + p.text);
		}
	}

	private static Set<Integer> types(Req r) {
		Set<Integer> t = new HashSet<>();
		String[] flags = { "scoreChange", "scoreExpire", "newPromotion", "system" };
		for (int k = 0; k < flags.length; k++) {
			if (!r.p(flags[k]).equals("false")) t.add(k + 1);
		}
		return t;
	}

	private List<Store.Message> shown(Store.User u, Req r) {
		Set<Integer> t = types(r);
		List<Store.Message> list = new ArrayList<>();
		for (Store.Message m : st.messages) {
			if (m.userId == u.id && t.contains(m.type)) list.add(m);
		}
		list.sort(Comparator.comparingLong((Store.Message m) -> -m.created));
		return list;
	}

	private Object unread(Store.User u, Req r) {
		int n = 0;
		for (Store.Message m : shown(u, r)) {
			if (!m.read) n++;
		}
		return Json.obj("count", n);
	}

	private Object messages(Req r) {
		List<Store.Message> all = shown(user(r.p("userId")), r);
		int page = Integer.parseInt(r.p("page"));
		List<Object> list = new ArrayList<>();
		for (int k = (page - 1) * PAGE; k < Math.min(all.size(), page * PAGE); k++) {
			Store.Message m = all.get(k);
			list.add(Json.obj("idUserMessage", m.id, "type", m.type, "createDate", m.created, "updateDate", m.created,
					"content", m.content, "objectId", m.objectId, "clubId", m.clubId, "count", m.count, "read", m.read,
					"detail", m.detail, "status", 0));
		}
		return Json.obj("isNextPage", all.size() > page * PAGE, "list", list);
	}

	private Object markRead(Req r) {
		Store.User u = user(r.p("userId"));
		for (Store.Message m : st.messages) {
			if (m.userId == u.id && String.valueOf(m.id).equals(r.p("userMessageId"))) {
				m.read = true;
				return "read";
			}
		}
		throw new Fail(BAD_PARAM, "no such message");
	}

	// ---------------------------------------------------------------- redeem and version

	/** Airports in the app's "CODE,name|English,abbr|country@..." form: the hot list, or those matching query. */
	private Object airports(String query) {
		StringBuilder b = new StringBuilder();
		for (Store.Airport a : st.airports) {
			boolean match = query == null ? a.hot
					: (a.code + "\n" + a.name + "\n" + a.english + "\n" + a.abbr).toLowerCase().contains(query.toLowerCase());
			if (match) b.append(b.length() == 0 ? "" : "@").append(a.entry());
		}
		return b.toString();
	}

	private Store.Airport airport(String code) {
		for (Store.Airport a : st.airports) {
			if (a.code.equalsIgnoreCase(code)) return a;
		}
		throw new Fail(BAD_PARAM, "no such airport: " + code);
	}

	private Object awardSearch(Req r) {
		Store.Airport from = airport(r.p("departure")), to = airport(r.p("arrival"));
		double f1 = Math.toRadians(from.lat), f2 = Math.toRadians(to.lat);
		double h = Math.pow(Math.sin((f2 - f1) / 2), 2)
				+ Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(to.lon - from.lon) / 2), 2);
		int km = (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
		int type = Integer.parseInt(r.p("type"));
		Store.User u = optionalUser(r);
		// for each club, kind and class, the band that covers the distance
		Map<String, Store.Award> best = new LinkedHashMap<>();
		for (Store.Award a : st.awards) {
			if (a.type != type || a.maxKm < km) continue;
			best.merge(a.clubId + "|" + a.kind + "|" + a.seatClass, a, (x, y) -> x.maxKm <= y.maxKm ? x : y);
		}
		List<Object> upgrade = new ArrayList<>(), redeem = new ArrayList<>();
		for (Store.Award a : best.values()) {
			Store.Club c = st.clubs.get(a.clubId);
			Map<String, Object> m = Json.obj("clubId", c.id, "clubDisplayname", c.display, "sysIconUrl", c.icon(),
					"sysParamsKey", c.key, "isBound", u != null && bound(u, c.id));
			if (a.kind.equals("U")) {
				String[] cls = a.seatClass.split(">");
				m.put("originalClass", cls[0]);
				m.put("upgradeClass", cls[1]);
			} else {
				m.put("seatClass", a.seatClass);
			}
			m.put("onewayMiles", a.oneway);
			m.put("roundtripMiles", 2 * a.oneway);
			m.put("unit", c.unit());
			(a.kind.equals("U") ? upgrade : redeem).add(m);
		}
		return Json.obj("distance", km, "upgrade", upgrade, "redeem", redeem);
	}

	/** The URL of the result page (served by this stand-in at /page/hotel) for the query received. */
	private Object hotelSearch(Store.Club c, Req r) {
		StringBuilder b = new StringBuilder(Store.PAGES).append("hotel?club=").append(c.id);
		for (String k : new String[] { "destination", "arrivalDate", "departureDate" }) {
			b.append('&').append(k).append('=').append(URLEncoder.encode(r.p(k), StandardCharsets.UTF_8));
		}
		return b.toString();
	}

	private Object version() {
		Map<String, Object> android = new LinkedHashMap<>();
		for (String k : new String[] { "version", "last_update", "force_upgrade", "url" }) android.put(k, st.version.getProperty(k));
		return Json.obj("android", android);
	}

	// ---------------------------------------------------------------- pages served to the WebViews

	Res page(String path, Map<String, String> q) {
		Matcher m = Pattern.compile("/page/(promotion|instruction|club)/(\\d+)(/join)?").matcher(path);
		synchronized (st) {
			if (m.matches()) {
				int id = Integer.parseInt(m.group(2));
				if (m.group(1).equals("promotion") && st.promos.containsKey(id)) {
					Store.Promo p = st.promos.get(id);
					return html(m.group(3) == null ? p.title : "参与活动：" + p.title, p.text);
				}
				for (Store.Instruction n : st.instructions) {
					if (m.group(1).equals("instruction") && n.id == id) return html(n.title, n.text);
				}
				Store.Club c = st.clubs.get(id);
				if (m.group(1).equals("club") && c != null) return html(c.display, c.company + " · " + c.phone + " · " + c.email);
			}
			if (path.equals("/page/hotel")) {
				Store.Club c = club(q.get("club"));
				String in = q.get("arrivalDate"), out = q.get("departureDate");
				long nights = ChronoUnit.DAYS.between(LocalDate.parse(in, DMY), LocalDate.parse(out, DMY));
				return html(c.display + "积分兑换", "目的地：" + q.get("destination") + "<br>入住：" + in + "<br>离店：" + out
						+ "<br>共 " + nights + " 晚");
			}
		}
		return fail(NO_SUCH_CALL, "no such page: " + path, null);
	}

	private static Res html(String title, String text) {
		return new Res(Media.page(title, "<p>" + Media.esc(text).replace("&lt;br&gt;", "<br>") + "</p>"), "text/html;charset=utf-8");
	}

	// ---------------------------------------------------------------- look-ups

	private static boolean is(String[] seg, String... pattern) {
		if (seg.length != pattern.length) return false;
		for (int k = 0; k < seg.length; k++) {
			if (pattern[k].equals("*") ? seg[k].isEmpty() : !pattern[k].equals(seg[k])) return false;
		}
		return true;
	}

	private static boolean isNumber(String s) {
		return s.matches("\\d{1,9}");
	}

	private Store.User user(String id) {
		Store.User u = isNumber(id) ? st.users.get(Integer.parseInt(id)) : null;
		if (u == null) throw new Fail(NO_ACCOUNT, "account does not exist");
		return u;
	}

	/** The user named by the userId parameter, else by the token; null for none. */
	private Store.User optionalUser(Req r) {
		String id = r.p("userId");
		if (isNumber(id) && st.users.containsKey(Integer.parseInt(id))) return st.users.get(Integer.parseInt(id));
		return tokenUser(r);
	}

	private Store.User tokenUser(Req r) {
		Integer id = st.tokens.get(r.token);
		return id == null ? null : st.users.get(id);
	}

	private Store.User needTokenUser(Req r) {
		Store.User u = tokenUser(r);
		if (u == null) throw new Fail(BAD_TOKEN, "this call needs the X-Token of a logged-in user");
		return u;
	}

	private Store.Club club(String id) {
		Store.Club c = isNumber(id) ? st.clubs.get(Integer.parseInt(id)) : null;
		if (c == null) throw new Fail(BAD_PARAM, "no such club: " + id);
		return c;
	}

	private Store.Promo promo(String id) {
		Store.Promo p = isNumber(id) ? st.promos.get(Integer.parseInt(id)) : null;
		if (p == null) throw new Fail(BAD_PARAM, "no such promotion: " + id);
		return p;
	}

	private Store.Program program(Store.User u, String id) {
		Store.Program p = isNumber(id) ? st.programs.get(Integer.parseInt(id)) : null;
		if (p == null || p.userId != u.id) throw new Fail(BAD_PARAM, "no such card: " + id);
		return p;
	}

	private boolean bound(Store.User u, int clubId) {
		for (Store.Program p : st.programs.values()) {
			if (p.userId == u.id && p.clubId == clubId) return true;
		}
		return false;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}
}
