/*
 * Reports whether a string is null or only whitespace, via trim.
 */
package com.ixlador.Lyra.utils;

public class StringUtils {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() <= 0;
	}
}
