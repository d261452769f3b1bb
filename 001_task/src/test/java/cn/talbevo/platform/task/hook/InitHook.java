/*
 * Shows that start called it by setting hook.init.
 */
package cn.talbevo.platform.task.hook;

import cn.talbevo.platform.task.annotation.Init;

@Init
public class InitHook {
	public static void init() {
		System.setProperty("hook.init", "called");
	}
}
