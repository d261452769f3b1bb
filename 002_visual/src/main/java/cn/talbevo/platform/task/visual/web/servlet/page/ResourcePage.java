/*
 * Both GET and POST map the request's servlet path to a classpath resource under page/ and stream
 * it into the response, or answer 404 when it is absent. Subclasses change only the content type,
 * through getContentType, which doPost reads before writing.
 */
package cn.talbevo.platform.task.visual.web.servlet.page;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 功能描述：从 classpath 的 page/ 目录输出所请求的页面，没有该文件时返回 404
 */
@WebServlet(urlPatterns = { "/job/add.html", "/job/view.html", "/job/update.html" })
public class ResourcePage extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		String path = request.getServletPath();
		// Only the last path segment is kept, so "/job/add.html" looks up "page/add.html" and any
		// directories in the URL are dropped.
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		InputStream in = ResourcePage.class.getClassLoader().getResourceAsStream("page/" + fileName);
		if (in == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Encoding and type are set before the body is written, because headers cannot change once
		// the response is committed.
		response.setCharacterEncoding("utf-8");
		response.setContentType(getContentType());
		try {
			in.transferTo(response.getOutputStream());
		}
		finally {
			in.close();
		}
	}

	protected String getContentType() {
		return "text/html";
	}
}
