package cn.talbevo.platform.task.visual;

import cn.talbevo.platform.task.TaskContainer;
import cn.talbevo.platform.task.visual.jetty.JettyServer;

/**
 * 功能描述： 
 * 独立运行入口
 */
public class Standalone {
	public static void main(String[] args) throws Exception {
		TaskContainer.start();
		if(args.length >0 && args[0].startsWith("/")) {
			JettyServer.start(args[0]);
		}else {
			JettyServer.start("/");
		}
	}
	
	public static void shutdown() {
		TaskContainer.shutdown();
		JettyServer.shutdown();
	}
	
}
