/*
 * Character set used when TaskConfig reads the properties file.
 */
package cn.talbevo.platform.task.config;

public class Constants {
	public static final String SYS_ENCODING = "utf-8";
}
