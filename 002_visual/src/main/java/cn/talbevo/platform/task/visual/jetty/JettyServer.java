/*
 * Starts and stops one embedded Jetty server, held in a static field. start reads jetty.xml from
 * the system classpath and mounts a single web app at the given context path. It adds two filters
 * for *.do requests, maps each job servlet and page to its URL, then starts the server and blocks
 * on join. Its finally block stops the server however start ends. shutdown stops the same instance
 * from another thread.
 */
package cn.talbevo.platform.task.visual.jetty;

import cn.talbevo.platform.task.visual.web.filter.CharacterEncodingFilter;
import cn.talbevo.platform.task.visual.web.filter.TaskExceptionFilter;
import cn.talbevo.platform.task.visual.web.servlet.JobAddServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobExecuteHistoryServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobExecutingImmediatelyWithParamsServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobLifecycleHistoryServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobListInMemoryServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobListServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobLoadServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobPauseServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobRemoveServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobResumeServlet;
import cn.talbevo.platform.task.visual.web.servlet.JobUpdateServlet;
import cn.talbevo.platform.task.visual.web.servlet.PingServlet;
import cn.talbevo.platform.task.visual.web.servlet.page.JobListPage;
import cn.talbevo.platform.task.visual.web.servlet.page.ResourceJs;
import cn.talbevo.platform.task.visual.web.servlet.page.ResourcePage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

/**
 * 功能描述： 
 * <p>一个轻巧的Jetty 运行类</p>
 */
public class JettyServer {

	/**
	 * Set on the first start and never reset to null in this class. As a result, any later start
	 * call throws, and shutdown works whenever a start has run.
	 */
	private static Server server = null;
	
	public static void start(String contextPath) {
		// Guards against a second start while the field holds a server.
		if(null != server) {
			throw new JettyExcetion("Jetty server has started!");
		}
		try {
			server = new Server();
			XmlConfiguration config = new XmlConfiguration(ClassLoader.getSystemResourceAsStream("jetty.xml"));  
	        // Applies the settings in jetty.xml to the new server before any handlers are
	        // attached.
	        config.configure(server);  
	        
	        // The collection holds just this one web app. Its static resources and web.xml come
	        // from ./web, relative to the working directory.
	        ContextHandlerCollection handler = new ContextHandlerCollection();
	        WebAppContext webapp  = new WebAppContext ();
	        webapp.setContextPath(contextPath);
	        webapp.setResourceBase("./web");
	        webapp.setDescriptor("./web/WEB-INF/web.xml");
	        
	        handler.addHandler(webapp);
	        server.setHandler(handler);
	        
	        // Both filters match only *.do paths, in the order added: encoding first, then
	        // exception handling. Pages, scripts and /_ping pass through neither.
	        webapp.addFilter(CharacterEncodingFilter.class.getName(), "*.do", null);
	        webapp.addFilter(TaskExceptionFilter.class.getName(), "*.do", null);
	        
	        // Each JSON endpoint ends in .do, so the two filters above wrap it.
	        webapp.addServlet(JobListServlet.class.getName(), "/job/list.do");
	        webapp.addServlet(JobListInMemoryServlet.class.getName(), "/job/memory/list.do");
	        webapp.addServlet(JobAddServlet.class.getName(), "/job/add.do");
	        webapp.addServlet(JobUpdateServlet.class.getName(), "/job/update.do");
	        webapp.addServlet(JobPauseServlet.class.getName(), "/job/pause.do");
	        webapp.addServlet(JobResumeServlet.class.getName(), "/job/resume.do");
	        webapp.addServlet(JobRemoveServlet.class.getName(), "/job/remove.do");
	        webapp.addServlet(JobExecutingImmediatelyWithParamsServlet.class.getName(), "/job/executeWithParams.do");
	        webapp.addServlet(JobLoadServlet.class.getName(), "/job/load.do");
	        webapp.addServlet(JobExecuteHistoryServlet.class.getName(), "/job/execute/history.do");
	        webapp.addServlet(JobLifecycleHistoryServlet.class.getName(), "/job/lifecycle/history.do");
	        webapp.addServlet(PingServlet.class.getName(), "/_ping");
	        
	        
	        webapp.addServlet(JobListPage.class.getName(), "/job/list.html");
	        // An extension mapping, so any request ending in .js goes to ResourceJs.
	        webapp.addServlet(ResourceJs.class.getName(), "*.js");
	        // One servlet class serves three page paths.
	        webapp.addServlet(ResourcePage.class.getName(), "/job/add.html");
	        webapp.addServlet(ResourcePage.class.getName(), "/job/view.html");
	        webapp.addServlet(ResourcePage.class.getName(), "/job/update.html");
	        
	        server.start();
	        // Blocks the calling thread until the server stops, for example after shutdown is
	        // called. Only then does control reach the finally block.
	        server.join();
		}catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed here. The thrown exception carries only a fixed message,
			// not the cause.
			throw new JettyExcetion("Jetty cannot by started!");
		}finally {
			// Runs after join returns as well as after a failure, so a started server is always
			// asked to stop. After shutdown, stop is called a second time here.
			if(null != server) {
				try {
					server.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Throws if start was never called. Otherwise stops the server, which lets a thread blocked in
	 * join continue.
	 */
	public static void shutdown() {
		if(null == server) {
			throw new JettyExcetion("Jetty Server isn't started!");
		}
		try {
			server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
