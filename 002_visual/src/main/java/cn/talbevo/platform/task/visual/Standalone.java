/*
 * Starting point for running the task platform with its web console. It first runs
 * StandaloneQuartz.main, then starts the embedded Jetty server, which blocks this thread.
 */
package cn.talbevo.platform.task.visual;

import cn.talbevo.platform.task.StandaloneQuartz;
import cn.talbevo.platform.task.TaskContainer;
import cn.talbevo.platform.task.visual.jetty.JettyServer;

/**
 * 功能描述： 
 * 独立运行入口
 */
public class Standalone {
	public static void main(String[] args) throws Exception {
		// TaskContainer.start()，启动失败时停掉已创建的 scheduler 与数据库连接
		StandaloneQuartz.main(args);
		// A first argument beginning with "/" becomes the web context path. With no arguments, or
		// any other first argument, the root "/" is used.
		if(args.length >0 && args[0].startsWith("/")) {
			JettyServer.start(args[0]);
		}else {
			JettyServer.start("/");
		}
	}
	
	/**
	 * Stops the task container before Jetty. Throws if Jetty was never started.
	 */
	public static void shutdown() {
		TaskContainer.shutdown();
		JettyServer.shutdown();
	}
	
}
