/*
 * Checked exception, built with or without a detail message, that callers must catch or declare.
 */
package android.app;

public class KeyInterceptInternalErrorException extends Exception {

    public KeyInterceptInternalErrorException() {
        super();
    }

    public KeyInterceptInternalErrorException(String detailMessage) {
        super(detailMessage);
    }
}
