/*
 * Implements the output contract by delegating to the static MongoDB service, with two added
 * behaviors: addJob inserts or updates depending on whether the job exists, and deleting a job
 * also removes its execution and lifecycle history.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.db.DBUtil;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class OutputToDataBase implements OutputJobInfoExecutor {

	@Override
	public void addJob(JobExecutedEntity jee) {
		// Existence is checked by taskId, group and name, but the update path matches on jee's
		// jobId, so the entity must carry the stored job's id for an existing job to change.
		if(!OutputJobToDataBaseService.isExistsOfJob(jee.getTaskId(), jee.getJobGroup(), jee.getJobName())){
			OutputJobToDataBaseService.saveJob(jee);
		}else{
			OutputJobToDataBaseService.updateJob(jee);
		}
	}

	@Override
	public void deleteJob(String jobId) {
		// Both history collections are cleared by jobId before the job document itself is removed.
		OutputJobToDataBaseService.deleteJobExecHistory(jobId);
		OutputJobToDataBaseService.deleteJobLifecycleHistory(jobId);
		OutputJobToDataBaseService.deleteJob(jobId);
	}

	@Override
	public void deleteJob(String groupName, String jobName) {
		// The job is resolved within TaskConfig.appName; when none is found, nothing is deleted.
		JobExecutedEntity jee = getJob(groupName, jobName);
		if(jee!=null){
			OutputJobToDataBaseService.deleteJobExecHistory(jee.getJobId());
			OutputJobToDataBaseService.deleteJobLifecycleHistory(jee.getJobId());
			OutputJobToDataBaseService.deleteJob(jee.getJobId());
		}
	}

	@Override
	public void updateJob(JobExecutedEntity jee) {
		OutputJobToDataBaseService.updateJob(jee);
	}

	@Override
	public void addJobHistory(JobExecutedEntity jee) {
		OutputJobToDataBaseService.saveJobExecHistory(jee);
	}

	@Override
	public void addJobLifecycleManageLog(JobEntity jobEntity,String action) {
		OutputJobToDataBaseService.saveJobLifecycleHistory(jobEntity,action);
	}

	@Override
	public JobExecutedEntity getJob(String jobId) {
		return OutputJobToDataBaseService.getJob(jobId);
	}

	@Override
	public JobExecutedEntity getJob(String groupName, String jobName) {
		return OutputJobToDataBaseService.getJob(groupName, jobName);
	}

	@Override
	public List<JobExecutedEntity> getJobs() {
		return OutputJobToDataBaseService.getJobs(TaskConfig.appName);
	}

	@Override
	public Map<String, Object> getJobExecutedHistory(int pageNo, int pageSize, String jobGroup, String jobName,
			Date beginTime, Date endtime,String jobId) {
		return OutputJobToDataBaseService.getJobExecutedHistory(pageNo, pageSize, jobGroup, jobName, beginTime, endtime,jobId);
	}

	@Override
	public Map<String, Object> getJobLifecycleHistory(int pageNo,
			int pageSize, String jobGroup, String jobName, Date beginTime,
			Date endtime, String action,String jobId) {
		return OutputJobToDataBaseService.getJobLifecycleHistory(pageNo, pageSize, jobGroup, jobName, beginTime, endtime, action,jobId);
	}

	@Override
	public String getNextJobId() {
		// Prefixes JOB to the value DBUtil.nextValue returns for key jobId, padded to eight
		// digits: 42 gives JOB00000042, and values longer than eight digits print in full.
		return new StringBuffer().append("JOB").append(String.format("%08d", DBUtil.nextValue("jobId"))).toString();
	}

}
