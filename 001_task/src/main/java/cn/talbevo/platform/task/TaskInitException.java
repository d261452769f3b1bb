package cn.talbevo.platform.task;

/**
 * 启动初始化异常，unchecked, so start() carries it up without throws clauses.
 */
public class TaskInitException extends RuntimeException
{
	private static final long serialVersionUID = 2915392405871372710L;

	public TaskInitException(String message)
	{
		super(message);
	}

	public TaskInitException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
