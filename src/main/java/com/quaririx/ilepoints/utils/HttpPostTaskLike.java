package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;

/**
 * 点赞: execute(url) POSTs with no body. The listener gets the body, or null on a non-200 status
 * or any error.
 */
public class HttpPostTaskLike extends AsyncTask<String, Void, String> {

	private LikeLinstener mLikeLinstener;

	@Override
	protected String doInBackground(String... params) {
		return RegisterGet.send(new HttpPost(params[0]), null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mLikeLinstener != null) {
			mLikeLinstener.onAfterConnect(result);
		}
	}

	public void setOnLikeLinstener(LikeLinstener likeLinstener) {
		this.mLikeLinstener = likeLinstener;
	}

	public interface LikeLinstener {
		public void onAfterConnect(String result);
	}
}
