/*
 * Contract for persisting jobs and their records: creating, updating, deleting and looking up jobs
 * by id or by group and name, appending execution and lifecycle entries, paging through both
 * histories and producing new job ids.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OutputJobInfoExecutor {
	public void addJob(JobExecutedEntity jee);
	public void deleteJob(String jobId);
	public void deleteJob(String groupName ,String jobName);
	public void updateJob(JobExecutedEntity jee);
	public JobExecutedEntity getJob(String jobId);
	public JobExecutedEntity getJob(String groupName,String jobName);
	public List<JobExecutedEntity> getJobs();
	public void addJobHistory(JobExecutedEntity jee);
	public void addJobLifecycleManageLog(JobEntity jobEntity, String action);
	public String getNextJobId();
	/**
	 * Both history queries return a map holding a pagination object and one page of entries.
	 */
	public Map<String, Object> getJobExecutedHistory(int pageNo, int pageSize, String jobGroup, String jobName, Date beginTime, Date endtime,String jobId);
	public Map<String, Object> getJobLifecycleHistory(int pageNo, int pageSize, String jobGroup, String jobName, Date beginTime, Date endtime, String action,
			String jobId);
}
