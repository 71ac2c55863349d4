/*
 * Runs a login request off the UI thread and hands back both the response body and the X-Token
 * response header. doInBackground URL-encodes the parameter map, appends it straight onto the
 * given URL, sends a POST and collects the body line by line. onPreExecute and onPostExecute
 * forward to the optional listener on the UI thread, so the listener sees onBeforeConnect first
 * and then onAfterConnect with the result array.
 */
package com.quaririx.ilepoints.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class LoginTask extends AsyncTask<Object, Integer,String[]> {

    private LoginLinstener mLoginLinstener;

    @Override
    protected String[] doInBackground(Object... params) {
        // Callers must pass the URL first and the parameter map second; a missing or wrongly typed
        // argument throws here, outside the try block, and no result reaches the listener.
        String url = (String) params[0];// 接口地址
        Map<String, String> map = (Map<String, String>) params[1];// 参数map集合
        StringBuffer param = new StringBuffer();
        String[] result = new String[2];
        HttpURLConnection httpconn = null;
        StringBuilder resultDate = new StringBuilder();
        try {
            /**
             * 对参数集合进行解析
             */
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            // Null values are encoded as empty strings. For example, a map of user=a b and
            // pwd=null becomes user=a+b&pwd=, and the trailing ampersand is removed below. The
            // order of the pairs follows the map's own iteration order.
            while (it.hasNext()) {
                Map.Entry<String, String> element = it.next();
                param.append(URLEncoder.encode(element.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(element.getValue() == null ? "" : element.getValue(), "UTF-8")).append("&");

            }
            if (param.length() > 0) {
                param.deleteCharAt(param.length() - 1);
            }
            // No separator is added, so the URL passed in must already end with the character that
            // starts the query, such as a question mark.
            URL urlPath = new URL(url + param.toString());
            httpconn = (HttpURLConnection) urlPath
                    .openConnection();
            httpconn.setDoInput(true);
            httpconn.setDoOutput(true);
            httpconn.setRequestMethod("POST");
            httpconn.setUseCaches(false);
            httpconn.setInstanceFollowRedirects(true);
            httpconn.setRequestProperty("Content-type",
                    "Application/x-www-form-urlencoded");
            httpconn.connect();

            //获取服务器返回数据
            BufferedReader stream = new BufferedReader(
                    new InputStreamReader(httpconn.getInputStream()));
            String line = null;
            while ((line = stream.readLine()) != null) {
                resultDate.append(line);
            }
            stream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpconn != null) {
                httpconn.disconnect();
            }
        }
        // result[0] is the body with its line breaks dropped, or an empty or partial string when
        // the request failed; result[1] is the X-Token header, or null when no connection was
        // opened.
        String mToken = httpconn != null ? httpconn.getHeaderField("X-Token") : null;
        result[0] = resultDate.toString();
        result[1] = mToken;
        LogWapper.e("123", result[0]);
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mLoginLinstener != null) {
            mLoginLinstener.onBeforeConnect();
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        if (mLoginLinstener != null) {
            mLoginLinstener.onAfterConnect(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        /**
         * 当调用publishProgress(Integer... progress)这个方法时
         * 就会触发onProgressUpdate这个方法
         */
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        /**
         * 当你终止这个进程的时候，onCancelled()会被调用，
         * 注意：一旦你调用了这个方法，那么你之后将获得不到onProgressUpdate,onPostExecute的响应
         */

    }

    public void setLoginLinstener(LoginLinstener netLinstener) {
        this.mLoginLinstener = netLinstener;
    }

    public interface LoginLinstener {
        public void onBeforeConnect();

        public void onAfterConnect(String[] result);

        public void onProgressChanged(int totalSize, int loadSize);
    }
}
