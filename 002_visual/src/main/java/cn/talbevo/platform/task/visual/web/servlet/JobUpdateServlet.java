/*
 * Updates an existing job from request parameters. doPost first builds a JobEntity through
 * checkAndGetJobParam, which runs all checks before it creates the entity. It then hands that
 * entity to SchedulerUtil.updateJob and writes a success Result. An exception from any check
 * leaves both the update and the success message undone.
 */
package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.visual.web.JobCheckUtil;
import cn.talbevo.platform.task.visual.web.JobIllegalArgumentException;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/job/update.do" })
public class JobUpdateServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is routed to doPost, so both verbs perform the update.
		this.doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		JobEntity jobEntity = checkAndGetJobParam(request);
		SchedulerUtil.updateJob(jobEntity);
		ServletResponseUtil.getResponseBuilder(response).append(Result.ok("任务修改成功！")).flush().close();
	}

	// Reads eleven request parameters, checks them, and returns a filled JobEntity; it is public,
	// so it can be called apart from doPost.
	public JobEntity checkAndGetJobParam(HttpServletRequest request) {
		String jobName = request.getParameter("jobName");
		String jobGroup = request.getParameter("jobGroup");
		String cronExpression = request.getParameter("cronExpression");
		String jobParam = request.getParameter("jobParam");
		String jobClass = request.getParameter("jobClass");
		String jobDescription = request.getParameter("jobDescription");
		String appName = request.getParameter("appName");
		String priorityTemp = request.getParameter("priority");
		String jobId = request.getParameter("jobId");
		String taskId = request.getParameter("taskId");
        String stopExecutingWhenExceptionTemp = request.getParameter("stopExecutingWhenException");

		// jobId and taskId are checked before the JobCheckUtil calls, so a missing id is reported
		// ahead of any other field problem. Null and "" both throw JobIllegalArgumentException
		// with a message naming the parameter.
		if (jobId == null || "".equals(jobId)) {
			throw new JobIllegalArgumentException(String.format("参数[%s]不能为空！", "jobId"));
		}

		if (taskId == null || "".equals(taskId)) {
			throw new JobIllegalArgumentException(String.format("参数[%s]不能为空！", "taskId"));
		}

		// The results of these calls are not used, so the entity below receives these strings
		// exactly as they were read from the request.
		JobCheckUtil.checkJobName(jobName);
		JobCheckUtil.checkJobGroup(jobGroup);
		JobCheckUtil.checkCronExpression(cronExpression);
		JobCheckUtil.checkJobParam(jobParam);
		JobCheckUtil.checkJobClass(jobClass);
		JobCheckUtil.checkJobDescription(jobDescription);
		JobCheckUtil.checkAppName(appName);
        // Unlike the calls above, these two produce the typed values the entity stores: a boolean
        // flag from the raw text here, and an int priority on the next line.
        boolean stopExecutingWhenException = JobCheckUtil.checkStopExecutingWhenException(stopExecutingWhenExceptionTemp);
		int priority = JobCheckUtil.checkPriority(priorityTemp);

		// The entity is created only after every check has returned, so this method never hands
		// out a partly filled entity.
		JobEntity jobEntity = new JobEntity();
		jobEntity.setJobName(jobName);
		jobEntity.setJobGroup(jobGroup);
		jobEntity.setCronExpression(cronExpression);
		jobEntity.setJobParam(jobParam);
		jobEntity.setJobClass(jobClass);
		jobEntity.setJobDescription(jobDescription);
		jobEntity.setAppName(appName);
		jobEntity.setPriority(priority);
		jobEntity.setJobId(jobId);
		jobEntity.setTaskId(taskId);
		jobEntity.setStopExecutingWhenException(stopExecutingWhenException);

		return jobEntity;
	}
}
