/*
 * Handles a job-add request. It reads and validates the form parameters into a JobEntity. When the
 * job output executor is the database one, it rejects a task id, group and name combination that
 * already exists. Otherwise it passes the entity to SchedulerUtil.addJob and writes a success
 * result. Validation failures throw and are reported by TaskExceptionFilter.
 */
package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.data.OutputJobToDataBaseService;
import cn.talbevo.platform.task.quartz.data.OutputToDataBase;
import cn.talbevo.platform.task.visual.web.JobCheckUtil;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/job/add.do")
public class JobAddServlet extends HttpServlet {
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is handled the same way as POST.
		doPost(req, resp);
	}

	/**
	 * 功能描述：
	 *
	 * @param request  the {@link HttpServletRequest} object that
	 *                         contains the request the client made of
	 *                         the servlet
	 *
	 * @param response the {@link HttpServletResponse} object that
	 *                         contains the response the servlet sends
	 *                         to the client
	 * @throws ServletException
	 * @throws IOException
	 *
	 *
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Invalid input throws here, before any duplicate check or scheduling.
		JobEntity jobEntity = checkAndGetJobParam(request);
		// 如果使用DB抽取，需要验证名称是否重复
		if(DataFactory.getOutputJobInfoExecutor()
				.getClass()
				.equals(OutputToDataBase.class)
				&& OutputJobToDataBaseService.isExistsOfJob(jobEntity.getTaskId(), jobEntity.getJobGroup(), jobEntity.getJobName())){
			ServletResponseUtil
					.getResponseBuilder(response)
					.append(Result.error("分组与job名已同时存在，请换一个试试。", null)).flush().close();
			// Stops after the error result, so nothing is added.
			return;
		}
		// Reached only once validation and the optional duplicate check have passed.
		SchedulerUtil.addJob(jobEntity);
		ServletResponseUtil.getResponseBuilder(response).append(Result.ok("任务添加成功！")).flush().close();
	}

	/**
	 * Public helper that validates every field and builds the JobEntity.
	 */
	public JobEntity checkAndGetJobParam(HttpServletRequest request) {
		// taskId is not validated and may be null.
		String taskId = request.getParameter("taskId");
		String jobName = request.getParameter("jobName");
		String jobGroup = request.getParameter("jobGroup");
		String cronExpression = request.getParameter("cronExpression");
		String jobParam = request.getParameter("jobParam");
		String jobClass = request.getParameter("jobClass");
		String jobDescription = request.getParameter("jobDescription");
		String priorityTemp = request.getParameter("priority");
		String stopExecutingWhenExceptionTemp = request.getParameter("stopExecutingWhenException");
		// appName is taken from configuration, never from the request.
		String appName = TaskConfig.appName;
		JobCheckUtil.checkJobName(jobName);

		JobCheckUtil.checkJobGroup(jobGroup);
		JobCheckUtil.checkCronExpression(cronExpression);
		JobCheckUtil.checkJobParam(jobParam);
		JobCheckUtil.checkJobClass(jobClass);
		JobCheckUtil.checkJobDescription(jobDescription);
		JobCheckUtil.checkAppName(appName);
		// Missing values get defaults: true for stopping on exception, and the Quartz default
		// priority.
		boolean stopExecutingWhenException = JobCheckUtil.checkStopExecutingWhenException(stopExecutingWhenExceptionTemp);
		int priority = JobCheckUtil.checkPriority(priorityTemp);

		JobEntity jobEntity = new JobEntity();
		jobEntity.setJobName(jobName);
		jobEntity.setJobGroup(jobGroup);
		jobEntity.setCronExpression(cronExpression);
		jobEntity.setJobParam(jobParam);
		jobEntity.setJobClass(jobClass);
		jobEntity.setJobDescription(jobDescription);
		jobEntity.setAppName(appName);
		jobEntity.setPriority(priority);
		jobEntity.setStopExecutingWhenException(stopExecutingWhenException);
		jobEntity.setTaskId(taskId);
		return jobEntity;
	}
}
