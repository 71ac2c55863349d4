/*
 * Acts as the launch screen. If my_pref has guide_activity set to false, it restores the user id
 * and token into UserContant and goes straight to MainActivity; otherwise it shows the login and
 * register buttons. It stays open beneath those screens and finishes when a "close" broadcast
 * arrives, as LoginActivity sends after a successful login, or when RegisterActivity returns
 * result 2. The receiver is registered before the early exit, so the unregister in onDestroy
 * always has a matching registration.
 */
package com.quaririx.ilepoints.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.MainActivity;
import com.quaririx.ilepoints.constant.UserContant;

/**
 * 引导页（启动页）：首次使用显示引导和登录、注册入口；已登录则恢复用户 id 和 token，直接进入主页面
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
		// The flag defaults to true, so a first launch with empty preferences shows the guide.
		// LoginActivity stores false after a successful login.
		if (!sp.getBoolean("guide_activity", true)) {
			// A missing user_id turns into the string "0".
			UserContant.USERID = String.valueOf(sp.getInt("user_id", 0));
			UserContant.TOKEN = sp.getString("user_token", null);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here skips setContentView, so the guide is never drawn.
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_login).setOnClickListener(this);
		findViewById(R.id.btn_guide_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.btn_guide_register:
			// Only the result code is checked in onActivityResult; request code 1 is not.
			startActivityForResult(new Intent(this, RegisterActivity.class), 1);
			break;
		default:
			break;
		}
		// The slide-in transition is applied to whichever screen was just started.
		overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
	}

	/** 邮箱注册后自动登录成功，RegisterActivity 返回 2 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			finish();
		}
	}

	/** 注册广播：登录或手机注册完成后发出 close */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("close");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GuideActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
