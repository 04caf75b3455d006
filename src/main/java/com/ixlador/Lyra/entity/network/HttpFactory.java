/*
 * Runs one HTTP request synchronously on a fresh client whose connect and read timeouts are each
 * 15 seconds (15 * 1000 ms).
 */
package com.ixlador.Lyra.entity.network;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <h3>执行http请求</h3>
 */
@SuppressWarnings("deprecation")
public class HttpFactory {

    /** 连接超时 */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;

    /** 读取超时 */
    private static final int SO_TIMEOUT = 15 * 1000;

    /**
     * 用带超时设置的DefaultHttpClient执行请求
     */
    public static HttpResponse execute(Context context, HttpUriRequest request)
            throws IOException {
        // Because each call gets a new client, no connections or cookies are shared between
        // requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        // Blocks the calling thread; a timeout or network failure reaches the caller as an
        // IOException.
        return client.execute(request);
    }

}
