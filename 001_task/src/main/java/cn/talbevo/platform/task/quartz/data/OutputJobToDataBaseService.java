/*
 * Reads and writes job data in three MongoDB collections through DBUtil: the current job
 * definitions, a log of executions and a log of lifecycle actions. Job documents are keyed by the
 * job id in _id, while both logs carry it in a jobId field, which is how deletes and filters tie
 * entries to their job. Lookups copy each stored field back onto a JobExecutedEntity by hand. The
 * two paged queries build an $and filter from whichever arguments are given, count the matches,
 * then fetch one page sorted newest first.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.db.DBUtil;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.exception.WriteToDataBaseException;
import cn.talbevo.platform.task.quartz.vo.JobLifecycleHistory;
import cn.talbevo.platform.task.quartz.vo.Pagination;
import cn.talbevo.platform.task.util.ObjectDBObjectUtil;
import cn.talbevo.platform.task.util.StringUtil;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.WriteResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputJobToDataBaseService {

	private static Logger logger = LoggerFactory
			.getLogger(OutputJobToDataBaseService.class);

	/**
	 * Names for lifecycle actions; the methods here take the action as a free String, so any value
	 * is stored as given.
	 */
	public static enum jobAction {
		ADD, UPDATE, DELETE, PAUSE, RESUME, UNSECHEDULER, EXECUTING, COMPLETE
	}

	/**
	 * Collection names passed to DBUtil.getColl; they are not final, so reassigning one changes
	 * which collection every later call here uses.
	 */
	public static String COLL_JOB = "job";
	public static String COLL_JOB_EXEC_HISTORY = "job_exec_history";
	public static String COLL_JOB_LIFECYCLE_HISTORY = "job_lifecycle_history";

	/**
	 * Counts job documents matching all three of taskId, jobGroup and jobName, exactly and without
	 * appName; true when at least one exists.
	 */
	public static boolean isExistsOfJob(String taskId ,String jobGroup,String jobName) {
		BasicDBObject query = new BasicDBObject();
		query.append("taskId",taskId).append("jobGroup",jobGroup).append("jobName",jobName);
		long count = DBUtil.getColl(COLL_JOB).count(query);
		return (count > 0);
	}
	
	/**
	 * Looks up by _id only, so a job of any appName can be returned; null when nothing matches.
	 * Every stored field is copied onto a new entity, with _id becoming the jobId.
	 */
	public static JobExecutedEntity getJob(String jobId) {
		BasicDBObject query = new BasicDBObject();
		query.append("_id", jobId);
		BasicDBObject basicDBObject = (BasicDBObject) DBUtil.getColl(COLL_JOB)
				.findOne(query);
		if (basicDBObject == null)
			return null;
		JobExecutedEntity jee = new JobExecutedEntity();
		jee.setAppName(basicDBObject.getString("appName"));
		jee.setJobGroup(basicDBObject.getString("jobGroup"));
		jee.setJobName(basicDBObject.getString("jobName"));
		jee.setCronExpression(basicDBObject.getString("cronExpression"));
		jee.setJobParam(basicDBObject.getString("jobParam"));
		jee.setJobClass(basicDBObject.getString("jobClass"));
		jee.setJobDescription(basicDBObject.getString("jobDescription"));
		jee.setPriority(basicDBObject.getInt("priority"));
		jee.setStopExecutingWhenException(basicDBObject
				.getBoolean("stopExecutingWhenException"));
		jee.setFireTime(basicDBObject.getDate("fireTime"));
		jee.setFinalFireTime(basicDBObject.getDate("finalFireTime"));
		jee.setNextFireTime(basicDBObject.getDate("nextFireTime"));
		jee.setRuntime(basicDBObject.getLong("runtime"));
		jee.setStatus(basicDBObject.getString("status"));
		jee.setStartTime(basicDBObject.getDate("startTime"));
		jee.setEndTime(basicDBObject.getDate("endTime"));
		jee.setErrorMessage(basicDBObject.getString("errorMessage"));
		jee.setCreateTime(basicDBObject.getDate("createTime"));
		jee.setUpdateTime(basicDBObject.getDate("updateTime"));
		jee.setJobId(basicDBObject.getString("_id"));
		jee.setTaskId(basicDBObject.getString("taskId"));
		return jee;
	}
	/**
	 * Finds a job by group and name within TaskConfig.appName only; if several match, findOne
	 * returns just one. Fields are copied the same way as in the id lookup.
	 */
	public static JobExecutedEntity getJob(String groupName ,String jobName) {
		BasicDBObject query = new BasicDBObject();
		query.append("appName",TaskConfig.appName)
			.append("jobGroup",groupName)
			.append("jobName",jobName);
		BasicDBObject basicDBObject = (BasicDBObject) DBUtil.getColl(COLL_JOB)
				.findOne(query);
		if (basicDBObject == null)
			return null;
		JobExecutedEntity jee = new JobExecutedEntity();
		jee.setAppName(basicDBObject.getString("appName"));
		jee.setJobGroup(basicDBObject.getString("jobGroup"));
		jee.setJobName(basicDBObject.getString("jobName"));
		jee.setCronExpression(basicDBObject.getString("cronExpression"));
		jee.setJobParam(basicDBObject.getString("jobParam"));
		jee.setJobClass(basicDBObject.getString("jobClass"));
		jee.setJobDescription(basicDBObject.getString("jobDescription"));
		jee.setPriority(basicDBObject.getInt("priority"));
		jee.setStopExecutingWhenException(basicDBObject
				.getBoolean("stopExecutingWhenException"));
		jee.setFireTime(basicDBObject.getDate("fireTime"));
		jee.setFinalFireTime(basicDBObject.getDate("finalFireTime"));
		jee.setNextFireTime(basicDBObject.getDate("nextFireTime"));
		jee.setRuntime(basicDBObject.getLong("runtime"));
		jee.setStatus(basicDBObject.getString("status"));
		jee.setStartTime(basicDBObject.getDate("startTime"));
		jee.setEndTime(basicDBObject.getDate("endTime"));
		jee.setErrorMessage(basicDBObject.getString("errorMessage"));
		jee.setCreateTime(basicDBObject.getDate("createTime"));
		jee.setUpdateTime(basicDBObject.getDate("updateTime"));
		jee.setJobId(basicDBObject.getString("_id"));
		jee.setTaskId(basicDBObject.getString("taskId"));
		return jee;
	}

	/**
	 * Walks a cursor over all job documents for appName and copies each onto an entity as the
	 * single lookups do; the list is empty when none exist. Any failure while reading is rethrown
	 * as WriteToDataBaseException carrying only the message, and the cursor is passed to
	 * DBUtil.closeDBCursor whether or not reading succeeded.
	 */
	public static List<JobExecutedEntity> getJobs(String appName) {
		BasicDBObject query = new BasicDBObject();
		query.append("appName", appName);
		DBCursor dbCursor = null;
		try {
			List<JobExecutedEntity>  result = new ArrayList<JobExecutedEntity>();
			 dbCursor = DBUtil.getColl(COLL_JOB).find(query);
			while (dbCursor.hasNext()) {
				JobExecutedEntity jee = new JobExecutedEntity();
				BasicDBObject basicDBObject = (BasicDBObject) dbCursor.next();
				jee.setAppName(basicDBObject.getString("appName"));
				jee.setJobGroup(basicDBObject.getString("jobGroup"));
				jee.setJobName(basicDBObject.getString("jobName"));
				jee.setCronExpression(basicDBObject.getString("cronExpression"));
				jee.setJobParam(basicDBObject.getString("jobParam"));
				jee.setJobClass(basicDBObject.getString("jobClass"));
				jee.setJobDescription(basicDBObject.getString("jobDescription"));
				jee.setPriority(basicDBObject.getInt("priority"));
				jee.setStopExecutingWhenException(basicDBObject.getBoolean("stopExecutingWhenException"));
				jee.setFireTime(basicDBObject.getDate("fireTime"));
				jee.setFinalFireTime(basicDBObject.getDate("finalFireTime"));
				jee.setNextFireTime(basicDBObject.getDate("nextFireTime"));
				jee.setRuntime(basicDBObject.getLong("runtime"));
				jee.setStatus(basicDBObject.getString("status"));
				jee.setStartTime(basicDBObject.getDate("startTime"));
				jee.setEndTime(basicDBObject.getDate("endTime"));
				jee.setErrorMessage(basicDBObject.getString("errorMessage"));
				jee.setCreateTime(basicDBObject.getDate("createTime"));
				jee.setUpdateTime(basicDBObject.getDate("updateTime"));
				jee.setJobId(basicDBObject.getString("_id"));
				jee.setTaskId(basicDBObject.getString("taskId"));
				result.add(jee);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new WriteToDataBaseException(e.getMessage());
		}finally{
			DBUtil.closeDBCursor(dbCursor);
		}
	}

	/**
	 * Writes a full job document with the entity's jobId as _id; the driver's save replaces an
	 * existing document with that _id or inserts a new one. createTime is always set to now and
	 * updateTime is not written, so a replace drops any earlier updateTime. Returns the write
	 * result's affected count.
	 */
	public static int saveJob(JobExecutedEntity jee) {
		BasicDBObject field = new BasicDBObject();
		field.append("_id",jee.getJobId()); 
		field.append("taskId", jee.getTaskId());
		field.append("appName", jee.getAppName());
		field.append("jobGroup", jee.getJobGroup());
		field.append("jobName", jee.getJobName());
		field.append("cronExpression", jee.getCronExpression());
		field.append("jobParam", jee.getJobParam());
		field.append("jobClass", jee.getJobClass());
		field.append("jobDescription", jee.getJobDescription());
		field.append("priority", jee.getPriority());
		field.append("stopExecutingWhenException",jee.isStopExecutingWhenException());
		field.append("fireTime", jee.getFireTime());
		field.append("finalFireTime", jee.getFinalFireTime());
		field.append("nextFireTime", jee.getNextFireTime());
		field.append("runtime", jee.getRuntime());
		field.append("status", jee.getStatus());
		field.append("startTime", jee.getStartTime());
		field.append("endTime", jee.getEndTime());
		field.append("errorMessage", jee.getErrorMessage());
		field.append("createTime", new Date());
		WriteResult writeResult = DBUtil.getColl(COLL_JOB).save(field);
		return writeResult.getN();
	}

	/**
	 * Removes the job document with this _id and returns how many were removed, 0 when none
	 * matched; history entries are left in place.
	 */
	public static int deleteJob(String jobId) {
		BasicDBObject query = new BasicDBObject();
		query.append("_id", jobId);
		WriteResult writeResult = DBUtil.getColl(COLL_JOB).remove(query);
		return writeResult.getN();
	}

	/**
	 * Uses $set, so only the listed fields change; appName, taskId, jobGroup, jobName and
	 * createTime keep their stored values. The match is on jee's jobId, so an entity without the
	 * stored id updates nothing. updateTime is set to now.
	 */
	public static int updateJob(JobExecutedEntity jee) {
		BasicDBObject query = new BasicDBObject();
		query.append("_id",jee.getJobId()); 
		BasicDBObject field = new BasicDBObject();
		field.append("cronExpression", jee.getCronExpression());
		field.append("jobParam", jee.getJobParam());
		field.append("jobClass", jee.getJobClass());
		field.append("jobDescription", jee.getJobDescription());
		field.append("priority", jee.getPriority());
		field.append("stopExecutingWhenException",
				jee.isStopExecutingWhenException());
		field.append("fireTime", jee.getFireTime());
		field.append("finalFireTime", jee.getFinalFireTime());
		field.append("nextFireTime", jee.getNextFireTime());
		field.append("runtime", jee.getRuntime());
		field.append("status", jee.getStatus());
		field.append("startTime", jee.getStartTime());
		field.append("endTime", jee.getEndTime());
		field.append("errorMessage", jee.getErrorMessage());
		field.append("updateTime", new Date());
		WriteResult writeResult = DBUtil.getColl(COLL_JOB).update(query, new BasicDBObject("$set",field));
		logger.debug("DataBaseService do update======="+jee.getJobParam());
		return writeResult.getN();
	}

	/**
	 * Appends one execution entry; no _id is given, so each call stores a new document, and the
	 * job id goes into jobId rather than _id. createTime records when the entry was written.
	 */
	public static int saveJobExecHistory(JobExecutedEntity jee) {
		BasicDBObject field = new BasicDBObject();
		field.append("appName", jee.getAppName());
		field.append("jobGroup", jee.getJobGroup());
		field.append("jobName", jee.getJobName());
		field.append("cronExpression", jee.getCronExpression());
		field.append("jobParam", jee.getJobParam());
		field.append("jobClass", jee.getJobClass());
		field.append("jobDescription", jee.getJobDescription());
		field.append("priority", jee.getPriority());
		field.append("stopExecutingWhenException",
				jee.isStopExecutingWhenException());
		field.append("fireTime", jee.getFireTime());
		field.append("finalFireTime", jee.getFinalFireTime());
		field.append("nextFireTime", jee.getNextFireTime());
		field.append("runtime", jee.getRuntime());
		field.append("status", jee.getStatus());
		field.append("startTime", jee.getStartTime());
		field.append("endTime", jee.getEndTime());
		field.append("errorMessage", jee.getErrorMessage());
		field.append("createTime", new Date());
		field.append("jobId", jee.getJobId());
		WriteResult writeResult = DBUtil.getColl(COLL_JOB_EXEC_HISTORY).save(
				field);

		return writeResult.getN();
	}

	/**
	 * Removes every execution entry whose jobId matches and returns the count.
	 */
	public static int deleteJobExecHistory(String jobId) {
		BasicDBObject query = new BasicDBObject();
		query.append("jobId", jobId);
		WriteResult writeResult = DBUtil.getColl(COLL_JOB_EXEC_HISTORY).remove(
				query);
		return writeResult.getN();
	}

	/**
	 * Records one lifecycle action as a new document holding the job's definition fields, the
	 * action text and the job id in jobId; createTime is the write time that the lifecycle query
	 * filters and sorts on.
	 */
	public static int saveJobLifecycleHistory(JobEntity jee, String action) {
		BasicDBObject field = new BasicDBObject();
		field.append("appName", jee.getAppName());
		field.append("jobGroup", jee.getJobGroup());
		field.append("jobName", jee.getJobName());
		field.append("cronExpression", jee.getCronExpression());
		field.append("jobParam", jee.getJobParam());
		field.append("jobClass", jee.getJobClass());
		field.append("jobDescription", jee.getJobDescription());
		field.append("priority", jee.getPriority());
		field.append("stopExecutingWhenException",
				jee.isStopExecutingWhenException());
		field.append("action", action);
		field.append("createTime", new Date());
		field.append("jobId", jee.getJobId());
		WriteResult writeResult = DBUtil.getColl(
				COLL_JOB_LIFECYCLE_HISTORY).save(field);
		return writeResult.getN();
	}

	/**
	 * Removes all lifecycle entries for the job.
	 */
	public static int deleteJobLifecycleHistory(String jobId) {
		BasicDBObject query = new BasicDBObject();
		query.append("jobId", jobId);
		WriteResult writeResult = DBUtil.getColl(
				COLL_JOB_LIFECYCLE_HISTORY).remove(query);
		return writeResult.getN();
	}

	/**
	 * Pages lifecycle entries; empty or null text filters and null dates are ignored. The result
	 * map holds the Pagination under page and the entries under list.
	 */
	public static Map<String, Object> getJobLifecycleHistory(int pageNo,
			int pageSize, String jobGroup, String jobName, Date beginTime,
			Date endtime, String action,String jobId) {
		Pagination pagination = new Pagination();
		pagination.setPageNo(pageNo);
		pagination.setPageSize(pageSize);
		// Each supplied filter becomes one clause, and all clauses must hold; with none, all entries match.
		BasicDBList andList = new BasicDBList();
		
		if (!StringUtil.isEmpty(jobGroup)) 
			andList.add(new BasicDBObject("jobGroup", jobGroup));
		if (!StringUtil.isEmpty(jobName))
			andList.add(new BasicDBObject("jobName", jobName));
		if(!StringUtil.isEmpty(jobId))
			andList.add(new BasicDBObject("jobId", jobId));
		if(!StringUtil.isEmpty(action))
			andList.add(new BasicDBObject("action", action));
		
		// Begin and end both test createTime and include their bounds; when both are given, an
		// entry must fall between them.
		if (beginTime != null)
			andList.add(new BasicDBObject("createTime",
					new BasicDBObject("$gte", beginTime)));
		if (endtime != null)
			andList.add(new BasicDBObject("createTime",
					new BasicDBObject("$lte", endtime)));
		BasicDBObject query = new BasicDBObject();
		if (andList.size() > 0)
			query.append("$and", andList);
		// The total counts all matches, not only the returned page, and is cast to int for
		// Pagination.
		long count = DBUtil.getColl(COLL_JOB_LIFECYCLE_HISTORY).count(query);

		pagination.setTotal((int) count);

		BasicDBObject sort = new BasicDBObject("createTime", -1);

		List<JobLifecycleHistory> data = new ArrayList<JobLifecycleHistory>();
		DBCursor dbCursor = null;
		try {
			// pageNo counts from 1: pageNo 3 with pageSize 10 skips 20 entries and returns at most
			// the next 10, newest createTime first.
			dbCursor = DBUtil.getColl(COLL_JOB_LIFECYCLE_HISTORY).find(query)
					.sort(sort).skip((pageNo - 1) * pageSize).limit(pageSize);
			while (dbCursor.hasNext()) {
				BasicDBObject history = (BasicDBObject) dbCursor.next();
				JobLifecycleHistory jobLifecycleHistory = ObjectDBObjectUtil.convertToObject(
						JobLifecycleHistory.class, history);
				data.add(jobLifecycleHistory);
			}
		} finally {
			if (dbCursor != null)
				dbCursor.close();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pagination);
		map.put("list", data);
		return map;
	}

	/**
	 * Uses the same paging and result map as the lifecycle query, but over execution entries, with
	 * no action filter and with dates and sort on finalFireTime instead of createTime.
	 */
	public static Map<String, Object> getJobExecutedHistory(int pageNo,
			int pageSize, String jobGroup, String jobName, Date beginTime,
			Date endTime,String jobId) {
		Pagination pagination = new Pagination();
		pagination.setPageNo(pageNo);
		pagination.setPageSize(pageSize);
		BasicDBList andList = new BasicDBList();
		
		if (!StringUtil.isEmpty(jobGroup))
			andList.add(new BasicDBObject("jobGroup", jobGroup));
		if (!StringUtil.isEmpty(jobName))
			andList.add(new BasicDBObject("jobName", jobName));
		if(!StringUtil.isEmpty(jobId))
			andList.add(new BasicDBObject("jobId", jobId));
		
		// Dates compare against finalFireTime, so entries lacking that field never match a date
		// filter.
		if (beginTime != null)
			andList.add(new BasicDBObject("finalFireTime", new BasicDBObject("$gte", beginTime)));
		if (endTime != null)
			andList.add(new BasicDBObject("finalFireTime", new BasicDBObject("$lte", endTime)));
		BasicDBObject query = new BasicDBObject();
		if (andList.size() > 0)
			query.append("$and", andList);
		
		long count = DBUtil.getColl(COLL_JOB_EXEC_HISTORY).count(query);

		pagination.setTotal((int) count);

		BasicDBObject sort = new BasicDBObject("finalFireTime", -1);

		List<JobExecutedEntity> data = new ArrayList<JobExecutedEntity>();
		DBCursor dbCursor = null;
		try {
			// Skip and limit work as in the lifecycle query, newest finalFireTime first.
			dbCursor = DBUtil.getColl(COLL_JOB_EXEC_HISTORY).find(query)
					.sort(sort).skip((pageNo - 1) * pageSize).limit(pageSize);
			while (dbCursor.hasNext()) {
				BasicDBObject history = (BasicDBObject) dbCursor.next();
				// Entries are mapped by ObjectDBObjectUtil rather than field by field as in the
				// job lookups.
				JobExecutedEntity jee = ObjectDBObjectUtil.convertToObject(
						JobExecutedEntity.class, history);
				data.add(jee);
			}
		} finally {
			if (dbCursor != null)
				dbCursor.close();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pagination);
		map.put("list", data);
		return map;
	}
}
