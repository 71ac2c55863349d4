/*
 * Signs the user in either with a username and password, or through QQ or Sina Weibo authorization
 * via ShareSDK followed by a server login with the platform's user id and nickname. Both paths
 * show a progress dialog and end in onAfterConnect, which uses thridName to tell them apart. On
 * success it stores the user id, token and guide_activity=false in my_pref, along with the
 * platform and nickname for third-party logins. It then copies the id and token into UserContant,
 * opens MainActivity, and broadcasts "close" so that GuideActivity finishes too. The login button
 * is enabled only while both fields hold non-blank text.
 */
package com.quaririx.ilepoints.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.ForgetActivity;
import com.quaririx.ilepoints.activity.MainActivity;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.LoginTaskHttps;
import com.quaririx.ilepoints.utils.ThridLoginTask;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：用户名密码登录，或 QQ、新浪微博第三方登录
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher,
		LoginTaskHttps.LoginLinstener, ThridLoginTask.LoginLinstener, PlatformActionListener {
	private EditText mEdtUsername, mEdtPassword;
	private Button mBtnLogin;
	/**
	 * A new dialog is made for each attempt and dismissed in onAfterConnect.
	 */
	private Progress pg;
	/** 第三方登录的平台名（SinaWeibo / QQ），用户名密码登录时为 null */
	private String thridName;
	/**
	 * Sent as loginway with every username and password login; nothing here changes it.
	 */
	private int loginway = 2;
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// ShareSDK must be initialised before getPlatform is called in authorize and
		// onAfterConnect.
		ShareSDK.initSDK(getApplicationContext());
		mEdtUsername = (EditText) findViewById(R.id.edt_login_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_login_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		// Both fields share one watcher, so afterTextChanged rechecks both fields whichever one
		// changed.
		mEdtUsername.addTextChangedListener(this);
		mEdtPassword.addTextChangedListener(this);
		mBtnLogin.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.txt_login_register).setOnClickListener(this);
		findViewById(R.id.txt_login_forget).setOnClickListener(this);
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weibo).setOnClickListener(this);
		registerBoradcastReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
			break;
		case R.id.btn_login:
			// An earlier third-party attempt may have set thridName. Clearing it makes
			// onAfterConnect treat this result as a password login.
			thridName = null;
			Map<String, String> loginMsg = new HashMap<String, String>();
			// Both values are trimmed, so " abc " in the password field is sent as "abc".
			loginMsg.put("j_username", mEdtUsername.getText().toString().trim());
			loginMsg.put("j_password", mEdtPassword.getText().toString().trim());
			loginMsg.put("loginway", String.valueOf(loginway));
			showProgress();
			LoginTaskHttps task = new LoginTaskHttps();
			task.setLoginLinstener(this);
			// The task posts the form map to the endpoint and returns its result through
			// onAfterConnect, via the listener set above.
			task.execute("https://service.example/services/v1/login?", loginMsg);
			break;
		case R.id.txt_login_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), 1);
			overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
			break;
		case R.id.txt_login_forget:
			startActivity(new Intent(this, ForgetActivity.class));
			overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
			break;
		case R.id.btn_login_qq:
			authorize(QQ.NAME);
			break;
		case R.id.btn_login_weibo:
			authorize(SinaWeibo.NAME);
			break;
		default:
			break;
		}
	}

	/** 第三方授权，成功后在 onComplete 里登录 */
	private void authorize(String name) {
		Platform platform = ShareSDK.getPlatform(this, name);
		// The listener must be set before authorize so that onComplete, onError or onCancel reach
		// this activity.
		platform.setPlatformActionListener(this);
		platform.authorize();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Recorded so that onAfterConnect knows this was a third-party login and which platform to
		// read the nickname from.
		thridName = platform.getName();
		Map<String, String> thridMsg = new HashMap<String, String>();
		thridMsg.put("platform", thridName);
		// The user id and name come from the platform's local store, which authorization has just
		// filled.
		thridMsg.put("uid", platform.getDb().getUserId());
		thridMsg.put("nickname", platform.getDb().getUserName());
		showProgress();
		ThridLoginTask task = new ThridLoginTask(this,
				"http://service.example/services/v1/user/thirdpart/login");
		// The third-party task reports back through the same onAfterConnect as the password login.
		task.setLoginLinstener(this);
		task.execute(thridMsg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// No progress dialog is shown before authorization completes, so there is nothing to
		// dismiss here.
		ToastUtils.showToast(getApplicationContext(), "授权失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastUtils.showToast(getApplicationContext(), "已取消授权");
	}

	private void showProgress() {
		pg = new Progress(this);
		pg.setMessage("登录中，请稍候……");
		pg.show();
	}

	@Override
	public void onBeforeConnect() {
	}

	@Override
	public void onProgressChanged(int totalSize, int loadSize) {
	}

	/**
	 * 处理登录结果（用户名密码登录和第三方登录）：成功后像注册页一样保存用户 id、token，进入主页面
	 */
	@Override
	public void onAfterConnect(String[] result) {
		// Dismissing first means every exit below, including the failures, closes the dialog.
		pg.dismiss();
		// A null result or an empty body is reported as a network problem.
		if (result == null || result[0].isEmpty()) {
			ToastUtils.showToast(getApplicationContext(), "请检查网络连接");
			return;
		}
		// Element 0 is treated as the status, where 0 means success, and element 1 as the user id.
		int[] retResutls = new ParseJson().getLoginJson(result[0]);
		if (retResutls[0] != 0) {
			// The message depends on the path: wrong credentials for a password login, a general
			// failure for a third-party one.
			ToastUtils.showToast(getApplicationContext(), thridName == null ? "用户名或密码错误" : "登录失败");
			return;
		}
		int uId = retResutls[1];
		// The token comes from the task's second result element, not from the parsed body.
		String token = result[1];
		SharedPreferences.Editor editor = getSharedPreferences("my_pref", MODE_PRIVATE).edit();
		editor.putInt("user_id", uId);
		editor.putString("user_token", token);
		// With guide_activity false, the next launch of GuideActivity skips the guide and restores
		// this id and token.
		editor.putBoolean("guide_activity", false);
		if (thridName != null) {
			editor.putBoolean("thridLogin", true);
			editor.putString("thridName", thridName);
			// The nickname is read from the platform store that authorization filled.
			editor.putString("nick_name", ShareSDK.getPlatform(this, thridName).getDb().getUserName());
		}
		// commit writes synchronously, so the values are saved before MainActivity starts.
		editor.commit();
		// UserContant is set directly as well, because GuideActivity reloads it from the
		// preferences only at launch.
		UserContant.TOKEN = token;
		UserContant.USERID = String.valueOf(uId);
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
		finish();
		// 关闭引导页
		sendBroadcast(new Intent("close"));
	}

	/** 邮箱注册后自动登录成功，RegisterActivity 返回 2 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			// The broadcast closes GuideActivity and, through this class's own receiver, this
			// screen as well.
			sendBroadcast(new Intent("close"));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means fields with only spaces count as empty; for example, "  " in either field
		// keeps the button disabled.
		if (!mEdtUsername.getText().toString().trim().isEmpty()
				&& !mEdtPassword.getText().toString().trim().isEmpty()) {
			// The background is swapped together with the enabled state so the button looks
			// disabled when it is.
			mBtnLogin.setBackgroundResource(R.drawable.selector_bg_btn);
			mBtnLogin.setEnabled(true);
		} else {
			mBtnLogin.setBackgroundResource(R.drawable.select_btn_disable);
			mBtnLogin.setEnabled(false);
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("close");
		// Registered in onCreate and unregistered in onDestroy, one registration per instance.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any close broadcast finishes this screen, including the ones this class sends
			// itself.
			LoginActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
