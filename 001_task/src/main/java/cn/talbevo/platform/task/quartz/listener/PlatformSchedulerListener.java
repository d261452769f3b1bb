/*
 * Keeps the job record store from DataFactory in step with Quartz scheduler events. On job add,
 * pause and resume, and when a trigger is finalized, it finds the record through SchedulerUtil by
 * group and name, sets its status or end time, saves it through the output executor and writes a
 * lifecycle log entry with the matching action. Other events are ignored, apart from a console
 * line when the scheduler starts.
 */
package cn.talbevo.platform.task.quartz.listener;

import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.data.OutputJobToDataBaseService;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QuartzScheduler监听器
 *
 */
public class PlatformSchedulerListener implements SchedulerListener {


    private static Logger logger = LoggerFactory.getLogger(PlatformSchedulerListener.class);
    
	public void jobScheduled(Trigger trigger) {
	}

	public void jobUnscheduled(TriggerKey triggerKey) {
	}

	public void triggerFinalized(Trigger trigger) {
		//任务已经执行完毕，不清除jee，只更新状态
		TriggerKey triggerKey = trigger.getKey();
		// The trigger key's group and name are used as the job's, so a record is found only when
		// the trigger was created with the same group and name as its job.
		JobExecutedEntity jee= SchedulerUtil.getJob(triggerKey.getGroup(),triggerKey.getName());
		// With no record, neither the log entry nor the update is written.
		if(jee==null) return;
		
		// Quartz returns null here when the trigger had no end time, and that null is then stored.
		jee.setEndTime(trigger.getEndTime());
		jee.setStatus(Trigger.TriggerState.COMPLETE.name());
		// The log is written after the COMPLETE status is set, so it carries the finished state.
		DataFactory.getOutputJobInfoExecutor().addJobLifecycleManageLog(jee, OutputJobToDataBaseService.jobAction.COMPLETE.name());
		logger.debug("PlatformSchedulerListener triggerFinalized======="+jee.getJobParam());
		DataFactory.getOutputJobInfoExecutor().updateJob(jee);
	}

	public void triggerPaused(TriggerKey triggerKey) {
	}

	public void triggersPaused(String triggerGroup) {
		
	}

	public void triggerResumed(TriggerKey triggerKey) {
		
	}

	public void triggersResumed(String triggerGroup) {
		
	}

	public void jobAdded(JobDetail jobDetail) {
		//jobAdded监听：对添加失败的job进行回收处理
		JobKey jobKey = jobDetail.getKey();
		// The record is looked up by the job key right after Quartz stored the job, then handed to
		// the output executor.
		JobExecutedEntity jee= SchedulerUtil.getJob(jobKey.getGroup(),jobKey.getName());
		try {
			//job添加失败时移除job
			DataFactory.getOutputJobInfoExecutor().addJob(jee);
		}
		catch(Exception e) {
			// When storing the record fails, the job is taken back out of the scheduler and the
			// error message is kept on the record, which still goes into the ADD log below.
			SchedulerUtil.removeJobAfterAddJobFail(jobKey.getGroup(), jobKey.getName());
			jee.setErrorMessage(e.getMessage());
		}

		//add Log
		DataFactory.getOutputJobInfoExecutor().addJobLifecycleManageLog(jee, OutputJobToDataBaseService.jobAction.ADD.name());
		
	}

	public void jobDeleted(JobKey jobKey) {
		
	}

	public void jobPaused(JobKey jobKey) {
		JobExecutedEntity jeeTemp = SchedulerUtil.getJob(jobKey.getGroup(),jobKey.getName());
		// The id found through SchedulerUtil is used to fetch the stored record, and the status
		// change is made on that one.
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jeeTemp.getJobId());
		
		jee.setStatus(Trigger.TriggerState.PAUSED.name());
		
		try {
			DataFactory.getOutputJobInfoExecutor().updateJob(jee);
		}
		catch(Exception e) {
			// A failed update is not rethrown; its message stays on the record and is carried into
			// the PAUSE log entry.
			jee.setErrorMessage(e.getMessage());
		}
		
		DataFactory.getOutputJobInfoExecutor().addJobLifecycleManageLog(jee, OutputJobToDataBaseService.jobAction.PAUSE.name());				
	}

	public void jobsPaused(String jobGroup) {
		
	}

	public void jobResumed(JobKey jobKey) {
		JobExecutedEntity jeeTemp = SchedulerUtil.getJob(jobKey.getGroup(),jobKey.getName());
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jeeTemp.getJobId());
		
		// NORMAL is the status a resumed job returns to, the same one a successful run sets.
		jee.setStatus(Trigger.TriggerState.NORMAL.name());
		try {
			DataFactory.getOutputJobInfoExecutor().updateJob(jee);
		}
		catch(Exception e) {
			jee.setErrorMessage(e.getMessage());
		}
		
		DataFactory.getOutputJobInfoExecutor().addJobLifecycleManageLog(jee, OutputJobToDataBaseService.jobAction.RESUME.name());
	}

	public void jobsResumed(String jobGroup) {
		
	}

	public void schedulerError(String msg, SchedulerException cause) {
		
	}

	public void schedulerInStandbyMode() {
		
	}

	public void schedulerStarted() {
		System.out.println("scheduler started!--------");
	}

	public void schedulerStarting() {
		
	}

	public void schedulerShutdown() {
		
	}

	public void schedulerShuttingdown() {
		
	}

	public void schedulingDataCleared() {
		
	}

}
