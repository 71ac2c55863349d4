/*
 * Runs once per process before any activity starts. It stores the application context in a static
 * field for code without a Context of its own, and configures the shared ImageLoader singleton.
 */
package com.quaririx.ilepoints.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.tools.ImgUtil;

/**
 * 应用入口：保存全局 Context，并初始化图片加载器
 */
public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImgUtil.getImageConfig(this));
	}

	public static Context getContextObject() {
		return context;
	}
}
