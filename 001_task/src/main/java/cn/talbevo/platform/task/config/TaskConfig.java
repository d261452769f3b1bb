/*
 * Loads application.properties from the context class loader as UTF-8 into public static fields
 * that other startup code reads: the job-info executor names, the MongoDB connection and pool
 * settings, and the application name. init must run before DBUtil.init, which copies the mongodb
 * fields. Failures surface as exceptions and stop startup, and the input stream is closed on every
 * path.
 */
package cn.talbevo.platform.task.config;

import cn.talbevo.platform.task.TaskInitException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TaskConfig {
	
	private static final String fileName = "application.properties";
	/**
	 * Holds the most recently loaded file and is replaced on each init call.
	 */
	private static Properties properties = null;
	
	//输出jobInfo执行器
	public static String outputJobInfoExecutor = null;
	
	//输入jobInfo执行器
	public static String inputJobInfoExecutor = null;
	
	
	public static String mongodb_task_host = null;
	public static String mongodb_task_dbName = null;
	public static String mongodb_task_userName = null;
	public static String mongodb_task_password = null;
	/**
	 * Pool and timeout defaults apply when a key is absent. The times are milliseconds, e.g.
	 * maxWaitTime 1000*60*2 = 120000, which is 2 minutes.
	 */
	public static int mongodb_task_minConnectionsPerHost = 0;
	public static int mongodb_task_connectionsPerHost = 10;
	public static int mongodb_task_threadsAllowedToBlockForConnectionMultiplier = 5;
	public static int mongodb_task_maxWaitTime = 1000 * 60 * 2;
	public static int mongodb_task_maxConnectionIdleTime = 1000 * 60 * 10;// 10 mins
	public static int mongodb_task_connectTimeout = 1000 * 10;// 10 seconds
	
	/**
	 * Set by init; TaskContainer copies it onto every loaded job.
	 */
	public static String appName = null;

    public static void init() {
				InputStream inputStream = null;
		        try {
		            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
		            if (inputStream == null) {
		                // This is thrown as an IllegalArgumentException, not wrapped, because the
		                // IOException handler below does not catch it.
		                throw new IllegalArgumentException("Properties file not found in classpath: " + fileName);
		            }
		            properties = new Properties();
		            // Reading through an InputStreamReader lets non-ASCII values such as Chinese
		            // text load correctly, instead of being read as ISO-8859-1.
		            properties.load(new InputStreamReader(inputStream, Constants.SYS_ENCODING));
		            
		            //输出jobInfo执行器
		            outputJobInfoExecutor = properties.getProperty("output.jobinfo.executor");
		            
		          //输入jobInfo执行器
		            inputJobInfoExecutor = properties.getProperty("input.jobinfo.executor");
		            
		            // A missing pool setting keeps its default; a non-numeric one stops the start.
		            try{
		            	mongodb_task_host = properties.getProperty("mongodb.task.host");
		            	mongodb_task_dbName = properties.getProperty("mongodb.task.dbName");
		            	mongodb_task_userName = properties.getProperty("mongodb.task.userName");
		            	mongodb_task_password = properties.getProperty("mongodb.task.password");
		            	// The default passed to getProperty is the field's current value, so a
		            	// second init call falls back to what the previous load set rather than to
		            	// the initial constant.
		            	mongodb_task_minConnectionsPerHost = Integer.parseInt(properties.getProperty("mongodb.task.minConnectionsPerHost", String.valueOf(mongodb_task_minConnectionsPerHost)));
		            	mongodb_task_connectionsPerHost = Integer.parseInt(properties.getProperty("mongodb.task.connectionsPerHost", String.valueOf(mongodb_task_connectionsPerHost)));
		            	mongodb_task_threadsAllowedToBlockForConnectionMultiplier = Integer.parseInt(properties.getProperty("mongodb.task.threadsAllowedToBlockForConnectionMultiplier", String.valueOf(mongodb_task_threadsAllowedToBlockForConnectionMultiplier)));
		            	mongodb_task_maxWaitTime = Integer.parseInt(properties.getProperty("mongodb.task.maxWaitTime", String.valueOf(mongodb_task_maxWaitTime)));
		            	mongodb_task_maxConnectionIdleTime = Integer.parseInt(properties.getProperty("mongodb.task.maxConnectionIdleTime", String.valueOf(mongodb_task_maxConnectionIdleTime)));
		            	mongodb_task_connectTimeout = Integer.parseInt(properties.getProperty("mongodb.task.connectTimeout", String.valueOf(mongodb_task_connectTimeout)));

		            }catch(Exception e){
		            	System.out.println(e.getMessage());
		            	throw new TaskInitException("Error reading the mongodb.task settings: " + e.getMessage(), e);
		            	
		            }		            
		           
		            //优先取环境变量
		            appName = System.getenv("APPNAME");
		            //如果环境变量没有值
		            if(appName==null||"".equals(appName)){
			            appName = properties.getProperty("app.name");
			            if(appName==null||"".equals(appName)){
			            	// Startup stops when both the APPNAME variable and app.name are empty
			            	// or unset.
			            	throw new TaskInitException("appName cannot be null!");
			            }
		            }
		        } catch (IOException e) {
		            // Only read failures land here; a TaskInitException thrown above propagates
		            // unchanged.
		            throw new TaskInitException("Error loading properties file.", e);
		        } finally {
		        	if(inputStream!=null){
		        		try {
							inputStream.close();
						} catch (IOException e) {
							// A close failure is printed and swallowed so it cannot hide an
							// exception already in flight.
							e.printStackTrace();
						}
		        	}
		        }
    }
}
