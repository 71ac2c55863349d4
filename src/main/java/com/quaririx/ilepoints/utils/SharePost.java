package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;

/**
 * POST with no body that records a share. The result is the body as a String, or null on a
 * non-200 status or any error.
 */
public class SharePost extends AsyncTask<Object, Void, Object> {

	private String path;

	public SharePost(String path) {
		this.path = path;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return RegisterGet.send(new HttpPost(path), null);
	}
}
