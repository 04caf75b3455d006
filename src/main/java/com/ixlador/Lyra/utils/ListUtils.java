/*
 * Null-tolerant list size helper: a null list counts as zero elements.
 */
package com.ixlador.Lyra.utils;

import java.util.List;

/**
 * List工具类
 */
public class ListUtils {

	/**
	 * list的大小，null时为0
	 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}

}
