// Part of the stand-in for the app's vendor backend (stubs/server): its state, held in memory and
// loaded at start from the plain data files beside this source. Nothing is written back.

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Store {
	static final String ICONS = "http://cdn.example/static/app/resources/icons/clubs/";
	static final String PAGES = "http://service.example/page/";
	static final String IMAGES = "http://cdn.example/static/app/resources/images/";

	static final class Club {
		int id, type, order, captcha, status;
		boolean redeem;
		String company, name, display, key, cardColor, detailColor, preserve, phone, phoneEn, email;

		boolean dummy() {
			String[] p = preserve.split("_");
			return p.length == 2 && p[1].equals("dummy");
		}

		String icon() {
			return ICONS + key + "-80x80.png";
		}

		String unit() {
			return type == 1 ? "积分" : "里程";
		}
	}

	static final class Instruction {
		int id, clubId, pageId, sortFlag, specialFlag;
		String title, text;
	}

	static final class Promo {
		int id, clubId, sortFlag;
		boolean recommend, push;
		long start, end;
		String title, text;
		final Set<Integer> likes = new HashSet<>();
		final List<Comment> comments = new ArrayList<>();
		final Map<String, Integer> shares = new HashMap<>();
	}

	static final class Comment {
		int promotionId, userId;
		long date;
		String text, nickname;
	}

	static final class Airport {
		String code, name, english, abbr, country;
		double lat, lon;
		boolean hot;

		String entry() {
			return code + "," + name + "|" + english + "," + abbr + "|" + country;
		}
	}

	static final class Award {
		int clubId, type, maxKm, oneway;
		String kind, seatClass;
	}

	static final class Account {
		int clubId;
		String memberno, password, fullname, level, nextLevel, levelExpire, cycleEnd;
		String trackType, trackAmount, trackUnit, target, expiring, expireDate;
		final List<String[]> history = new ArrayList<>(); // date, description, points

		long balance() {
			long sum = 0;
			for (String[] h : history) sum += Long.parseLong(h[2]);
			return sum;
		}
	}

	static final class User {
		int id, accountType; // 1 phone, 2 e-mail, 3 third-party platform
		String username, password, nickname, salt, code, identity;
		boolean active;
		long added, updated;
		final Set<Integer> favourites = new HashSet<>();
		final Set<Integer> pushShown = new HashSet<>();
	}

	static final class Program {
		int id, userId, clubId, order, promotionPush, balancePush, expirePush, autoRefresh;
		String memberno, password, statusReason;
		boolean failed;
		long updated;
		Account account; // the account last read, null before a successful login
	}

	static final class Message {
		int id, userId, type; // 1 points changed, 2 points expiring, 3 promotion, 4 system
		long created;
		String content, objectId, clubId, count, detail;
		boolean read;
	}

	final Map<Integer, Club> clubs = new LinkedHashMap<>();
	final List<Instruction> instructions = new ArrayList<>();
	final Map<Integer, Promo> promos = new LinkedHashMap<>();
	final List<Airport> airports = new ArrayList<>();
	final List<Award> awards = new ArrayList<>();
	final List<Account> accounts = new ArrayList<>();
	final Properties version = new Properties();
	final long loaded = System.currentTimeMillis();

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<Integer, Program> programs = new LinkedHashMap<>();
	final List<Message> messages = new ArrayList<>();
	final Map<String, String> captchas = new HashMap<>(); // cookies -> code
	final List<Map<String, String>> tipOffs = new ArrayList<>();
	int nextUser = 1001, nextProgram = 5001, nextMessage = 1;
	private long lastStamp;

	Store(Path dir) throws IOException {
		for (Map<String, String> r : table(dir, "clubs.txt")) {
			Club c = new Club();
			c.id = num(r, "id");
			c.type = num(r, "type");
			c.company = r.get("companyName");
			c.name = r.get("clubName");
			c.display = r.get("displayName");
			c.order = num(r, "order");
			c.key = r.get("paramsKey");
			c.cardColor = r.get("cardColor");
			c.detailColor = r.get("detailColor");
			c.preserve = r.get("preserve");
			c.captcha = num(r, "captcha");
			c.status = num(r, "status");
			c.redeem = "1".equals(r.get("redeem"));
			c.phone = r.get("phone");
			c.phoneEn = r.get("phoneEN");
			c.email = r.get("email");
			clubs.put(c.id, c);
		}
		for (Map<String, String> r : table(dir, "instructions.txt")) {
			Instruction n = new Instruction();
			n.id = num(r, "id");
			n.clubId = num(r, "clubId");
			n.pageId = num(r, "pageId");
			n.title = r.get("title");
			n.sortFlag = num(r, "sortFlag");
			n.specialFlag = num(r, "specialFlag");
			n.text = r.get("text");
			instructions.add(n);
		}
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zone);
		for (Map<String, String> r : table(dir, "promotions.txt")) {
			Promo p = new Promo();
			p.id = num(r, "id");
			p.clubId = num(r, "clubId");
			p.title = r.get("title");
			p.start = today.plusDays(num(r, "startDay")).atStartOfDay(zone).toInstant().toEpochMilli();
			p.end = today.plusDays(num(r, "endDay") + 1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
			p.sortFlag = num(r, "sortFlag");
			p.recommend = "1".equals(r.get("recommend"));
			p.push = "1".equals(r.get("push"));
			p.text = r.get("text");
			promos.put(p.id, p);
		}
		for (Map<String, String> r : table(dir, "airports.txt")) {
			Airport a = new Airport();
			a.code = r.get("code");
			a.name = r.get("name");
			a.english = r.get("english");
			a.abbr = r.get("abbr");
			a.country = r.get("country");
			a.lat = Double.parseDouble(r.get("lat"));
			a.lon = Double.parseDouble(r.get("lon"));
			a.hot = "1".equals(r.get("hot"));
			airports.add(a);
		}
		for (Map<String, String> r : table(dir, "awards.txt")) {
			Award a = new Award();
			a.clubId = num(r, "clubId");
			a.kind = r.get("kind");
			a.type = num(r, "type");
			a.maxKm = num(r, "maxKm");
			a.seatClass = r.get("class");
			a.oneway = num(r, "oneway");
			awards.add(a);
		}
		for (Map<String, String> r : table(dir, "accounts.txt")) {
			Account a = new Account();
			a.clubId = num(r, "clubId");
			a.memberno = r.get("memberno");
			a.password = r.get("password");
			a.fullname = r.get("fullname");
			a.level = r.get("level");
			a.nextLevel = r.get("nextLevel");
			a.levelExpire = r.get("levelExpireDate");
			a.cycleEnd = r.get("levelCycleEnd");
			a.trackType = r.get("trackType");
			a.trackAmount = r.get("trackAmount");
			a.trackUnit = r.get("trackUnit");
			a.target = r.get("target");
			a.expiring = r.get("expiring");
			a.expireDate = r.get("expireDate");
			accounts.add(a);
		}
		for (Map<String, String> r : table(dir, "history.txt")) {
			Account a = account(num(r, "clubId"), r.get("memberno"));
			a.history.add(new String[] { r.get("date"), r.get("description"), r.get("points") });
		}
		try (Reader in = Files.newBufferedReader(dir.resolve("version.properties"), StandardCharsets.UTF_8)) {
			version.load(in);
		}
	}

	Account account(int clubId, String memberno) {
		for (Account a : accounts) {
			if (a.clubId == clubId && a.memberno.equals(memberno)) return a;
		}
		return null;
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (name.equals(u.username)) return u;
		}
		return null;
	}

	/** A strictly increasing clock, so that two messages never share a createDate. */
	long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	Message message(User u, int type, String content, String objectId, int clubId, String count, String detail) {
		Message m = new Message();
		m.id = nextMessage++;
		m.userId = u.id;
		m.type = type;
		m.created = stamp();
		m.content = content;
		m.objectId = objectId;
		m.clubId = clubId == 0 ? "" : String.valueOf(clubId);
		m.count = count;
		m.detail = detail;
		messages.add(m);
		return m;
	}

	/** The rows of a '|'-separated data file, keyed by its header line; '#' lines are comments. */
	private static List<Map<String, String>> table(Path dir, String file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] head = null;
		for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (head == null) {
				head = f;
				continue;
			}
			Map<String, String> r = new HashMap<>();
			for (int k = 0; k < head.length; k++) r.put(head[k], k < f.length ? f[k].trim() : "");
			rows.add(r);
		}
		return rows;
	}

	private static int num(Map<String, String> r, String k) {
		return Integer.parseInt(r.get(k));
	}
}
