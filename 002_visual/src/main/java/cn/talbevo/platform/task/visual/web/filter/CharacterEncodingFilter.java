/*
 * Sets UTF-8 on every *.do request and response and marks the reply as JSON before passing it down
 * the chain.
 */
package cn.talbevo.platform.task.visual.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

/**
 * 功能描述：*.do 的请求与应答使用 UTF-8，应答为 JSON
 */
@WebFilter(urlPatterns = "*.do")
public class CharacterEncodingFilter implements Filter {
	@Override
	public void destroy() {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// This must happen before the servlet first reads a parameter; otherwise the request body
		// is decoded with the container's default encoding.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json");
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}
}
