/*
 * Wraps one process-wide Quartz Scheduler in static methods that keep its jobs in step with stored
 * job records reached through DataFactory's output executor. init must run first, and then start;
 * every other method uses the shared scheduler field directly. Each job gets a JobDetail and one
 * cron trigger that share the same name and group, and its JobEntity is put under JOB_DATAMAP in
 * both data maps. Remove, pause, resume and run-now calls load the stored record first and refuse
 * when its status is BLOCKED. Quartz errors are rethrown as the project's unchecked
 * SchedulerException, which updateJob relies on when it rolls back.
 */
package cn.talbevo.platform.task.quartz;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.data.OutputJobToDataBaseService;
import cn.talbevo.platform.task.quartz.job.PlatformJob;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerUtil {

	/**
	 * Set once by init and shared by all methods. Only start and shutdown check it for null, so
	 * the others need init to have run.
	 */
	private static Scheduler scheduler = null;

	// 放在 dataMap 中，传递 Job 参数信息
	public static final String JOB_DATAMAP = "platform-jobinfo";

	private static Logger logger = LoggerFactory.getLogger(SchedulerUtil.class);

	/**
	 * 通过 factory 初始化 scheduler, 只会执行一次
	 */
	public static synchronized void init() {
		// Together with synchronized, this makes a second call log a warning and keep the first
		// instance.
		if (scheduler != null) {
			logger.warn("The Sheduler Container was Started!");
			return;
		}
		try {
			// StdSchedulerFactory builds this from the Quartz properties configuration and returns
			// the same default scheduler on later calls.
			scheduler = StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Can not get Scheduler instance from StdSchedulerFactory!");
		}
	}

	/**
	 * 启动 Job 容器
	 */
	public static void start() {
		if (scheduler == null) {
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("The scheduler isn't initialized!");
		}
		try {
			// Skips the call when the scheduler is already started, so start can be called more
			// than once.
			if (!scheduler.isStarted()) {
				scheduler.start();
			}
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("The scheduler cannot be started!");
		}
	}

	public static void shutdown() {
		if (scheduler == null) {
			logger.warn("The scheduler doesn't exists!");
			return;
		}
		try {
			// Passing true waits for running jobs to finish. The field keeps the shut-down
			// instance, so a later init call only logs a warning.
			scheduler.shutdown(true);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加Job和对应的trigger
	 * 
	 * @param job
	 */
	@SuppressWarnings("unchecked")
	public static JobDetail addJob(JobEntity job) {
		String jobClass = job.getJobClass();
		Class<PlatformJob> clz = null;
		String jobGroup = job.getJobGroup();
		String jobName = job.getJobName();
		String cronExpresstion = job.getCronExpression();
		int priority = job.getPriority();
		// Defaults are written into the caller's entity in place, so the caller sees the new
		// createTime, jobId and appName.
		if (job.getCreateTime() == null) {
			job.setCreateTime(new Date());
		}
		// A jobId is only generated when it is null or empty, so re-adding a stored entity (as
		// updateJob and resumeJob do) keeps its id.
		if (job.getJobId() == null || "".equals(job.getJobId())) {
			job.setJobId(DataFactory.getOutputJobInfoExecutor().getNextJobId());
		}
		// 设置 appName
		job.setAppName(TaskConfig.appName);
		try {
			// Any loading failure becomes the project exception. The cast is unchecked and adds no
			// check of its own.
			clz = (Class<PlatformJob>) Class.forName(jobClass);
		} catch (Exception e) {
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("【" + jobClass + "】" + "JobClass dost not exits or class isn't valid!");
		}
		logger.info("add job:{}", job);
		// 构造 job 信息
		JobDetail jd = JobBuilder.newJob(clz).withIdentity(jobName, jobGroup).build();
		// 放入参数，运行时的方法可以获取
		jd.getJobDataMap().put(JOB_DATAMAP, job);
		// 表达式调度构建器(即任务执行的时间)
		CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpresstion);
		// 按新的cronExpression表达式构建一个新的trigger
		Trigger ct = TriggerBuilder.newTrigger().withIdentity(jobName, jobGroup).withSchedule(scheduleBuilder)
				.withPriority(priority).build();
		// 将 job 放入触发器，在触发器中，可以获取关联的 job 信息
		ct.getJobDataMap().put(JOB_DATAMAP, job);
		// A bad cron string already failed above with Quartz's unchecked exception, which is not
		// wrapped. Here an existing job with the same name and group makes scheduleJob fail, and
		// that failure is wrapped.
		try {
			// 将相关数据交给 scheduler 执行
			scheduler.scheduleJob(jd, ct);
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to add job！Detail:" + e.getMessage());
		}
		return jd;
	}

	/**
	 * 更新job
	 * 
	 * @param job
	 */
	public static void updateJob(JobEntity job) {
		// Set before the lookup, so the caller's entity is stamped even when the update fails.
		job.setUpdateTime(new Date());
		// 获取旧任务数据
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(job.getJobId());
		if (jee == null) {
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Job is not exists!");
		}
		logger.info("update job:{} to {}", jee, job);
		// Captured before removal so the rollback below only restores a job that really was in the
		// scheduler.
		boolean scheduled = checkExists(jee.getJobGroup(), jee.getJobName());
		// 删除旧任务
		removeJob(jee.getJobId(), OutputJobToDataBaseService.jobAction.UPDATE.name());
		// 添加新任务
		try {
			// Fails on an unknown class, a bad cron expression or a duplicate name and group. For
			// example, a typo in the cron string reaches the catch after the old job is already
			// gone.
			addJob(job);
		} catch (RuntimeException e) {
			// 添加失败时恢复调度器中原有的旧任务，暂停的仍暂停
			if (scheduled) {
				// Re-adds the old record with its old class, cron and id. The UPDATE removal above
				// kept the stored row, so pauseJob can still look it up by id.
				addJob(jee);
				if (Trigger.TriggerState.PAUSED.name().equals(jee.getStatus())) {
					pauseJob(jee.getJobId());
				}
			}
			// The original failure is rethrown even after a successful restore.
			throw e;
		}
	}

	/**
	 * 检查 job 是否存在
	 *
	 * @param jobGroup
	 *            job group name
	 * @param jobName
	 *            job name
	 * @return true or false
	 */
	public static boolean checkExists(String jobGroup, String jobName) {
		// JobKey takes name first and group second, which is the reverse of this method's
		// parameters.
		JobKey jobKey = new JobKey(jobName, jobGroup);
		try {
			return scheduler.checkExists(jobKey);
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(e.getMessage());
		}
	}

	/**
	 * 根据 jobId 移除一个任务
	 *
	 * @param jobId
	 */
	public static void removeJob(String jobId, String action) {
		// A missing record reaches the private overload as null, which only logs a warning.
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jobId);
		removeJob(jee, action);
	}

	/**
	 * 移除一个任务
	 *
	 * @param groupName
	 *            任务组名
	 * @param jobName
	 *            任务名称
	 */
	public static void removeJob(String groupName, String jobName, String action) {
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(groupName, jobName);
		removeJob(jee, action);
	}

	/**
	 * Pauses, unschedules and deletes, in that order, using keys built from the record's name and
	 * group (the same identity addJob uses for both objects). It then logs a DELETE lifecycle
	 * entry and deletes the stored row unless the action is UPDATE.
	 */
	private static void removeJob(JobExecutedEntity jee, String action) {
		try {
			if (jee == null) {
				logger.warn("The job is not exists!");
				return;
			}
			String jobGroup = jee.getJobGroup();
			String jobName = jee.getJobName();
			logger.info("delete jobGroup:" + jobGroup + " jobName:" + jobName + " jobAction:" + action);
			// Status comes from the stored record, not from the live trigger state.
			if (Trigger.TriggerState.BLOCKED.name().equals(jee.getStatus())) {
				throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("job is executing!");
			}
			scheduler.pauseTrigger(TriggerKey.triggerKey(jobName, jobGroup));// 停止触发器
			scheduler.unscheduleJob(TriggerKey.triggerKey(jobName, jobGroup));// 移除触发器
			scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));// 删除任务
			// 记录删除日志
			DataFactory.getOutputJobInfoExecutor().addJobLifecycleManageLog(jee,
					OutputJobToDataBaseService.jobAction.DELETE.name());
			// 如果不是更新任务则删除jobinfo表记录
			if (!OutputJobToDataBaseService.jobAction.UPDATE.name().equals(action)) {
				DataFactory.getOutputJobInfoExecutor().deleteJob(jee.getJobId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(
					String.format("Fail to remove Job! [jobId:%s] detail:%s", jee.getJobId(), e.getMessage()));
		}
	}

	/**
	 * 添加任务失败之后，移除已经添加的Job
	 *
	 * @param jobGroup
	 *            任务组名
	 * @param jobName
	 *            任务名称
	 */
	public static void removeJobAfterAddJobFail(String jobGroup, String jobName) {
		// Does the same three scheduler steps as removeJob, but leaves stored records and
		// lifecycle logs untouched.
		try {
			scheduler.pauseTrigger(TriggerKey.triggerKey(jobName, jobGroup));// 停止触发器
			scheduler.unscheduleJob(TriggerKey.triggerKey(jobName, jobGroup));// 移除触发器
			scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));// 删除任务
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(String.format("Fail to remove Job! [jobGroup:%s  jobName:%s] detail:%s",
					jobGroup, jobName, e.getMessage()));
		}
	}

	/**
	 * 暂停一个Job
	 *
	 * @param jobId
	 *
	 */
	public static void pauseJob(String jobId) {
		try {
			JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jobId);
			// An unknown jobId returns silently instead of failing.
			if (jee == null) {
				return;
			}
			if (Trigger.TriggerState.BLOCKED.name().equals(jee.getStatus())) {
				throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("job is executing!");
			}
			// Pausing by JobKey pauses every trigger of that job, including a pending run-now
			// trigger.
			scheduler.pauseJob(JobKey.jobKey(jee.getJobName(), jee.getJobGroup()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(String.format("Fail to pause job! [jobId:%s] detail:%s", jobId, e.getMessage()));
		}
	}

	/**
	 * 暂停所有job
	 */
	public static void pauseAll() {
		try {
			// Acts on every group in the scheduler and does not read or update stored records.
			scheduler.pauseAll();
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to pause job!");
		}
	}

	/**
	 * 重启一个Job
	 *
	 * @param jobId
	 */
	public static void resumeJob(String jobId) {
		try {
			JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jobId);
			if (jee == null) {
				return;
			}
			if (Trigger.TriggerState.BLOCKED.name().equals(jee.getStatus())) {
				throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("job is executing!");
			}
			JobKey jobKey = JobKey.jobKey(jee.getJobName(), jee.getJobGroup());
			// When the job is missing from the scheduler, it is only rebuilt if its stored status
			// is ERROR. Any other status does nothing.
			if (scheduler.checkExists(jobKey)) {
				scheduler.resumeJob(jobKey);
			} else {// 表中有，实际的Job不存在的，直接重新创建job
				if (Trigger.TriggerState.ERROR.name().equals(jee.getStatus())) {
					// Reset before addJob so the rebuilt entity carries NORMAL in its data maps.
					jee.setStatus(Trigger.TriggerState.NORMAL.name());
					addJob(jee);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(String.format("Fail to resume job! [jobId:%s] detail:%s", jobId, e.getMessage()));
		}
	}

	/**
	 * 重启所有Job
	 */
	public static void resumeAll() {
		try {
			scheduler.resumeAll();
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to resume job!");
		}
	}

	/**
	 * 立即使用自定义的参数执行一次Job(参数会进行覆盖)
	 *
	 * @param jobId
	 *            任务ID
	 * @param jobParam
	 *            参数
	 */
	public static void executeJobImmediatelyWithParams(String jobId, String jobParam) {
		logger.info("====================executeJobImmediatelyWithParams======================");
		JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jobId);
		if (jee == null) {
			return;
		}
		// Thrown outside the try, so this exception reaches the caller unwrapped.
		if (Trigger.TriggerState.BLOCKED.name().equals(jee.getStatus())) {
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("job is executing!");
		}
		String jobName = jee.getJobName();
		String jobGroup = jee.getJobGroup();
		try {
			logger.info(String.format("Executing job immediately with parameters! [jobGroup:%s  jobName:%s  jobParam:%s]",
					jobGroup, jobName, jobParam));
			JobDetail jd = scheduler.getJobDetail(JobKey.jobKey(jobName, jobGroup));
			if (jd == null) {
				throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Job is not exists!");
			}
			Trigger oldTrigger = scheduler.getTrigger(TriggerKey.triggerKey(jobName, jobGroup));
			if (oldTrigger == null) {
				throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("The trigger of job is not exists!");
			}
			// The entity is taken from the cron trigger's data map, not from the JobDetail's.
			JobEntity je = (JobEntity) oldTrigger.getJobDataMap().get(JOB_DATAMAP);
			// 复制出一个新的 job 数据实体再修改参数，避免改动原 trigger 的 dataMap 数据
			JobEntity newJe = new JobEntity();
			// BeanUtils.copyProperties takes the destination first. It copies property values one
			// by one, so jobParam can change on the copy only.
			BeanUtils.copyProperties(newJe, je);
			newJe.setJobParam(jobParam);
			// The "_1" suffix on name and group keeps this one-off trigger's key apart from the
			// cron trigger, which uses the bare jobName/jobGroup. An earlier "_1" trigger is
			// unscheduled first, so a repeat call replaces it instead of failing on a duplicate key.
			// Only the trigger is scheduled, so the jobAdded listener does not store the job again
			// while this run is under way.
			Trigger newTrigger = TriggerBuilder.newTrigger().withIdentity(jobName + "_1", jobGroup + "_1").startNow()
					.forJob(jd) // 参数要与上面 scheduler.getJobDetail 的相同
					.build();
			// Quartz's merged data map lets trigger entries override job entries, so the run sees
			// newJe with the new jobParam.
			newTrigger.getJobDataMap().put(JOB_DATAMAP, newJe);
			logger.debug("NewTrigger params toString:{}", newJe.getJobParam());
			logger.debug("SchedulerUtil scheduleJob ******{}", jobParam);
			scheduler.unscheduleJob(newTrigger.getKey());
			scheduler.scheduleJob(newTrigger);
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException(
					String.format("Fail to execute job! [jobGroup:%s  jobName:%s].detail:%s", jobGroup, jobName, e.getMessage()));
		}
	}

	/**
	 * 清除所有Job(使用时要慎重)
	 */
	public static void clear() {
		try {
			// Removes every job, trigger and calendar from the scheduler. Stored job records stay.
			scheduler.clear();
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to clear all job data!");
		}
	}

	/**
	 * 查询目前的任务列表
	 */
	public static List<JobExecutedEntity> getJobs() {
		try {
			GroupMatcher<JobKey> matcher = GroupMatcher.anyJobGroup();
			// Run-now triggers use a "_1" group but are attached to the original job, so they add
			// no extra keys here.
			Set<JobKey> jobKeys = scheduler.getJobKeys(matcher);
			if (jobKeys == null) {
				return null;
			}
			Iterator<JobKey> iter = jobKeys.iterator();
			List<JobExecutedEntity> resultList = new ArrayList<JobExecutedEntity>();
			while (iter.hasNext()) {
				JobKey jobKey = iter.next();
				// Each entry is built by getJob, so one job without its same-named trigger makes
				// the whole call fail.
				resultList.add(getJob(jobKey.getGroup(), jobKey.getName()));
			}
			return resultList;
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to get jobs!");
		}
	}

	/**
	 * 获取某个任务的详细信息
	 *
	 * @param jobGroup
	 * @param jobName
	 * @return
	 */
	public static JobExecutedEntity getJob(String jobGroup, String jobName) {
		try {
			// Returns null only when the JobDetail is missing.
			JobDetail jd = scheduler.getJobDetail(JobKey.jobKey(jobName, jobGroup));
			if (jd == null) {
				return null;
			}
			JobEntity jobEntity = (JobEntity) jd.getJobDataMap().get(JOB_DATAMAP);

			JobExecutedEntity jee = new JobExecutedEntity();
			// Copies the entity stored with the JobDetail. A run-now call changes only its copy,
			// so the parameters here stay the scheduled ones.
			BeanUtils.copyProperties(jee, jobEntity);

			// If no trigger exists under the job's own name, the lines below fail and the call
			// ends in "Fail to get job!".
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(jobName, jobGroup));
			// Previous fire time is null until the cron trigger has fired once.
			jee.setFireTime(trigger.getPreviousFireTime());
			jee.setFinalFireTime(trigger.getFinalFireTime());
			jee.setNextFireTime(trigger.getNextFireTime());
			jee.setStartTime(trigger.getStartTime());
			jee.setEndTime(trigger.getEndTime());
			// Live trigger state, for example NORMAL, PAUSED or BLOCKED. The pause, remove and
			// resume checks read this status from the stored record instead.
			jee.setStatus(scheduler.getTriggerState(TriggerKey.triggerKey(jobName, jobGroup)).name());
			return jee;
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to get job!");
		}
	}

	public static void addSchedulerListener(SchedulerListener schedulerListener) {
		try {
			// The listener receives scheduler-wide events such as jobs being added.
			scheduler.getListenerManager().addSchedulerListener(schedulerListener);
		} catch (Exception e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to add schedulerListener!");
		}
	}

	public static void addJobListener(JobListener jobListener) {
		try {
			// Added without a matcher, so Quartz calls the listener for every job.
			scheduler.getListenerManager().addJobListener(jobListener);
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to add jobListener!");
		}
	}

	public static void unSchedulerJob(String jobGroup, String jobName) {
		try {
			// addJob builds the JobDetail without storeDurably, so Quartz also deletes the job
			// once its last trigger is removed.
			scheduler.unscheduleJob(TriggerKey.triggerKey(jobName, jobGroup));// 移除触发器

		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new cn.talbevo.platform.task.quartz.exception.SchedulerException("Fail to unSchedulerJob!");
		}

	}
	
	public static String getSchedulerInstanceId() {
		try {
			// Unlike the other methods, a failure here returns null instead of throwing.
			return scheduler.getSchedulerInstanceId();
		} catch (SchedulerException e) {
			e.printStackTrace();
			return null;
		}
	}

}
