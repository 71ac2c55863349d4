/*
 * Fetches a URL with an HTTP GET carrying the X-Token header in the background, and hands the
 * listener a two-item array of the response body and an optional tag on the UI thread. The body is
 * read whatever the status code, and a failure leaves it as the text read so far, often empty.
 */
package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import com.quaririx.ilepoints.constant.UserContant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AsyncTask<String, Integer, String[]> {

	private NetLinstener mNetLinstener;

	@Override
	protected String[] doInBackground(String... params) {
		String body = "";
		String url = params[0];
		String flag_url = "";
		// The optional second argument is echoed back unchanged as result[1], letting one listener
		// tell replies apart; absent, it is empty.
		if (params.length > 1) {
			flag_url = params[1];
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("X-Token", UserContant.TOKEN);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					// readLine strips line breaks, so a body of lines a and b arrives as ab.
					body += line;
				}
			}
			reader.close();
			in.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return new String[] { body, flag_url };
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (mNetLinstener != null) {
			mNetLinstener.onAfterConnect(result);
		}
	}

	public void setNetLinstener(NetLinstener netLinstener) {
		this.mNetLinstener = netLinstener;
	}

	/**
	 * This task calls only onAfterConnect; the other two callbacks are never invoked here.
	 */
	public interface NetLinstener {
		/**
		 * 在HttpGet之前执行
		 */
		public void onBeforeConnect();

		public void onProgressChanged(int total, int progress);

		/**
		 * 在HttpGet之后执行
		 * 
		 * @param result
		 *            执行返回的结果集
		 */
		public void onAfterConnect(String[] result);
	}
}
