/*
 * Passes error-level messages to android.util.Log unchanged, under the given tag.
 */
package com.quaririx.ilepoints.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogWapper {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
