/*
 * Runs HTTP requests off the UI thread and reports each outcome to a TaskHandler. Each call to
 * request starts an HttpTask, an AsyncTask whose doInBackground sends a GET when method is 0 and a
 * form-encoded POST for any other value. It returns the body of a 200 response, or null on
 * failure. onPostExecute hands a body to parseResult and onSuccess, or calls onFailed. Alongside
 * each task a watcher thread waits up to TIME_OUT and cancels the task if it has not finished,
 * which routes the outcome to onTimeOut instead.
 */
package com.ixlador.Lyra.entity.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlador.Lyra.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>HttpAsyncTaskManager实现类</h3>
 */

public class HttpAsyncTaskManager implements Request {

    private static String TAG          = HttpAsyncTaskManager.class
                                               .getSimpleName();
    /**
     * Longest time in milliseconds the watcher thread waits for a task: 15 * 1000 = 15000, that is
     * 15 seconds.
     */
    private static long   TIME_OUT     = 15 * 1000;

    /**
     * Shared by every task this manager starts; it goes to the connectivity check and to
     * HttpFactory.execute.
     */
    private Context       context;

    public HttpAsyncTaskManager(Context context) {
        this.context = context;
    }

    @Override
    public void request(String path, int method, TaskHandler handler) {
        // Shorter overloads pass null for params and header. A null header adds no headers, and a
        // null params map gives an empty POST body.
        request(path, method, null, null, handler);
    }

