/*
 * A liveness check: GET /_ping replies with the plain text ok and touches neither the scheduler
 * nor the database.
 */
package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 功能描述：检查控制台是否在运行
 */
@WebServlet(urlPatterns = { "/_ping" })
public class PingServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The *.do filter does not cover /_ping, so the content type is set here.
		response.setContentType("text/plain");
		ServletResponseUtil.getResponseBuilder(response).append("ok").flush().close();
	}
}
