/*
 * Turns the text "null" into an empty string; other strings pass unchanged.
 */
package com.selnolix.keyinterceptor;

public final class Utility {

    private static final String NULL = "null";

    public static String parseStringMaybeNull(String string) {
        return NULL.equals(string) ? "" : string;
    }

}
