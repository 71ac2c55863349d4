/*
 * Runs a login request over HTTPS off the UI thread: the parameter map is URL-encoded onto the URL
 * and a POST is sent. A two-element array holding the body and the X-Token header is then
 * delivered to the listener's onAfterConnect on the UI thread, after onBeforeConnect has run.
 * Before connecting, it builds a TLS context with the platform's default trust and installs its
 * socket factory as the process-wide default for HttpsURLConnection. Connect and read time limits
 * are set so that a stalled server ends the read instead of hanging.
 */
package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LoginTaskHttps extends AsyncTask<Object, Integer, String[]> {
	private LoginLinstener mLoginLinstener;

	@SuppressWarnings("unchecked")
	@Override
	protected String[] doInBackground(Object... params) {
		HttpsURLConnection conn = null;
		String url = (String) params[0];
		// This is an unchecked cast: params[1] must be a Map of String to String. params[0] is the
		// URL, which must already end with the query separator because the encoded pairs are
		// appended directly.
		Map<String, String> requestParams = (Map<String, String>) params[1];
		String[] result = new String[2];
		BufferedReader in = null;
		StringBuilder resultDate = new StringBuilder();
		StringBuffer param = new StringBuffer();
		try {
			for (Iterator<Map.Entry<String, String>> it = requestParams
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				param.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"))
						.append("&");
			}
			if (param.length() > 0) {
				param.deleteCharAt(param.length() - 1);
			}
			// 使用系统默认的证书校验
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key managers and trust managers make the context use the platform defaults, so
			// server certificates are checked against the system trust store.
			sc.init(null, null, new SecureRandom());
			// This setter is static, so the factory applies to every HttpsURLConnection opened
			// afterwards in the process, not just this one.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

			conn = (HttpsURLConnection) new URL(url + param).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			// The connection gets up to 10 seconds to connect but only 2 seconds between reads; a
			// slower response raises an IOException, which is caught, leaving result[0] empty or
			// partial.
			conn.setReadTimeout(2000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-type",
					"Application/x-www-form-urlencoded");
			LogWapper.e("url", url);
			// 连接
			conn.connect();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				resultDate.append(line);
			}
			LogWapper.e("result", resultDate.toString());
		} catch (java.net.MalformedURLException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the connection released in finally, even when reading throws.
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		String mToken = conn != null ? conn.getHeaderField("X-Token") : null;
		result[0] = resultDate.toString();
		result[1] = mToken;
		LogWapper.e("123", result[0]);
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mLoginLinstener != null) {
			mLoginLinstener.onBeforeConnect();
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (mLoginLinstener != null) {
			mLoginLinstener.onAfterConnect(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		/**
		 * 当调用publishProgress(Integer... progress)这个方法时
		 * 就会触发onProgressUpdate这个方法
		 */
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		/**
		 * 当你终止这个进程的时候，onCancelled()会被调用，
		 * 注意：一旦你调用了这个方法，那么你之后将获得不到onProgressUpdate,onPostExecute的响应
		 */
	}

	public void setLoginLinstener(LoginLinstener netLinstener) {
		this.mLoginLinstener = netLinstener;
	}

	public interface LoginLinstener {
		public void onBeforeConnect();

		public void onAfterConnect(String[] result);

		public void onProgressChanged(int totalSize, int loadSize);
	}
}
