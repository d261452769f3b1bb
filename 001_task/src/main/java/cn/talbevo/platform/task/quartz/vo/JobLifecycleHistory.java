/*
 * A read-only record of one lifecycle event: the job's definition fields at that moment, the
 * action and its time. It has no setters, so its private fields are set by reflection from keys of
 * the same name, and renaming a field silently drops that key.
 */
package cn.talbevo.platform.task.quartz.vo;

import java.util.Date;

/**
 * 任务生命周期日志：一次操作时的任务定义快照与操作(ADD, DELETE, PAUSE, RESUME, COMPLETE)，由 ObjectDBObjectUtil 按字段填入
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
	/**
	 * The history query matches on this, so "ADD" keeps only the first record of a job that was
	 * added and then paused.
	 */
	private String action;
	/**
	 * Set when the action is saved; in DataBaseTest a begin/end range taken around the saves finds
	 * the record.
	 */
	private Date createTime;
	private String jobId;

	public String getAppName() {
		return appName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public String getJobName() {
		return jobName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public String getJobParam() {
		return jobParam;
	}

	public String getJobClass() {
		return jobClass;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isStopExecutingWhenException() {
		return stopExecutingWhenException;
	}

	public String getAction() {
		return action;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getJobId() {
		return jobId;
	}
}
