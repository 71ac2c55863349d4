// Stand-in for the app's vendor backend, which can't be had here (stubs/server). It answers every
// call the app makes to it over http on 127.0.0.1:80 and https on 127.0.0.1:443, and serves
// the placeholder images, web pages and APK download that the app's URLs and its data name.
// State is in memory, loaded from the data files in this folder; SMS codes go to <stateDir>/sms.txt.
// Started by run.sh: java StubServer <stateDir> <dataDir>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final String PREFIX = "/services/v1";
	private static final Pattern SIZE = Pattern.compile("(\\d{1,3})x(\\d{1,3})");
	/** A path whose next call gets 503, as from a server that is down; a test sets it with /stub/fail?path=... */
	private static volatile String failing;

	public static void main(String[] args) throws Exception {
		Path state = Paths.get(args[0]);
		Api api = new Api(new Store(Paths.get(args[1])), state.resolve("sms.txt"));
		InetAddress loopback = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));

		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance(new File(state.toFile(), "stub.jks"), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 64);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", ex -> serve(api, ex));
			s.setExecutor(Executors.newFixedThreadPool(4));
			s.start();
		}
		System.out.println("stub server on " + loopback.getHostAddress() + ":80 (http) and :443 (https)");
	}

	@SuppressWarnings("unchecked")
	private static void serve(Api api, HttpExchange ex) {
		Api.Res res;
		int status = 200;
		try {
			Api.Req r = new Api.Req();
			r.method = ex.getRequestMethod().toUpperCase();
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			String token = ex.getRequestHeaders().getFirst("X-Token");
			r.token = token == null || token.trim().equals("null") ? "" : token.trim();
			form(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(text)).entrySet()) {
					Object v = e.getValue();
					if (v != null) r.p.put(e.getKey(), v instanceof String ? (String) v : Json.write(v));
				}
			} else {
				form(text, r.p);
			}

			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.equals("/stub/fail") || path.equals(failing)) {
				status = path.equals(failing) ? 503 : 200;
				failing = status == 503 ? null : r.p("path");
				res = new Api.Res(new byte[0], null);
			} else if (path.startsWith(PREFIX + "/") || path.equals(PREFIX)) {
				r.path = path.substring(PREFIX.length());
				r.seg = r.path.isEmpty() ? new String[0] : r.path.substring(1).split("/");
				res = api.handle(r);
			} else if (name.endsWith(".png")) {
				Matcher m = SIZE.matcher(name);
				boolean sized = m.find();
				res = new Api.Res(Media.placeholder(path, sized ? Integer.parseInt(m.group(1)) : 80,
						sized ? Integer.parseInt(m.group(2)) : 80), "image/png");
			} else if (name.endsWith(".apk")) {
				res = new Api.Res(Media.apk(name), "application/vnd.android.package-archive");
			} else {
				res = api.page(path, r.p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = Api.fail("50000", "server error: " + e, null);
		}
		try {
			res.headers.forEach(ex.getResponseHeaders()::set);
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(status, res.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** Adds the pairs of a url-encoded string; a value that isn't validly encoded is kept as sent. */
	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
