/*
 * Checked exception; the no-argument constructor leaves the message null.
 */
package android.app;

public class KeyInterceptorConflictException extends Exception {

    public KeyInterceptorConflictException() {
    }

    public KeyInterceptorConflictException(String detailMessage) {
        super(detailMessage);
    }
}
