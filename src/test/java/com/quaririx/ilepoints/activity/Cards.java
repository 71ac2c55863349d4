package com.quaririx.ilepoints.activity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpPostData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** What the card-screen tests share: a user with cards, the card tabs run as TabHost would, gestures. */
public final class Cards {
	private Cards() {
	}

	/** Robolectric's TabActivity hands out a TabHost of its own; this one hands out the layout's, as TabActivity does. */
	@Implements(TabActivity.class)
	public static class LayoutTabActivity extends ShadowTabActivity {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			TabHost host = (TabHost) real.findViewById(android.R.id.tabhost);
			return host != null ? host : super.getTabHost();
		}
	}

	/** Robolectric's showDialog asks onCreateDialog(int) alone; Activity's asks onCreateDialog(int, Bundle), as the card pages need. */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Real.class, real).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Real {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}

	/** A fresh user with the clubs stored locally as at start-up. */
	static void user() throws Exception {
		Replies.resetStatics();
		Backend.newUser();
		Backend.syncLocalData(RuntimeEnvironment.getApplication());
	}

	/** Binds a card on the server as AddCardDetailActivity posts it, with a captcha; it stays when the login fails. */
	static void bind(int clubId, String memberno, String password) throws Exception {
		String cookies = new JSONObject(Backend.get("http://service.example/services/v1/club/verificationcode/" + clubId))
				.getJSONObject("data").getString("cookies");
		new HttpPostData().execute("http://service.example/services/v1/user/" + UserContant.USERID
				+ "/program", "clubId", clubId, "memberno", memberno, "password", password, "verificationCode",
				captcha(), "cookies", cookies, "promotionPushFlag", 1, "balancePushFlag", 1, "expirePushFlag", 1,
				"autoRefreshFlag", 1).get();
	}

	/** The member numbers of the user's cards on the server, in its order. */
	static String serverCards() throws Exception {
		StringBuilder b = new StringBuilder();
		for (com.quaririx.ilepoints.model.UserCard c : ParseJson.getUserCards(Backend.get(
				"http://service.example/services/v1/user/" + UserContant.USERID + "/program"))) {
			b.append(b.length() == 0 ? "" : ",").append(c.memberno);
		}
		return b.toString();
	}

	/** The code of the last captcha that the server drew. */
	static String captcha() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.dir"), "captcha.txt"),
				StandardCharsets.UTF_8);
		return lines.get(lines.size() - 1).split(" ")[1];
	}

	/** MembershipActivity under a bare parent (the main tab host), set up. */
	static MembershipActivity membership() {
		return started(MembershipActivity.class, null, Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** The class of the activity that the tab host holds under tag. */
	static String tabClass(TabActivity host, String tag) {
		return content(host, tag).getComponent().getClassName();
	}

	private static Intent content(TabActivity host, String tag) {
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The tab activity that the tab host holds under tag, started with host as its parent, as TabHost does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		return started((Class<T>) Class.forName(tabClass(host, tag)), content(host, tag), host);
	}

	static <T extends Activity> T started(Class<T> cls, Intent intent, Activity parent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		shadowOf(c.get()).setParent(parent);
		return c.setup().get();
	}

	/** A finger pulled down dy pixels from the top of the view, then let go. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		for (int k = 1; k <= 4; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 10, 5 + dy * k / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, 5 + dy, 0));
	}

	/** The rows of a list's adapter, less the pull header and footer; -1 before it has one. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}
}
