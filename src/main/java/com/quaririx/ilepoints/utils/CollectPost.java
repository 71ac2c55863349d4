package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * 异步添加收藏等提交<br>
 * POSTs params[0], a Map, as a JSON body. The result is the body as a String, or null on a
 * non-200 status or any error.
 */
public class CollectPost extends AsyncTask<Object, Void, Object> {

	private String path;

	public CollectPost(Context context, String path) {
		this.path = path;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return RegisterGet.send(new HttpPost(path), (Map<String, String>) params[0]);
	}
}
