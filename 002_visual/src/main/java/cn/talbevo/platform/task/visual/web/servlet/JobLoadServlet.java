package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/job/load.do")
public class JobLoadServlet extends HttpServlet{
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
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
		String jobGroup       = request.getParameter("jobGroup");
		String jobName        = request.getParameter("jobName");


		JobExecutedEntity jeeTemp = SchedulerUtil.getJob(jobGroup, jobName);
		if(null == jeeTemp) {
			Map<String, Object> result = new HashMap<>();
			result.put("message", "job不存在!");
			ServletResponseUtil.getResponseBuilder(response).append(Result.ok(result)).flush().close();
		}else {
			// 找到任务后，再从数据源中获取任务信息
			String jobId = jeeTemp.getJobId();
			JobExecutedEntity jee = DataFactory.getOutputJobInfoExecutor().getJob(jobId);
			ServletResponseUtil.getResponseBuilder(response).append(Result.ok(jee)).flush().close();
		}
	}
}
