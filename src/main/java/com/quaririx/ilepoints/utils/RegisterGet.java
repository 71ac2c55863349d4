package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import com.quaririx.ilepoints.constant.UserContant;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET with the token header; the listener gets the body, or null on a non-200 status or any error.
 */
public class RegisterGet extends AsyncTask<Void, Void, String> {

	private String path;
	private NetLinstener mNetLinstener;

	public RegisterGet(String path) {
		this.path = path;
	}

	@Override
	protected String doInBackground(Void... params) {
		return send(new HttpGet(path), null);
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

	/**
	 * Shared by the tasks beside this one. Sends the request with the X-Token header and, when body
	 * is not null, the map as a UTF-8 JSON object of strings. Returns the response body decoded as
	 * UTF-8 on status 200, or null on any other status or exception.
	 */
	static String send(HttpRequestBase request, Map<String, String> body) {
		HttpClient client = new DefaultHttpClient();
		try {
			request.setHeader("X-Token", UserContant.TOKEN);
			if (body != null) {
				request.setHeader("Content-Type", "application/json;charset=utf-8");
				((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(
						new JSONObject(body).toString(), "UTF-8"));
			}
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
