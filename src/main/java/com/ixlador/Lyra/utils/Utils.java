/*
 * Stateless helpers for the UI layer: regex input checks, date and count formatting, the device
 * id, and pixel sizes read from the context's resources, with the network check delegated to
 * NetworkUtils.
 */
package com.ixlador.Lyra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

	/** 大陆11位手机号 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** http或https开头的网址 */
	private static final Pattern URL = Pattern.compile("^https?://[^\\s/?#]+\\S*$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 设备id（ANDROID_ID），取不到时返回空串
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 验证手机号
	 */
	public static boolean checkPhone(String phone) {
		// matches needs the whole string to fit: 1, a digit from 3 to 9, then nine digits;
		// 13812345678 passes, while 12812345678 and any 12-digit string fail.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * 刷新时间，格式 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentTime(long time) {
		// A new formatter is built per call and uses the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 日期，格式 yyyy-MM-dd
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 状态栏高度，取不到时为0
	 */
	public static int getStatusHeight(Activity activity) {
		Resources res = activity.getResources();
		// Looks up the platform's status_bar_height dimension by name; id 0 means it was not
		// found.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * 人数显示：一万以下原样，一万及以上以“万”为单位保留一位小数
	 */
	public static String formatCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// 12345 / 10000 = 1.2345, rounded half up to one place gives 1.2万; 15500 gives 1.55,
		// rounded to 1.6万; exactly 10000 gives 1.0万.
		return new BigDecimal(count).divide(new BigDecimal(10000))
				.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "万";
	}

	/**
	 * 是否http/https网址
	 */
	public static boolean isUrl(String url) {
		return url != null && URL.matcher(url.trim()).matches();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

}
