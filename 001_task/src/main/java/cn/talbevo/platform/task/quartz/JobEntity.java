/*
 * A plain mutable bean for one job's definition: its identity (jobId, taskId, appName, group and
 * name), its cron schedule, the job class and parameter, and status and times. JobExecutedEntity
 * extends it with run data. The tests pass it to SchedulerUtil.addJob, which fills in the jobId,
 * and read it back through SchedulerUtil and the output executors.
 */
package cn.talbevo.platform.task.quartz;

import java.util.Date;

/**
 * 任务定义，放在 JobDataMap 的 "platform-jobinfo" 中传给 Job
 */
public class JobEntity {

	/**
	 * In the tests, addJob sets this to 32 lowercase hex characters. Stored job documents use it
	 * as their Mongo _id, and history records refer to it as jobId.
	 */
	private String jobId;
	private String taskId;
	private String appName;
	private String jobGroup;
	private String jobName;
	/**
	 * A Quartz cron with a seconds field: "* * * * * ?" fires every second. A cron with a fixed
	 * year, as the tests build, fires once and the job then ends up COMPLETE.
	 */
	private String cronExpression;
	private String jobParam;
	/**
	 * A fully qualified name, taken from Class.getName() in the tests.
	 */
	private String jobClass;
	private String jobDescription;
	private int priority;
	/**
	 * The tests store true for every job. With it, a run that throws leaves the job ERROR in the
	 * store and PAUSED in the scheduler.
	 */
	private boolean stopExecutingWhenException;
	/**
	 * The tests use NORMAL, PAUSED, ERROR, COMPLETE and the empty string. Stored jobs that are
	 * ERROR or COMPLETE are not scheduled at start.
	 */
	private String status;
	private Date createTime;
	private Date updateTime;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getJobParam() {
		return jobParam;
	}

	public void setJobParam(String jobParam) {
		this.jobParam = jobParam;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isStopExecutingWhenException() {
		return stopExecutingWhenException;
	}

	public void setStopExecutingWhenException(boolean stopExecutingWhenException) {
		this.stopExecutingWhenException = stopExecutingWhenException;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