    @Override
    public void request(String path, int method, Map<String, String> params,
            TaskHandler handler) {
        request(path, method, params, null, handler);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void request(String path, int method, Map<String, String> params,
            Map<String, String> header, TaskHandler handler) {
        // With a null context no task starts and no handler callback fires, so the caller hears
        // nothing back.
        if (context == null) {
            return;
        }
        synchronized (this) {
            // execute starts the task at once; the string argument it receives is not read by
            // doInBackground.
            final AsyncTask<String, Integer, String> task = new HttpTask(
                    context, path, method, params, header, handler).execute("");
            // The watcher blocks on get in its own thread so the caller is not held for up to 15
            // seconds. On timeout, cancel(true) interrupts the background work, and AsyncTask then
            // calls onCancelled instead of onPostExecute. An interrupted wait or an
            // ExecutionException is ignored and simply ends the watcher.
            new Thread() {
                public void run() {
                    try {
                        task.get(TIME_OUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                    } catch (TimeoutException e) {
                        task.cancel(true);
                    }
                };
            }.start();
        }
    }

    /**
     * Carries one request's inputs from the calling thread to the background thread; each call to
     * request builds a new instance.
     */
    private static class HttpTask extends AsyncTask<String, Integer, String> {

        private Context             context;
        private String              requestUrl;
        private Map<String, String> params;
        private TaskHandler         handler;
        private int                 type;
        private Map<String, String> header;

        public HttpTask(Context context, String url, int type,
                Map<String, String> param, Map<String, String> header,
                TaskHandler handler) {
            this.context = context;
            this.requestUrl = url;
            this.params = param;
            this.type = type;
            this.header = header;
            this.handler = handler;
        }

        /**
         * Runs on the UI thread before the background work. When offline it reports onNetError,
         * but the task still runs: doInBackground finds no network and returns null, so
         * onPostExecute then also calls onFailed.
         */
        @Override
        protected void onPreExecute() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                handler.onNetError();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // Stays null on no network, a non-200 status, a missing entity or any exception;
            // onPostExecute turns null into onFailed.
            String response = null;
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (type == 0) {
                    // type的值为0 执行Get请求
                    HttpGet get = new HttpGet(requestUrl);
                    Log.i(TAG, "requestUrl>>>" + requestUrl);
                    // Header keys become strings by concatenation. The GET carries only headers;
                    // params are not added to its URL.
                    if (header != null) {
                        Set<String> set = header.keySet();
                        for (Object object : set) {
                            get.addHeader(object + "", header.get(object));
                        }
                    }
                    try {
                        HttpResponse httpResponse = HttpFactory.execute(
                                context, get);
                        int statusCode = httpResponse.getStatusLine()
                                .getStatusCode();
                        HttpEntity entity = httpResponse.getEntity();
                        // Only status 200 with an entity counts as success; a 404, or a 200
                        // without an entity, leaves response null.
                        if (statusCode == HttpStatus.SC_OK && entity != null) {
                            response = NetworkUtils.stream2String(entity.getContent());

                        } else {
                            // 请求资源失败
                            Log.i(TAG, "statusCode>>>" + statusCode);
                            // The request is aborted here because its response is not read.
                            get.abort();
                        }
                    } catch (Exception e) {
                        get.abort();
                        Log.i(TAG, "get==============" + e.getMessage());

                    }

                } else {
                    Log.i(TAG, "requestUrl>>>" + requestUrl);
                    HttpPost post = new HttpPost(requestUrl);
                    if (header != null) {
                        Set<String> set = header.keySet();
                        for (Object object : set) {
                            post.addHeader(object + "", header.get(object));

                        }
                    }
                    try {
                        // 将参数封装成String类型
                        String data = buildStringFromListPair(params);
                        // 请求体含登录token，只记录长度
                        Log.i(TAG, "post==============" + data.length());

                        // The form string is encoded as UTF-8 and sent with content type
                        // application/x-www-form-urlencoded.
                        StringEntity entity = new StringEntity(data, HTTP.UTF_8);

                        entity.setContentType("application/x-www-form-urlencoded");
                        post.setEntity(entity);
                        HttpResponse httpResponse = HttpFactory.execute(
                                context, post);
                        int statusCode = httpResponse.getStatusLine()
                                .getStatusCode();
                        HttpEntity responseEntity = httpResponse.getEntity();
                        Log.i(TAG, "请求statusCode>>>" + statusCode);
                        // Same rule as the GET branch: anything other than a 200 with an entity
                        // aborts the post and leaves response null.
                        if (statusCode == HttpStatus.SC_OK && responseEntity != null) {
                            response = NetworkUtils.stream2String(responseEntity.getContent());
                        } else {
                            post.abort();
                        }

                    } catch (Exception e) {
                        post.abort();
                        Log.i(TAG, "post==============" + e.getMessage());
                    }

                }
            }
            return response;
        }

        private static String getRequestData(
                Map<String, String> params, String encode) {
            try {
                if (params != null && !params.isEmpty()) {
                    String json = params.get("$");
                    if (json != null) {
                        return json;
                    }
                    Iterator<Entry<String, String>> it = params.entrySet()
                            .iterator();
                    JSONObject object = new JSONObject();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        if (entry.getKey() != null) {
                            object.put(entry.getKey(), entry.getValue());
                        }
                    }
                    return object.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Builds the form body by walking the map's entries in the map's own order. Each non-null
         * key becomes key=value, with only the value URL-encoded as UTF-8, and the pairs are
         * joined by &. For example, entries b=x y then c=null give b=x+y&c=, and the substring
         * drops the trailing &. A null or empty map yields an empty string.
         */
        private String buildStringFromListPair(Map<String, String> params)
                throws UnsupportedEncodingException {
            String result = "";
            if (params != null && !params.isEmpty()) {

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        result += entry.getKey() + "=";
                        if (entry.getValue() != null)
                            result += URLEncoder.encode(entry.getValue(), HTTP.UTF_8);
                        result += "&";
                    }
                }
                result = result.substring(0, result.length() - 1);
                return result;
            }
            return result;
        }

        private String buildStringFromListPair(List<NameValuePair> data)
                throws UnsupportedEncodingException {
            String result = "";
            for (NameValuePair one : data) {
                if (one.getName() != null) {
                    result += one.getName() + "=";
                    if (one.getValue() != null)
                        result += URLEncoder.encode(one.getValue(), HTTP.UTF_8);
                    result += "&";
                }
            }
            return result.substring(0, result.length() - 1);
        }

        /**
         * Runs on the UI thread after a normal finish. A body goes through parseResult and then
         * onSuccess. If either throws, or the body is null, onFailed is called, so an error inside
         * onSuccess also surfaces as onFailed.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Object data = handler.parseResult(result);
                    handler.onSuccess(data);
                } else {
                    handler.onFailed();
                }
            } catch (Exception e) {
                handler.onFailed();
            }

        }

        /**
         * Reached after the watcher's cancel(true) on timeout. AsyncTask skips onPostExecute for a
         * cancelled task, so onTimeOut is the only completion callback.
         */
        @Override
        protected void onCancelled() {
            Log.i(TAG, "onCancelled() called");
            handler.onTimeOut();
        }
    }
}
