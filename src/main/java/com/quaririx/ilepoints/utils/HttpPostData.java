/*
 * Posts a JSON object built from key/value arguments to a URL in the background, with the X-Token
 * header, and returns the reply body on status 200 or an empty string otherwise. Arguments are the
 * URL followed by alternating keys and values. Listener callbacks run on the UI thread:
 * onBeforeConnect before the request, onAfterConnect with the result after it.
 */
package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import com.quaririx.ilepoints.constant.UserContant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostData extends AsyncTask<Object, Integer, String> {
	private NetLinstener mNetLinstener;

	@Override
	protected String doInBackground(Object... params) {
		String result = "";
		HttpClient client = new DefaultHttpClient();
		// params[0] must be the URL string; a non-string URL or key throws ClassCastException,
		// which is not caught here.
		String url = (String) params[0];
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
		JSONObject obj = new JSONObject();

		try {
			// The first pair, params[1] and params[2], is always added.
			obj.put((String) params[1], params[2]);
			// Only argument counts of 3, 5, 7, 9, 15 and 19 are handled, adding 1, 2, 3, 4, 7 or 9
			// pairs; for example 7 arguments are the URL plus three pairs. Any other count sends
			// just the first pair.
			if (params.length == 7) {
				obj.put((String) params[3], params[4]);
				obj.put((String) params[5], params[6]);
			} else if (params.length == 15) {
				obj.put((String) params[3], params[4]);
				obj.put((String) params[5], params[6]);
				obj.put((String) params[7], params[8]);
				obj.put((String) params[9], params[10]);
				obj.put((String) params[11], params[12]);
				obj.put((String) params[13], params[14]);
			} else if (params.length == 19) {
				obj.put((String) params[3], params[4]);
				obj.put((String) params[5], params[6]);
				obj.put((String) params[7], params[8]);
				obj.put((String) params[9], params[10]);
				obj.put((String) params[11], params[12]);
				obj.put((String) params[13], params[14]);
				obj.put((String) params[15], params[16]);
				obj.put((String) params[17], params[18]);
			}else if (params.length == 9) {
				obj.put((String) params[3], params[4]);
				obj.put((String) params[5], params[6]);
				obj.put((String) params[7], params[8]);
			}
			if(params.length == 5){
				obj.put((String) params[3], params[4]);
			}

			httpPost.setEntity(new StringEntity(obj.toString(), "UTF-8"));
			httpPost.setHeader("X-Token", UserContant.TOKEN);
			HttpResponse response = client.execute(httpPost);
			// Any status other than 200 leaves result empty, the same as a failed request.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line = null;

				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					} else {
						// Lines are joined without line breaks.
						result += line;
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mNetLinstener != null) {
			mNetLinstener.onBeforeConnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mNetLinstener != null) {
			mNetLinstener.onAfterConnect(result);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mNetLinstener != null) {
			// Needs at least two values, total then progress; nothing shown in this class calls
			// publishProgress.
			mNetLinstener.onProgressChanged(values[0], values[1]);
		}
	}

	public void setNetLinstener(NetLinstener netLinstener) {
		this.mNetLinstener = netLinstener;
	}

	public interface NetLinstener {
		/**
		 * 在HttpPost之前执行
		 */
		public void onBeforeConnect();

		public void onProgressChanged(int total, int progress);

		/**
		 * 在HttpPost之后执行
		 * 
		 * @param result
		 *            执行返回的结果集
		 */
		public void onAfterConnect(String result);
	}
}
