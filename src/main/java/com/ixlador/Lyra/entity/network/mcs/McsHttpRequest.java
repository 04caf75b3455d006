/*
 * Sends JSON bodies by HTTP POST to two hosts read from system properties, one for statistics and
 * one for platform calls. Each public method starts a new thread whose only work is one call to
 * request, so the caller returns at once. request writes the body, reads the whole reply and
 * reports exactly one outcome to the given McsTaskHandler. That callback runs on the worker
 * thread, not on the caller's thread.
 */
package com.ixlador.Lyra.entity.network.mcs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 请求mcs的http请求类
 */
public class McsHttpRequest {

    public static String type = "android";
    /**
     * 统计接口的http请求地址
     * */
    private String channelHost = System.getProperty("mcs.channelHost", "https://203.0.113.10/message/");
    /**
     * 平台接口的http请求地址
     * */
    private String platformHost = System.getProperty("mcs.platformHost", "https://203.0.113.20/message/");

    /**
     * Posts actBody to the statistics host's api/jxzstat path. The result arrives later through
     * handler.
     */
    public void jxzstat(final String actBody, final McsTaskHandler handler) {
        Runnable networkTask = new Runnable() {

            @Override
            public void run() {
                // 在这里进行 http request.网络请求相关操作
                request(channelHost + "api/jxzstat", actBody, handler);
            }
        };
        new Thread(networkTask).start();
    }

    /**
     * 发送活动到达的上报请求
     * @param actBody
     * @param handler
     */
    public void sendActRequest(final String actBody, final McsTaskHandler handler) {
        // Posts to the platform host's actiontrigger/done path on a new thread.
        Runnable networkTask = new Runnable() {

            @Override
            public void run() {
                // 在这里进行 http request.网络请求相关操作
                request(platformHost + "actiontrigger/done", actBody, handler);
            }
        };
        new Thread(networkTask).start();
    }

    /**
     * 打点统计
     * @param actBody
     * @param handler
     */
    public void sendCountRequest(final String actBody, final McsTaskHandler handler) {
        // Posts to the platform host's statistics/getdata path on a new thread.
        Runnable networkTask = new Runnable() {

            @Override
            public void run() {
                // 在这里进行 http request.网络请求相关操作
                request(platformHost + "statistics/getdata", actBody, handler);
            }
        };
        new Thread(networkTask).start();
    }




    /**
     * Sends an empty body, so zero bytes are written before the reply is read.
     */
    public void getActivity(final McsTaskHandler handler)
    {
        Runnable networkTask = new Runnable()
        {
            @Override
            public void run()
            {
                // 在这里进行 http request.网络请求相关操作
                request(platformHost+"actiontrigger/getactivity","" , handler);
            }
        };
        new Thread(networkTask).start();
    }



    /**
     * 提交http请求
     * @param actionUrl
     * @param actBody
     * @param handler
     */
    private void request(String actionUrl, String actBody, McsTaskHandler handler)
    {
        try
        {
            // A malformed URL throws here and is reported through onFailed.
            URL uri = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // Connect and read each wait up to 15 seconds (15 * 1000 ms). Either limit raises
            // SocketTimeoutException, which ends in onTimeOut.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);

            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The body is encoded as UTF-8 to match the JSON content type. A null actBody throws
            // NullPointerException here, which reaches onFailed.
            byte[] writebytes = actBody.getBytes("utf-8");
            dos.write(writebytes, 0, writebytes.length);

            dos.flush();
            dos.close();

            // HttpURLConnection throws an IOException here for an error status such as 404 or 500.
            // The reply body is then not read, and the caller gets onFailed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line = "";
            String result = "";

            // readLine drops line breaks, so a multi-line reply becomes one string with its lines
            // joined directly.
            while ((line = reader.readLine()) != null)
            {
                result += line;
            }
            reader.close();
            conn.disconnect();

            System.out.println("========返回的结果的为========"+result);
            // Called for any reply that was read in full. The content is never checked, so an
            // error code inside the JSON still arrives as success.
            handler.onSuccess(result);

        } catch (SocketTimeoutException e)
        {
            // This catch must come before the general Exception catch, or timeouts would be
            // reported as failures.
            handler.onTimeOut();
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i("wwww", "error is" + e.getLocalizedMessage());
            // The message passed on can be null for exceptions that carry none.
            handler.onFailed(e.getLocalizedMessage());
        }
    }


}
