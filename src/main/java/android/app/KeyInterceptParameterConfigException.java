/*
 * Checked exception with two constructors, bare or with a detail message passed to Exception.
 */
package android.app;

public class KeyInterceptParameterConfigException extends Exception {

    public KeyInterceptParameterConfigException() {
        super();
    }

    public KeyInterceptParameterConfigException(String detailMessage) {
        super(detailMessage);
    }

}
