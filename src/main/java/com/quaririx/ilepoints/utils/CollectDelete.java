/*
 * Removes one promotion from a user's favourites by sending an HTTP DELETE, off the UI thread, to
 * a path built from the user and promotion ids given to the constructor. On a 200 reply the body
 * is read fully and returned as UTF-8 text; any other status or any exception returns null.
 */
package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quaririx.ilepoints.constant.UserContant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步删除收藏<br>
 * 请求参数:用户id,优惠id
 */
public class CollectDelete extends AsyncTask<Object, Void, Object> {

	private String result;
	private String userId;
	private String promotionId;

	public CollectDelete(Context context, String userId, String promotionId) {
		this.userId = userId;
		this.promotionId = promotionId;
	}

	@Override
	protected Object doInBackground(Object... params) {

		Map<String, String> map = null;

		if (params.length != 0) {
			map = (Map<String, String>) params[0];
		}
		String path;
		// 使用apache提供的HttpClient请求网络
		HttpClient client = new DefaultHttpClient();
		try {
			// A null id appears in the path as the text "null".
			path = "https://service.rewards.example/services/v1/user/" + userId
					+ "/favourite/" + promotionId;

			// 设置请求方式
			HttpDelete delete = new HttpDelete(path);

			delete.setHeader("Content-Type", "application/json");
			delete.setHeader("X-Token", UserContant.TOKEN);

			// 发送请求
			HttpResponse response = client.execute(delete);

			// 响应成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();

				// 定义输出流,读取流转化为字符串
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;

				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				baos.flush();

				// 关闭流
				baos.close();
				is.close();

				// Decoding only after all bytes are gathered keeps multi-byte UTF-8 characters
				// from being split across 1024-byte reads.
				result = new String(baos.toByteArray(), "UTF-8");

				return result;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return and exceptions, so the client's
			// connections are always released.
			client.getConnectionManager().shutdown();
		}
		return null;

	}

}
