package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpDelete;

/**
 * 取消点赞: execute(url) sends a DELETE with no body. The listener gets the body, or null on a
 * non-200 status or any error.
 */
public class HttpDeleteTaskLike extends AsyncTask<String, Void, String> {

	private UnLikeLinstener mUnLikeLinstener;

	@Override
	protected String doInBackground(String... params) {
		return RegisterGet.send(new HttpDelete(params[0]), null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mUnLikeLinstener != null) {
			mUnLikeLinstener.onAfterConnect(result);
		}
	}

	public void setOnUnLikeLinstener(UnLikeLinstener unLikeLinstener) {
		this.mUnLikeLinstener = unLikeLinstener;
	}

	public interface UnLikeLinstener {
		public void onAfterConnect(String result);
	}
}
