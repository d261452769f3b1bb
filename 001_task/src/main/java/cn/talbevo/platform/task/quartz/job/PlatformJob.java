package cn.talbevo.platform.task.quartz.job;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.PersistJobDataAfterExecution;

/*
 * @DisallowConcurrentExecution:标志此job是不允许并发执行
 * @PersistJobDataAfterExecution:标记这个job成功执行后更新JobDataMap中的值
 */
@DisallowConcurrentExecution
@PersistJobDataAfterExecution
public interface PlatformJob extends Job {

}
