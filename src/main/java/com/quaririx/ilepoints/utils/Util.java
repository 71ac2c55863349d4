/*
 * Mixes static helpers, for connectivity through MyApplication's stored context, date text and
 * Base64 image decoding, with instance methods for storage paths reached through a lazily created
 * singleton.
 */
package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类：网络状态、时间显示、图片解码和存储路径
 */
public class Util {
	/**
	 * One day in milliseconds, 86,400,000; the final multiplication by 1000L makes the result a
	 * long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static Util util;

	public static Util getInstance() {
		if (util == null) {
			util = new Util();
		}
		return util;
	}

	/** 判断网络是否连接 */
	public static boolean isNetworkConnected() {
		// Relies on MyApplication.onCreate having stored the context first.
		ConnectivityManager manager = (ConnectivityManager) MyApplication
				.getContextObject().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** 毫秒时间转为日期，如 2015.03.01 */
	public static String Time(long time) {
		// Creates a new SimpleDateFormat on each call and formats in the device's default time
		// zone.
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
	}

	/**
	 * 活动时间的显示（同 PromotionalAdapter.setTime）：未开始显示开始日期，已结束显示“已结束”，七天内结束显示剩余天数，否则显示结束日期
	 */
	public static String showTimes(long start, long now, long end) {
		// now equal to start, or equal to end, falls through to the later checks.
		if (now < start) {
			return Time(start);
		}
		if (now > end) {
			return "已结束";
		}
		if (end - now <= 7 * DAY) {
			// Adding DAY - 1 before dividing rounds partial days up. Example: 2.5 days left gives
			// 3, exactly 7 days gives 7 and now equal to end gives 0; 7 days plus 1 ms shows the
			// end date instead.
			return "仅剩" + ((end - now + DAY - 1) / DAY) + "天";
		}
		return Time(end);
	}

	/** Base64 字符串转为图片，解码失败返回 null */
	public static Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			// Base64.decode throws IllegalArgumentException on bad input, which is caught below.
			// decodeByteArray returns null for bytes that are not an image.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public String getExtPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getPackagePath(Context context) {
		return context.getFilesDir().getPath();
	}
}
