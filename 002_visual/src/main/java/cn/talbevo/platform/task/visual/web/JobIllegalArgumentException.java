/*
 * Unchecked exception for bad job request parameters. TaskExceptionFilter catches it and writes
 * its message back as an error result.
 */
package cn.talbevo.platform.task.visual.web;

public class JobIllegalArgumentException extends RuntimeException{

	private static final long serialVersionUID = -3750763573135945652L;

    public JobIllegalArgumentException() {
        super();
    }

    public JobIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public JobIllegalArgumentException(String message) {
        super(message);
    }

    public JobIllegalArgumentException(Throwable cause) {
        super(cause);
    }
}
