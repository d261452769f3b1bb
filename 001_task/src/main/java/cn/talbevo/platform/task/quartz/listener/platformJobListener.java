/*
 * Tracks each run of a job in the job record store. Before a run it marks the record BLOCKED and
 * shifts its fire times; after the run it stores the run time, sets NORMAL or ERROR, may pause the
 * job, writes history and saves. Both callbacks find the record by the job id of the JobEntity
 * kept in the job's JobDataMap under SchedulerUtil.JOB_DATAMAP.
 */
package cn.talbevo.platform.task.quartz.listener;

import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * quartz的jobListener: 用于执行前或执行后完成回报服务已执行作业核心数据
 * JobExecutedEntity 用于记录作业信息系统应用所需的处理状态信息
 *
 */
public class platformJobListener implements JobListener {

    private static Logger logger = LoggerFactory.getLogger(platformJobListener.class);
	
	/**
	 * Quartz identifies listeners by name, so this value must stay unique among the registered job
	 * listeners.
	 */
	public String getName() {
		return "platformJobListener";
	}

	/*
	 * 监听被执行job的执行前
	 */
	public void jobToBeExecuted(JobExecutionContext context) {
		//任务执行前，任务的状态判断就不在此判断了，若要判断，须在任务执行时
		JobEntity jeeTemp = (JobEntity)context.getJobDetail().getJobDataMap().get(SchedulerUtil.JOB_DATAMAP);
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jeeTemp.getJobId());
		// Jobs with no stored record are left untouched.
		if (null != jee) {
            jee.setFinalFireTime(context.getFireTime());
			//执行前，修改状态为BLOCKED
			jee.setStatus(Trigger.TriggerState.BLOCKED.name());
			//执行下一次
			if (null != context.getNextFireTime()) {
                // The previous next fire time must be copied before it is overwritten; for
                // example, a stored next time of 10:00 and a context next time of 10:05 give
                // fireTime 10:00 and nextFireTime 10:05.
                jee.setFireTime(jee.getNextFireTime());
				jee.setNextFireTime(context.getNextFireTime());
			}

	        logger.debug("platformJobListener 立即执行："+"jobToBeExecuted====="+jee.getJobParam());
			DataFactory.getOutputJobInfoExecutor().updateJob(jee);
		}

	}

	public void jobExecutionVetoed(JobExecutionContext context) {

	}

	/*
	 * 监听被执行job的执行后：同步jee数据到内存，写入调度执行日志
	 */
	public void jobWasExecuted(JobExecutionContext context,
			JobExecutionException jobException) {
		JobEntity jeeTemp = (JobEntity)context.getJobDetail().getJobDataMap().get(SchedulerUtil.JOB_DATAMAP);
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jeeTemp.getJobId());
        if (jee != null) {
        	//记录本次执行耗时
            jee.setRuntime(context.getJobRunTime());

			//非暂停状态时，根据是否出错更新状态
			if (!jee.getStatus().equals(Trigger.TriggerState.PAUSED.name())){
				// The last run's error is cleared first, so a successful run leaves an empty
				// message.
				jee.setErrorMessage("");
				//执行出错且配置了出错停止时，暂停任务
				if(jobException != null) {
					jee.setStatus(Trigger.TriggerState.ERROR.name());
					jee.setErrorMessage(jobException.getMessage());
					// Only jobs configured to stop on exceptions are paused; others stay in ERROR
					// and keep firing.
					if(jee.isStopExecutingWhenException()) {
						//先保存ERROR状态，否则 pauseJob 读到 BLOCKED 会拒绝暂停
						DataFactory.getOutputJobInfoExecutor().updateJob(jee);
						SchedulerUtil.pauseJob(jee.getJobId());
					}					
				}
				else {
					jee.setStatus(Trigger.TriggerState.NORMAL.name());
				}
			}

			//写入执行历史
			DataFactory.getOutputJobInfoExecutor().addJobHistory(jee);
	        logger.debug("platformJobListener 立即执行："+"jobWasExecuted====="+jee.getJobParam());
			// The record is saved last after the history entry, including the second save in the
			// pause path.
			DataFactory.getOutputJobInfoExecutor().updateJob(jee);
        }
	}

}
