/*
 * Command-line entry that starts TaskContainer; if startup throws, the scheduler and MongoDB
 * client are torn down before the error is rethrown.
 */
package cn.talbevo.platform.task;

import cn.talbevo.platform.task.db.DBUtil;

public class StandaloneQuartz
{
    public static void main(String[] args) throws Exception
    {
    	try {
    		TaskContainer.start();
    	} catch (RuntimeException e) {
    		// 启动失败时停掉已创建的 scheduler 与数据库连接，否则它们的线程让进程一直不退出
    		TaskContainer.shutdown();
    		DBUtil.destroy();
    		throw e;
    	}
    }
    
    public static void shutdown(){
    	TaskContainer.shutdown();
    }
}
