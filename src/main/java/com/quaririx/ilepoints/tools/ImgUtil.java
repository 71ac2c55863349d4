/*
 * Builds the Universal Image Loader setup: a loader configuration for the application and display
 * options for individual image requests. Callers pass the configuration when initializing the
 * loader and the options with each image.
 */
package com.quaririx.ilepoints.tools;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImgUtil {

	public static ImageLoaderConfiguration getImageConfig(Context context) {
		// Runs three loader threads at priority NORM_PRIORITY minus 2, that is 3, and serves
		// queued tasks last-in first-out, so the most recently requested image loads first.
		return new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory() // 不想在内存缓存中缓存多个大小图片，调用此配置
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))// 当图片缓存使用超过2MB时，删除使用频率最低的图片
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 设置系统默认image配置
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // 图片下载器，connectTimeout(5s),
																				// readTimeout(30s)
				.writeDebugLogs() // Print log in LogCat
				.build();
	}

	/**
	 * Scales each image to fill the target size exactly and caches it in memory and on disk.
	 */
	public static DisplayImageOptions getDisplayOptions() {
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisc(true).build();

	}

}
