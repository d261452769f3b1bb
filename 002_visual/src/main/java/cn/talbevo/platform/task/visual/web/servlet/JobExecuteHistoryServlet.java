/*
 * Returns one page of job execution history as JSON. Paging values and an optional time range are
 * parsed from request text and handed to the configured job output executor, together with the
 * group, name and job id filters. The resulting map is written as a success result.
 */
package cn.talbevo.platform.task.visual.web.servlet;

import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.util.StringUtil;
import cn.talbevo.platform.task.visual.web.Result;
import cn.talbevo.platform.task.visual.web.ServletResponseUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/job/execute/history.do")
public class JobExecuteHistoryServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET is handled the same way as POST.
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
        String sPageNo = request.getParameter("pageNo");
        String sPageSize = request.getParameter("pageSize");
        String jobGroup = request.getParameter("jobGroup");
        String jobName = request.getParameter("jobName");
        String sBeginTime = request.getParameter("beginTime");
        String sEndTime = request.getParameter("endTime");
        String jobId = request.getParameter("jobId");

        // 保证参数
        int pageNo = 1;
        // pageNo defaults to 1 and pageSize to 10. Non-numeric text throws NumberFormatException,
        // which TaskExceptionFilter reports. Zero or negative values are not rejected here.
        if(!StringUtil.isEmpty(sPageNo)) {
            pageNo = Integer.parseInt(sPageNo);
        }
        int pageSize = 10;
        if(!StringUtil.isEmpty(sPageSize)) {
            pageSize = Integer.parseInt(sPageSize);
        }

        Date beginTime = null;
        if(!StringUtil.isEmpty(sBeginTime)) {
            // Times are epoch milliseconds: "1000" becomes one second after 1970-01-01 UTC. An
            // empty value leaves that bound null.
            beginTime = new Date(Long.valueOf(sBeginTime));
        }
        Date endTime = null;
        if(!StringUtil.isEmpty(sEndTime)) {
            endTime = new Date(Long.valueOf(sEndTime));
        }

        // The text filters are passed as received, so each may be null.
        Map<String, Object> map = DataFactory.getOutputJobInfoExecutor()
                .getJobExecutedHistory(pageNo, pageSize, jobGroup, jobName, beginTime, endTime, jobId);
        // The executor's map is sent unchanged inside the success result.
        ServletResponseUtil.getResponseBuilder(response).append(Result.ok(map)).flush().close();
    }
}
