/*
 * Answers /job/memory/list.do, by GET or POST, with the jobs as the running scheduler holds them,
 * wrapped by Result.ok. This can differ from /job/list.do, which reads through the output
 * executor.
 */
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

@WebServlet(urlPatterns = { "/job/memory/list.do" })
public class JobListInMemoryServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET reuses the POST handling, so either method gives the same reply.
		this.doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		ServletResponseUtil.getResponseBuilder(response).append(Result.ok(SchedulerUtil.getJobs())).flush().close();
	}
}
