/*
 * Two independent static helpers: one reports whether the system's active network is connected,
 * the other drains an input stream into one UTF-8 string.
 */
package com.ixlador.Lyra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 判断当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing connectivity service or no active network all yield false
        // rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把输入流读成UTF-8字符串
     */
    public static String stream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read fails, so the caller hands ownership of it to
            // this method.
            in.close();
        }
        // Decoding runs once over all collected bytes, so a multi-byte character split across two
        // 4096-byte reads still decodes whole.
        return out.toString("UTF-8");
    }

}
