/*
 * Each start reads app_name and url from the intent, prepares the target file and downloads on a
 * new thread so the main thread is not blocked. The outcome is posted back through a main-looper
 * Handler, which either asks the system to install the file or shows a failure toast. It then
 * stops only that start, by its id.
 */
package com.quaririx.ilepoints.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：在后台线程把 url 指向的安装包下载到 FileUtils.createUpApk(app_name) 的文件，
 * 完成后请系统安装它，然后停止服务
 */
public class UpdateService extends Service {

	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("app_name");
		final String url = intent.getStringExtra("url");
		FileUtils.createUpApk(appName);
		// The file is read from the static FileUtils.updateFile right after createUpApk(appName),
		// and captured here before the thread starts.
		final File apk = FileUtils.updateFile;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = download(url, apk);
				// Installing and showing a toast touch the UI, so the result is handed to the main
				// looper instead of being handled on the download thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							install(apk);
						} else {
							ToastUtils.showToast(getApplicationContext(), appName + "下载失败");
						}
						// stopSelf(startId) stops the service only if no later start has arrived
						// since, so a second download is not cut off.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// If the process is killed, the system does not restart the service with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * 下载到文件，成功返回 true
	 */
	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 10 s and each read up to 20 s; a timeout throws and is
			// caught below, giving false.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns false before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			// false overwrites any earlier file instead of appending to it.
			OutputStream out = new FileOutputStream(file, false);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// Returns true only after the whole stream has been copied and both streams have been
			// closed.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 请系统安装下载好的安装包
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
