/*
 * Event codes offset from a base of 1: MULTI_WINDOW_EXITED is 2 and MULTI_WINDOW_REMOVED is 3.
 */
package android.app;

public class KKMultiWindowConfiguration {

    public static final int EVENT_CODE_BASE = (int) 1.0;

    public static final int MULTI_WINDOW_EXITED = EVENT_CODE_BASE + 1;
    public static final int MULTI_WINDOW_REMOVED = EVENT_CODE_BASE + 2;
}
