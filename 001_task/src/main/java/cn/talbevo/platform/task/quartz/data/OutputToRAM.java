/*
 * Keeps executed-job records in one thread-safe map keyed by job id, shared by every instance
 * because the map is static. Adding and updating both overwrite the entry for that id, and lookups
 * by group and name scan the whole map and also require the record's app name to equal
 * TaskConfig.appName. History and lifecycle-log writes keep nothing here.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OutputToRAM implements OutputJobInfoExecutor {
	/**
	 * ConcurrentHashMap rejects null keys and values, so storing a record whose job id is null
	 * throws NullPointerException.
	 */
	private static Map<String, JobExecutedEntity> jobs = new ConcurrentHashMap<String, JobExecutedEntity>();
	
	public void addJob(JobExecutedEntity jee) {
		jobs.put(jee.getJobId(), jee);
	}

	public void deleteJob(String jobId) {
		if (jobs.containsKey(jobId)) {
			jobs.remove(jobId);
		}
	}
	
	/**
	 * The id is resolved through getJob(group, name), so a record stored under another app name is
	 * not found and nothing is removed.
	 */
	public void deleteJob(String groupName, String jobName){
		JobExecutedEntity jee=getJob(groupName,jobName);
		if(jee!=null && jobs.containsKey(jee.getJobId())){
			jobs.remove(jee.getJobId());
		}
	}	

	public void updateJob(JobExecutedEntity jee) {
		jobs.put(jee.getJobId(), jee);
	}

	public void addJobHistory(JobExecutedEntity jee) {
		//do nothing
	}
	
	public void addJobLifecycleManageLog(JobEntity jobEntity,String op){
		//do nothing
	}

	public JobExecutedEntity getJob(String jobId) {
		return jobs.get(jobId);
	}
	
	/**
	 * Linear scan that returns the first match; if several records share group, name and app name,
	 * which one comes back depends on the map's unspecified iteration order.
	 */
	public JobExecutedEntity getJob(String groupName, String jobName){
		JobExecutedEntity jee=null;
		 Iterator<String> iterator=jobs.keySet().iterator();
		  while(iterator.hasNext()){
		   // The entry can vanish between reading its key and fetching it while other threads
		   // remove jobs, hence the null check.
		   jee=jobs.get(iterator.next());
		   if(jee!=null && groupName.equals(jee.getJobGroup()) && jobName.equals(jee.getJobName()) && TaskConfig.appName.equals(jee.getAppName())){
			   return jee;
		   }
		  }
		  return null;
	}	

	/**
	 * The list is a new snapshot of the map's values, but it holds the same record objects, so
	 * changes to a returned record are seen in the map.
	 */
	public List<JobExecutedEntity> getJobs() {
		List<JobExecutedEntity> resultList = new ArrayList<JobExecutedEntity>();
		if(jobs!=null){
			Set<Entry<String, JobExecutedEntity>> set = jobs.entrySet();
			Iterator<Entry<String, JobExecutedEntity>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Entry<String, JobExecutedEntity> entry = iterator.next();
				resultList.add(entry.getValue());
			}
		}
		return resultList;
	}
	
	public Map<String,Object> getJobExecutedHistory(int pageNo,int pageSize,
			String jobGroup, String jobName, Date beginTime, Date endtime, String jobId) {
		
		return null;
	}

	public Map<String,Object> getJobLifecycleHistory(int pageNo,int pageSize, String jobGroup, String jobName, 
			Date beginTime, Date endtime, String action, String jobId) {
		
		return null;
	}
	
	/**
	 * Strips the hyphens from a random UUID, e.g. "123e4567-e89b-12d3-a456-426614174000" becomes
	 * the 32-character "123e4567e89b12d3a456426614174000".
	 */
	public String getNextJobId(){
		return UUID.randomUUID().toString().replaceAll("-", "");
	} 

}
