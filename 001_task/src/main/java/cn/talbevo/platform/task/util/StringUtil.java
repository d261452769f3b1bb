/*
 * A null-safe emptiness check; a string of spaces is not empty.
 */
package cn.talbevo.platform.task.util;

public class StringUtil {
	/**
	 * null 或空串时返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
