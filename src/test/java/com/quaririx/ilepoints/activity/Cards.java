package com.quaririx.ilepoints.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.main.Screens;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpPostData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	static String serverCards() {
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
		return Screens.inside(null, Robolectric.buildActivity(MembershipActivity.class)).get();
	}

	/** The tab activity that the tab host holds under tag, started with host as its parent, as TabHost does. */
	static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		return Screens.<T>tab(host, tag).get();
	}

	/** The list inside the pull-to-refresh view. */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The guide of the club in the row of the add-card list, once it lists its pages. */
	static AddCardGuideActivity guide(AddCardActivity add, int list, int row) throws Exception {
		ListView clubs = (ListView) add.findViewById(list);
		Backend.await(() -> clubs.getAdapter() != null);
		clubs.performItemClick(null, row, 0);
		AddCardGuideActivity guide = Screens.open(Screens.started(AddCardGuideActivity.class));
		Backend.await(() -> rows(list(guide, R.id.lv_add_guide)) > 0);
		return guide;
	}

	/** Types the member number and password, and into the code field the captcha drawn where the form shows one. */
	static void credentials(Activity form, int code, String memberno, String password) throws Exception {
		Screens.type(form, R.id.edt_card_id, memberno);
		Screens.type(form, R.id.edt_card_password, password);
		if (form.findViewById(R.id.ly_validateCode).getVisibility() == View.VISIBLE) {
			ImageView image = (ImageView) form.findViewById(R.id.iv_code);
			Backend.await(() -> image.getDrawable() != null);
			Screens.type(form, code, captcha());
		}
	}

	/** A finger drawn dy pixels over the view, then let go: dy > 0 pulls down from its top, dy < 0 up from lower down. */
	static void pull(View v, float dy) {
		float y = dy > 0 ? 5 : 400;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int k = 1; k <= 4; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 10, y + dy * k / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** The colour of the card drawn in the view (its shape background). */
	static int colour(View card) {
		return ((GradientDrawable) card.getBackground()).getColor().getDefaultColor();
	}

	/** The rows of a list's adapter, less the pull header and footer; -1 before it has one. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}
}
