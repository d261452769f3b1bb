/*
 * Holds one lazily created instance each of the output and input job-info executors, whose class
 * names come from TaskConfig and are loaded by reflection. init creates both at once so a bad
 * class name fails when init runs rather than on first use; later getters return the cached
 * instance.
 */
package cn.talbevo.platform.task.quartz.data;

import cn.talbevo.platform.task.TaskInitException;
import cn.talbevo.platform.task.config.TaskConfig;

public class DataFactory {
	private static OutputJobInfoExecutor outputJobInfoExecutor = null;
	private static InputJobInfoExecutor inputJobInfoExecutor = null;
	
	public static void init(){
		getOutputJobInfoExecutor();
		getInputJobInfoExecutor();
	}
	
	public static OutputJobInfoExecutor getOutputJobInfoExecutor(){
		if(outputJobInfoExecutor==null){
			// If loading or casting fails, a TaskInitException is thrown. The next call tries again.
			try {
				outputJobInfoExecutor = (OutputJobInfoExecutor)Class.forName(TaskConfig.outputJobInfoExecutor).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new TaskInitException("Fail to create output.jobinfo.executor: " + TaskConfig.outputJobInfoExecutor, e);
			} 
		}
		return outputJobInfoExecutor;
	}
	
	/**
	 * Same lazy creation as the output getter, using TaskConfig.inputJobInfoExecutor; on failure
	 * the field stays null, so the next call retries.
	 */
	public static InputJobInfoExecutor getInputJobInfoExecutor(){
		if(inputJobInfoExecutor==null){
			try {
				inputJobInfoExecutor = (InputJobInfoExecutor)Class.forName(TaskConfig.inputJobInfoExecutor).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new TaskInitException("Fail to create input.jobinfo.executor: " + TaskConfig.inputJobInfoExecutor, e);
			} 
		}
		return inputJobInfoExecutor;
	} 
	
}
