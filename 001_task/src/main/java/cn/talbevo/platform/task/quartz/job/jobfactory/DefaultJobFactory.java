package cn.talbevo.platform.task.quartz.job.jobfactory;

import org.quartz.simpl.SimpleJobFactory;

/**
 * 默认job工厂
 *
 */
public class DefaultJobFactory extends SimpleJobFactory {

}
