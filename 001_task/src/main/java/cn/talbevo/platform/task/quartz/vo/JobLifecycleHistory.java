package cn.talbevo.platform.task.quartz.vo;

import java.util.Date;

/**
 * 任务生命周期日志：一次操作时的任务定义快照与操作(ADD, DELETE, PAUSE, RESUME, COMPLETE)
 */
public class JobLifecycleHistory {

	private String appName;
	private String jobGroup;
	private String jobName;
	private String cronExpression;
	private String jobParam;
	private String jobClass;
	private String jobDescription;
	private int priority;
	private boolean stopExecutingWhenException;
	private String action;
	private Date createTime;
	private String jobId;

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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
}
