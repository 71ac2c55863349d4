/*
 * Appends the map passed to execute to the constructor path as UTF-8 url-encoded key=value pairs.
 * It then sends the GET through RegisterGet.send with no body and hands the result to the listener
 * on the main thread.
 */
package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * GET with the map sent as a url-encoded query string; the listener gets the body, or null on a
 * non-200 status or any error.
 */
public class MessageGet extends AsyncTask<Object, Void, String> {

	private String path;
	private NetLinstener mNetLinstener;

	public MessageGet(String path) {
		this.path = path;
	}

	@Override
	protected String doInBackground(Object... params) {
		Map<String, String> map = (Map<String, String>) params[0];
		StringBuilder url = new StringBuilder(path);
		// Example: path "a/list?x=1" with {page=2} gives "a/list?x=1&page=2", while "a/list" gives
		// "a/list?page=2". An empty map leaves the path unchanged.
		char separator = path.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				// After the first pair, every further pair is joined with '&', in the map's
				// iteration order.
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Java guarantees UTF-8 support, so this branch only satisfies the checked exception;
			// if it ever ran, the listener would get null.
			return null;
		}
		return RegisterGet.send(new HttpGet(url.toString()), null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mNetLinstener != null) {
			mNetLinstener.onAfterConnect(result);
		}
	}

	public void setNetLinstener(NetLinstener netLinstener) {
		this.mNetLinstener = netLinstener;
	}

	public interface NetLinstener {
		public void onAfterConnect(String result);
	}
}
