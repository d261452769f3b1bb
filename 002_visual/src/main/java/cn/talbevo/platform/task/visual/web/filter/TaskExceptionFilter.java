/*
 * Wraps the rest of the filter chain. Any Exception that escapes a servlet is printed and then
 * written back as an error result carrying the exception's message. The scheduler and argument
 * exceptions get their own catch blocks, but all three blocks do the same thing.
 */
package cn.talbevo.platform.task.visual.web.filter;

import cn.talbevo.platform.task.quartz.exception.SchedulerException;
import cn.talbevo.platform.task.visual.web.JobIllegalArgumentException;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletResponse;

/**
 * The annotation maps the filter to every path. JettyServer also adds it programmatically for
 * *.do.
 */
@WebFilter(urlPatterns = "/*")
public class TaskExceptionFilter implements Filter{
	@Override
	public void destroy() {
		// nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
		try {
			// Exceptions from the servlet come back here. Anything caught is turned into an error
			// result instead of reaching the container.
			chain.doFilter(request, servletResponse);
		}catch (SchedulerException e) {
			e.printStackTrace();
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			ServletResponseUtil.getResponseBuilder(response).append(Result.error(e.getMessage(), null)).flush().close();
		}catch(JobIllegalArgumentException e) {
			e.printStackTrace();
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			ServletResponseUtil.getResponseBuilder(response).append(Result.error(e.getMessage(), null)).flush().close();
		}
		catch(Exception e) {
			e.printStackTrace();
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			// The message may be null, as with a bare NumberFormatException from a parse.
			ServletResponseUtil.getResponseBuilder(response).append(Result.error(e.getMessage(), null)).flush().close();
		}
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}
}
