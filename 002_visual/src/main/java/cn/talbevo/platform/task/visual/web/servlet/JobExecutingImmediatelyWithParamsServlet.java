package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/job/executeWithParams.do")
public class JobExecutingImmediatelyWithParamsServlet extends HttpServlet {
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
		String jobId = request.getParameter("jobId");
		String jobParam = request.getParameter("jobParam");
		SchedulerUtil.executeJobImmediatelyWithParams(jobId, jobParam);
		ServletResponseUtil.getResponseBuilder(response).append(Result.ok("任务调度成功！")).flush().close();
	}
}
