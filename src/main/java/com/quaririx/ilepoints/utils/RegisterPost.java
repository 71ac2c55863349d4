package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * POSTs params[0], a Map, as a JSON body. The result is the body as a String, or null on a
 * non-200 status or any error.
 */
public class RegisterPost extends AsyncTask<Object, Void, Object> {

	private String path;

	public RegisterPost(String path) {
		this.path = path;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return RegisterGet.send(new HttpPost(path), (Map<String, String>) params[0]);
	}
}
