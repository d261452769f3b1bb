/*
 * Validates the job form fields. Each field check calls checkString with the field's name, whether
 * it may be empty, and its maximum length. A failed check throws JobIllegalArgumentException with
 * a message naming the field. checkPriority and checkStopExecutingWhenException also turn their
 * text into a value and return it.
 */
package cn.talbevo.platform.task.visual.web;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.util.StringUtil;

import org.quartz.Trigger;

public class JobCheckUtil {
	/**
	 * The name and the group are both required, at most 32 characters each.
	 */
	public static void checkJobName(String jobName) {
		checkString(jobName, "jobName", false, 32);
	}

	public static void checkJobGroup(String jobGroup) {
		checkString(jobGroup, "jobGroup", false, 32);
	}

	public static void checkCronExpression(String cronExpression) {
		checkString(cronExpression, "cronExpression", false, 1024);
	}

	/**
	 * The only field here that may be empty, and it has the largest limit, 65535 characters.
	 */
	public static void checkJobParam(String jobParam) {
		checkString(jobParam, "jobParam", true, 65535);
	}

	public static void checkJobClass(String jobClass) {
		checkString(jobClass, "jobClass", false, 256);
	}

	/**
	 * An empty value is replaced by the configured TaskConfig.appName before the check. The
	 * replacement stays local and is not returned.
	 */
	public static void checkAppName(String appName) {
		if(appName == null || "".equals(appName)) {
			appName = TaskConfig.appName;
		}
		checkString(appName, "appName", false, 32);
	}

	public static void checkJobDescription(String jobDescription) {
		checkString(jobDescription, "jobDescription", true, 1024);
	}

	/**
	 * 功能描述：为空时默认优先级为5，负数或非数字时抛出异常
	 *
	 * @param priority
	 */
	public static int checkPriority(String priority) {
		// "7" returns 7. "-1" throws inside the try, and "abc" fails parseInt. Both cases are
		// caught and rethrown as JobIllegalArgumentException.
		if(StringUtil.isEmpty(priority)) {
			return Trigger.DEFAULT_PRIORITY;
		}
		try {
			int result = Integer.parseInt(priority);
			if(result < 0) {
				throw new Exception("");
			}
			return result;
		}catch (Exception e) {
			throw new JobIllegalArgumentException(String.format("参数[%s]只能为整型数字！", priority));
		}
	}

	public static boolean checkStopExecutingWhenException(String stopExecutingWhenException) {
		// Null or blank input gives true. Boolean.valueOf returns true only for "true", ignoring
		// case, so "yes" gives false.
		if(stopExecutingWhenException == null || "".equals(stopExecutingWhenException.trim())) {
			return true;
		}
		try {
			return Boolean.valueOf(stopExecutingWhenException);
		}catch (Exception e) {
			return true;
		}
	}

	/**
	 * isNull true means empty is allowed. The length limit applies only to non-empty values and
	 * counts Java chars.
	 */
	private static void checkString(String checkStr, String checkStrName, boolean isNull, int maxLength) {
		if(!isNull && StringUtil.isEmpty(checkStr)) {
			throw new JobIllegalArgumentException(String.format("参数[%s]不能为空！", checkStrName));
		}
		if(!StringUtil.isEmpty(checkStr) && checkStr.length() > maxLength) {
			throw new JobIllegalArgumentException(String.format("参数[%s]最大长度%s位字符！", checkStrName, maxLength));
		}
	}
}
