/*
 * Wraps the response writer, taken once at construction, behind chainable append, flush and close
 * calls. Servlets use it to send a single result string.
 */
package cn.talbevo.platform.task.visual.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class ResponseBuilder {
	private PrintWriter out = null;
	public ResponseBuilder(HttpServletResponse response) throws IOException {
		this.out = response.getWriter();
	}
	
	public ResponseBuilder append(String str) {
		out.append(str);
		return this;
	}
	
	public ResponseBuilder flush() {
		out.flush();
		return this;
	}
	
	/**
	 * Closes the writer itself, so use this call last for a response.
	 */
	public ResponseBuilder close() {
		out.close();
		return this;
	}
}
