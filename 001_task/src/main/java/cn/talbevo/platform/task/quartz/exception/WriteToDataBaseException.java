/*
 * Unchecked exception for failures writing job data to a database; its four constructors pass
 * straight to RuntimeException, so callers need not declare it.
 */
package cn.talbevo.platform.task.quartz.exception;

public class WriteToDataBaseException extends RuntimeException {

	private static final long serialVersionUID = -4798261446602121384L;

	public WriteToDataBaseException() {
		super();
	}

	public WriteToDataBaseException(String message) {
		super(message);
	}

	public WriteToDataBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public WriteToDataBaseException(Throwable cause) {
		super(cause);
	}

}
