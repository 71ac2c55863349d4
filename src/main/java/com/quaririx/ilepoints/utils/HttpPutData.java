package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.client.methods.HttpPut;

/**
 * execute(url, map): PUTs the map as a JSON body. The listener gets the body, or null on a
 * non-200 status or any error.
 */
public class HttpPutData extends AsyncTask<Object, Void, String> {

	private NetLinstener mNetLinstener;

	@Override
	protected String doInBackground(Object... params) {
		return RegisterGet.send(new HttpPut((String) params[0]), (Map<String, String>) params[1]);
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

	public void setNetLinstener(NetLinstener netLinstener) {
		this.mNetLinstener = netLinstener;
	}

	public interface NetLinstener {
		/**
		 * 在HttpPut之前执行
		 */
		public void onBeforeConnect();

		public void onProgressChanged(int total, int progress);

		/**
		 * 在HttpPut之后执行
		 */
		public void onAfterConnect(String result);
	}
}
