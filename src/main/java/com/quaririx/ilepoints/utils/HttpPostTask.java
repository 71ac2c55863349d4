package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * execute(url, map): POSTs the map as a JSON body. The listener gets the body, or null on a
 * non-200 status or any error.
 */
public class HttpPostTask extends AsyncTask<Object, Void, String> {

	private NetLinstener mNetLinstener;

	@Override
	protected String doInBackground(Object... params) {
		return RegisterGet.send(new HttpPost((String) params[0]), (Map<String, String>) params[1]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mNetLinstener != null) {
			mNetLinstener.onAfterConnect(result);
		}
	}

	public void setOnLinstener(NetLinstener netLinstener) {
		this.mNetLinstener = netLinstener;
	}

	public interface NetLinstener {
		public void onAfterConnect(String result);
	}
}
