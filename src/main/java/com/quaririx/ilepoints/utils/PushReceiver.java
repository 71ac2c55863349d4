package com.quaririx.ilepoints.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.quaririx.ilepoints.main.GuideActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知被点开：保存推送的促销 id（pushpromotion，MainActivity 启动时读取并打开促销详情），并打开应用
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// If the extras are not valid JSON or lack promotionId, nothing is stored, but the app
			// is still opened below.
			JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit()
					.putString("pushpromotion", extra.getString("promotionId")).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts GuideActivity with the launcher action and category, the same way the home-screen
		// icon opens the app.
		Intent start = new Intent(context, GuideActivity.class);
		start.setAction(Intent.ACTION_MAIN);
		start.addCategory(Intent.CATEGORY_LAUNCHER);
		// A receiver has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(start);
	}
}
