/*
 * Registers one receiver in onCreate and unregisters it in onDestroy, so flags are only recorded
 * while the service runs. A screen-off broadcast sets home_lock, and a close-system-dialogs
 * broadcast whose reason extra is homekey sets home to 1. Other reasons write nothing, but the
 * empty edit is still committed.
 */
package com.quaririx.ilepoints.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * 后台服务：记录按 Home 键（home=1）和锁屏（home_lock=true），MainActivity、AddCardActivity
 * 回到前台时据此判断是否要输入手势密码，手势解锁后清除
 */
public class HomeService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences.Editor editor = getSharedPreferences("my_pref", MODE_PRIVATE).edit();
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				editor.putBoolean("home_lock", true);
			} else if ("homekey".equals(intent.getStringExtra("reason"))) {
				editor.putInt("home", 1);
			}
			editor.commit();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate; without it the receiver would leak.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
