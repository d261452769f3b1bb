/*
 * Starts the task scheduler process: it sets up the scheduler and config, runs the startup hooks
 * of annotated classes in packages listed in the scanPackage environment variable, connects
 * MongoDB, loads jobs through DataFactory, and only then starts the scheduler. The order matters,
 * since DBUtil.init reads TaskConfig values and the job loop needs TaskConfig.appName. shutdown
 * only stops the scheduler; the database client is closed elsewhere.
 */
package cn.talbevo.platform.task;

import cn.talbevo.platform.task.annotation.Init;
import cn.talbevo.platform.task.config.TaskConfig;
import cn.talbevo.platform.task.db.DBUtil;
import cn.talbevo.platform.task.quartz.JobEntity;
import cn.talbevo.platform.task.quartz.SchedulerUtil;
import cn.talbevo.platform.task.quartz.data.DataFactory;
import cn.talbevo.platform.task.quartz.listener.PlatformSchedulerListener;
import cn.talbevo.platform.task.quartz.listener.platformJobListener;
import cn.talbevo.platform.task.util.ClassScanner;
import cn.talbevo.platform.task.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskContainer
{
	private static Logger logger = LoggerFactory.getLogger(TaskContainer.class);
	
	public static void start(){
		SchedulerUtil.init();
		TaskConfig.init();

		String scanPackage = System.getenv("scanPackage");
		if(!StringUtil.isEmpty(scanPackage)){
			// The list is comma-separated, and blank entries, as in "a,,b", are skipped.
			String[] scanPackageArr = scanPackage.split(",");
			for(int i=0;i<scanPackageArr.length;i++){
				if(!StringUtil.isEmpty(scanPackageArr[i])){
					initClass(scanPackageArr[i]);
				}
			}
		}
		
		
		DBUtil.init();
		DataFactory.init();
		
		SchedulerUtil.addSchedulerListener(new PlatformSchedulerListener());
		SchedulerUtil.addJobListener(new platformJobListener());
		
		List<JobEntity> jobList = DataFactory.getInputJobInfoExecutor().getJobs();
		if(jobList!=null&&jobList.size()>0){
			for(JobEntity job:jobList){
				// Every loaded job is stamped with this process's appName, even the ones skipped
				// below.
				job.setAppName(TaskConfig.appName);
				// A job is admitted when its status is null, empty, NORMAL, BLOCKED or PAUSED, and
				// any other state is left unscheduled. A PAUSED job is added first and then
				// paused, so it stays registered but does not fire.
				if(job.getStatus()==null || "".equals(job.getStatus()) || Trigger.TriggerState.NORMAL.name().equals(job.getStatus()) || Trigger.TriggerState.BLOCKED.name().equals(job.getStatus()) || Trigger.TriggerState.PAUSED.name().equals(job.getStatus())){
					SchedulerUtil.addJob(job);
					if(Trigger.TriggerState.PAUSED.name().equals(job.getStatus())){
						SchedulerUtil.pauseJob(job.getJobId());
					}
				}
			}
		}
		
		SchedulerUtil.start();
	}
	
	public static void shutdown(){
		SchedulerUtil.shutdown();
	}

	private static void initClass(String scannPackage){
		ClassScanner classScanner = new ClassScanner();
		Set<Class<?>> set = classScanner.getClassOfPackage(scannPackage, true);
		logger.debug(scannPackage+"=============");
		for(Class<?> cla:set){
			Init init = cla.getAnnotation(Init.class);
			if(init!=null){
				try{
					Method[] methods = cla.getMethods();
					boolean isInit = false;
					for(Method method:methods){
						Init initM = method.getAnnotation(Init.class);
						if(initM!=null){
							method.invoke(cla);
							isInit=true;
							break;
						}
					}
					if(!isInit){
						cla.getMethod("init").invoke(cla);
					}
				}catch(Exception e){
					e.printStackTrace();
					throw new TaskInitException("Fail to init class " + cla.getName(), e);
				}
			}
		}
	}
}
