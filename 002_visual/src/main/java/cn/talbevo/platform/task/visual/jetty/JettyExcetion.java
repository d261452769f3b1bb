/*
 * Unchecked exception that JettyServer throws when a start or shutdown call comes in the wrong
 * state, or when startup fails.
 */
package cn.talbevo.platform.task.visual.jetty;

/**
 * 功能描述： Jetty 异常
 */
public class JettyExcetion extends RuntimeException {

	private static final long serialVersionUID = 8846506282515538280L;

    public JettyExcetion() {
        super();
    }

    public JettyExcetion(String message) {
        super(message);
    }

    public JettyExcetion(String message, Throwable cause) {
        super(message, cause);
    }

    public JettyExcetion(Throwable cause) {
        super(cause);
    }
}
