/*
 * Source of the job definitions to load, returned as a list.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.quartz.JobEntity;

import java.util.List;

public interface InputJobInfoExecutor {
	public List<JobEntity> getJobs();
}
