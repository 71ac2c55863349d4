/*
 * Posts a JSON body built from a string map to a fixed URL on a background thread and hands the
 * reply to a listener on the UI thread. On HTTP 200 the result is a two-element array holding the
 * response body and the X-Token header value. When Util reports no network, on any other status,
 * or on an exception, the result is null. The listener must be set before the task finishes, or
 * the result is dropped.
 */
package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ThridLoginTask extends AsyncTask<Object, Integer, String[]> {

	private Context context;
	private String path;
	private LoginLinstener mLoginLinstener;

	public ThridLoginTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	@Override
	protected String[] doInBackground(Object... params) {
		if (Util.isNetworkConnected()) {
			// The map is taken from the first execute argument; each entry becomes one string
			// property of the JSON object, e.g. a map a→1 is sent as {"a":"1"}.
			Map<String, String> parmsMap = null;
			if (params.length != 0) {
				parmsMap = (Map<String, String>) params[0];
			}
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost request = new HttpPost(path);

				request.setHeader("Content-Type", "application/json");

				JSONObject json = new JSONObject();

				for (Map.Entry<String, String> entry : parmsMap.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}

				StringEntity s = new StringEntity(json.toString(), "UTF-8");

				request.setEntity(s);
				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					// The body is copied into memory in 1 KB chunks before it is decoded as UTF-8.
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					byte[] sBuffer = new byte[1024];
					int readBytes = 0;
					while ((readBytes = inputStream.read(sBuffer)) != -1) {
						content.write(sBuffer, 0, readBytes);
					}
					content.flush();
					content.close();
					inputStream.close();

					String[] output = new String[2];
					output[0] = new String(content.toByteArray(), "utf-8");
					output[1] = response.getFirstHeader("X-Token").getValue();
					return output;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after both the successful return and any caught exception, releasing the
				// client's connections each time.
				client.getConnectionManager().shutdown();
			}
		} else {
			try {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (mLoginLinstener != null) {// 防止崩溃
			mLoginLinstener.onAfterConnect(result);
		}
	}

	public interface LoginLinstener {

		public void onAfterConnect(String[] result);
	}

	public void setLoginLinstener(LoginLinstener netLinstener) {
		this.mLoginLinstener = netLinstener;
	}
}
