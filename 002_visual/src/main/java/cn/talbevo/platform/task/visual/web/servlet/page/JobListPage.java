/*
 * Renders the job list page. doPost takes every job record from
 * DataFactory.getOutputJobInfoExecutor() and builds one table row per record. Each row has escaped
 * text cells, formatted dates, and action links chosen by trigger status. It then reads the
 * page/list.html classpath template and swaps its @{body}@ placeholder for the rows. The helpers
 * html, js and url escape values for the HTML text, inline JavaScript string and query string
 * contexts they end up in.
 */
package cn.talbevo.platform.task.visual.web.servlet.page;

import cn.talbevo.platform.task.quartz.JobExecutedEntity;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.quartz.Trigger;

@WebServlet(urlPatterns = { "/job/list.html" })
public class JobListPage extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// There is no paging or filtering: each record getJobs returns becomes a row, in list
		// order.
		List<JobExecutedEntity> list = DataFactory.getOutputJobInfoExecutor().getJobs();

		StringBuffer body = new StringBuffer();

		// Row number for the first column, starting at 1, so n jobs are numbered 1 through n.
		int i = 1;

		for (JobExecutedEntity jee : list) {
			body.append("<tr>");

			// 序号
			body.append("<td>").append(i++).append("</td>");

			// 任务id
			body.append("<td>").append(html(jee.getJobId())).append("</td>");

			// 任务组
			body.append("<td>").append(html(jee.getJobGroup())).append("</td>");

			// 任务名
			body.append("<td>").append(html(jee.getJobName())).append("</td>");

			// 触发器Cron表达式
			body.append("<td>").append(html(jee.getCronExpression())).append("</td>");

			// 任务class
			body.append("<td>").append(html(jee.getJobClass())).append("</td>"); 

			// 创建时间
			body.append("<td>").append(dateFormat(jee.getCreateTime())).append("</td>");

			// 状态
			if (Trigger.TriggerState.NORMAL.name().equals(jee.getStatus())) {
				// Status is a string compared with Quartz TriggerState names. NORMAL is shown
				// green, PAUSED yellow and ERROR red; any other value is only bold.
				body.append("<td><font style='color:green;font-weight:bold;'>").append(html(jee.getStatus()))
						.append("</font></td>");
			}
			else if (Trigger.TriggerState.PAUSED.name().equals(jee.getStatus())) {
				body.append("<td style='color:yellow;font-weight:bold;'>").append(html(jee.getStatus())).append("</td>");
			}
			else if (Trigger.TriggerState.ERROR.name().equals(jee.getStatus())) {
				body.append("<td style='color:red;font-weight:bold;'>").append(html(jee.getStatus())).append("</td>");
			}
			else {
				body.append("<td style='font-weight:bold;'>").append(html(jee.getStatus())).append("</td>");
			}

			// 异常信息
			body.append("<td>").append(html(jee.getErrorMessage() == null ? "" : jee.getErrorMessage())).append("</td>");  

			// 优先级
			body.append("<td>").append(jee.getPriority()).append("</td>");  

			// 上次触发时间
			body.append("<td>").append(dateFormat(jee.getFireTime())).append("</td>");

			// 最终触发时间
			body.append("<td>").append(dateFormat(jee.getFinalFireTime())).append("</td>");  

			body.append("<td>").append(jee.getRuntime()).append("</td>"); 

			// 下次触发时间
			body.append("<td>").append(dateFormat(jee.getNextFireTime())).append("</td>");

			// 操作
			body.append("<td>");

			String query = "jobId=" + url(jee.getJobId()) + "&jobGroup=" + url(jee.getJobGroup())
					+ "&jobName=" + url(jee.getJobName());
			String args = "\"" + js(jee.getJobId()) + "\",\"" + js(jee.getJobGroup()) + "\",\""
					+ js(jee.getJobName()) + "\"";

			// NORMAL offers view, update, remove, pause and run once. PAUSED and ERROR replace
			// pause with resume. Any other status gets only view and remove.
			if (Trigger.TriggerState.NORMAL.name().equals(jee.getStatus())) {
				body.append("<a href='/job/view.html?" + query + "'>查看</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='/job/update.html?" + query + "'>修改</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='removeJob(" + args + ")'>删除</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='pause(" + args + ")'>暂停</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='run(" + args + ")'>立即运行一次</a>&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			else if (Trigger.TriggerState.PAUSED.name().equals(jee.getStatus())) {
				body.append("<a href='/job/view.html?" + query + "'>查看</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='/job/update.html?" + query + "'>修改</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='removeJob(" + args + ")'>删除</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='resume(" + args + ")'>恢复</a>&nbsp;&nbsp;&nbsp;&nbsp;");

				body.append("<a href='#' onclick='run(" + args + ")'>立即运行一次</a>&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			else if (Trigger.TriggerState.ERROR.name().equals(jee.getStatus())) {
				body.append("<a href='/job/view.html?" + query + "'>查看</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='/job/update.html?" + query + "'>修改</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='removeJob(" + args + ")'>删除</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='resume(" + args + ")'>恢复</a>&nbsp;&nbsp;&nbsp;&nbsp;");

				body.append("<a href='#' onclick='run(" + args + ")'>立即运行一次</a>&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			else {
				body.append("<a href='/job/view.html?" + query + "'>查看</a>&nbsp;&nbsp;&nbsp;&nbsp;");
				body.append("<a href='#' onclick='removeJob(" + args + ")'>删除</a>&nbsp;&nbsp;&nbsp;&nbsp;");
			}

			body.append("</td>");

			body.append("</tr>");
		}

		// Set before the response builder writes, since the servlet API ignores a character
		// encoding set after the writer is obtained.
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");

		// If the resource is absent, url is null, so openStream throws NullPointerException, which
		// the catch below turns into page text.
		URL url = JobListPage.class.getClassLoader().getResource("page/list.html");
		BufferedReader bfr = null;
		StringBuffer sb = new StringBuffer();

		try {
			bfr = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
			String line = null;
			while ((line = bfr.readLine()) != null) {
				// readLine drops line endings, so the template lines are joined with no separator
				// between them.
				sb.append(line);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// After a failure the page holds whatever lines were read plus the message, or the
			// text "null" if there is no message. Without the placeholder, no rows appear.
			sb.append(e.getMessage());
		}
		finally {
			if (bfr != null) {
				bfr.close();
			}
		}

		// literal replacement so '$' or '\' in the rows (e.g. inner job classes) are kept as-is
		ServletResponseUtil.getResponseBuilder(response)
				.append(sb.toString().replace("@{body}@", body.toString())).flush().close();
	}

	// String.valueOf turns null into the text "null". The five characters that can end text or an
	// attribute become entities, e.g. <b> becomes &lt;b&gt;.
	private static String html(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String js(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-'
					|| c == '.') {
				out.append(c);
			}
			else {
				// %04x gives four lowercase hex digits, enough for any char. A character outside
				// the BMP arrives as two surrogate chars, each escaped separately.
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	// Form encoding: a space becomes +, and other unsafe characters become %XX of their UTF-8
	// bytes. Null becomes "null".
	private static String url(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	// A null date gives an empty cell. A new SimpleDateFormat is built per call because that class
	// is not thread-safe, and one servlet instance serves concurrent requests.
	private String dateFormat(Date date) {
		if (date == null) {
			return "";
		}

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date);
	}
}
