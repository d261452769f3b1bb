/*
 * Supplies the job list to load by reading every stored job for TaskConfig.appName and returning
 * the jobs as plain JobEntity values.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;

import java.util.ArrayList;
import java.util.List;

public class InputFromDataBase implements InputJobInfoExecutor {

	@Override
	public List<JobEntity> getJobs() {
		List<JobExecutedEntity>  list = OutputJobToDataBaseService.getJobs(TaskConfig.appName);
		List<JobEntity> result = new ArrayList<JobEntity>();
		// Copies element by element because a List<JobExecutedEntity> cannot be returned as a
		// List<JobEntity>, even though each element is one.
		for (JobExecutedEntity jee :list){
			result.add(jee);
		}
		return result;
	}
}
