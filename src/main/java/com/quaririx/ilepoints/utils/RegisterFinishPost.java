/*
 * Sends a map of string pairs as a JSON object in a POST to the path given at construction, using
 * the Apache HttpClient, and returns the response body. Only an HTTP 200 reply yields the body,
 * decoded as a UTF-8 string and also kept in the result field. Any other status or any exception
 * gives null.
 */
package com.quaririx.ilepoints.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegisterFinishPost extends AsyncTask<Object, Void,Object>{
	private Context context;		
	private String path;
	private String result;
	//构造函数  赋值
	public RegisterFinishPost(Context context,String path) {
		super();
		this.context = context;
		this.path =  path;
	}
	@Override
	protected Object doInBackground(Object... params) {
		Map<String, String> map =null;
		// With no argument the map stays null, so the iteration below throws and the catch turns
		// that into a null result.
		if(params.length!=0){//参数不为0，赋值
			map =(Map<String, String>) params[0];
		}
		HttpClient httpClient=new DefaultHttpClient();
		try {
			HttpPost httpPost=new HttpPost(path);
			httpPost.setHeader("Content-Type", "application/json");
			JSONObject json=new JSONObject();
			Iterator<Entry<String, String>> it=map.entrySet().iterator();
			while(it.hasNext()){					//遍历map添加到json对象
				Entry<String, String> entry=it.next();
				json.put(entry.getKey(), entry.getValue());
			}
			httpPost.setEntity(new StringEntity(json.toString()));//封装进Http实体
			HttpResponse response = httpClient.execute(httpPost);	//http客户端执行
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){	//请求成功
				InputStream is=response.getEntity().getContent();	//获得返回内容
				ByteArrayOutputStream baos=new ByteArrayOutputStream();//缓冲流获取内容
				byte[] buff=new byte[1024];
				int len=-1;
				while((len=is.read(buff))!=-1){
					baos.write(buff, 0, len);
				}
				baos.flush();
				baos.close();
				is.close();
				result=new String(baos.toByteArray(),"utf-8");	//返回 String 数据
				
				return result;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path, including the early return of a successful body, so the client's
			// connections are always released.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
}
