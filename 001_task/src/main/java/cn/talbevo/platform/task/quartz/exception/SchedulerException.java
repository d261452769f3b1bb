package cn.talbevo.platform.task.quartz.exception;

/**
 * 调度异常，unchecked, so callers of SchedulerUtil need no throws clauses.
 */
public class SchedulerException extends RuntimeException {

	private static final long serialVersionUID = -1820693462813049502L;

	public SchedulerException(String message) {
		super(message);
	}

}
