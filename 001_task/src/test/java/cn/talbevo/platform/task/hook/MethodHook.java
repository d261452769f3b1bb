/*
 * Checks that the @Init-marked prepare() is called rather than the class's plain init().
 */
package cn.talbevo.platform.task.hook;

import cn.talbevo.platform.task.annotation.Init;

@Init
public class MethodHook {
	@Init
	public static void prepare() {
		System.setProperty("hook.method", "called");
	}

	public static void init() {
		System.setProperty("hook.method", "init called instead");
	}
}
