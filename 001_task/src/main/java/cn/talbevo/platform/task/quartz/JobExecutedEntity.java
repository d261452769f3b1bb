/*
 * Adds per-run data to a job definition: fire times, start and end, runtime and the error text.
 * The same type is saved as an execution history record and returned as a job with its latest run
 * state.
 */
package cn.talbevo.platform.task.quartz;

import java.util.Date;

/**
 * 任务定义加上执行状态：触发时间、耗时与异常信息
 */
public class JobExecutedEntity extends JobEntity {

	private Date fireTime;
	/**
	 * History queries list newest first by this time, and their date range filter on it keeps both
	 * ends: a range of 2000 to 3000 returns both of those records.
	 */
	private Date finalFireTime;
	private Date nextFireTime;
	private Date startTime;
	private Date endTime;
	private long runtime;
	/**
	 * Holds the exception message, e.g. "boom" for a job that throws
	 * JobExecutionException("boom").
	 */
	private String errorMessage;

	public Date getFireTime() {
		return fireTime;
	}

	public void setFireTime(Date fireTime) {
		this.fireTime = fireTime;
	}

	public Date getFinalFireTime() {
		return finalFireTime;
	}

	public void setFinalFireTime(Date finalFireTime) {
		this.finalFireTime = finalFireTime;
	}

	public Date getNextFireTime() {
		return nextFireTime;
	}

	public void setNextFireTime(Date nextFireTime) {
		this.nextFireTime = nextFireTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
