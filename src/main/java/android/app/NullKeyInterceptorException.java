/*
 * Checked exception that the unregister calls throw when the service returns zero.
 */
package android.app;

public class NullKeyInterceptorException extends Exception {
    public NullKeyInterceptorException() {
    }

    public NullKeyInterceptorException(String msg) {
        super(msg);
    }
}
