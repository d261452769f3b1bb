/*
 * Reuses ResourcePage's lookup and streaming for every *.js URL, changing only the reported
 * content type.
 */
package cn.talbevo.platform.task.visual.web.servlet.page;

import javax.servlet.annotation.WebServlet;

/**
 * 功能描述：从 classpath 的 page/ 目录输出所请求的脚本
 */
@WebServlet(urlPatterns = { "*.js" })
public class ResourceJs extends ResourcePage {

	@Override
	protected String getContentType() {
		return "application/javascript";
	}
}
