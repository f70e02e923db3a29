/*
 * Holds the library's version string and the HTTP user agent string built from it.
 */
package com.bridevan.orion.lib.libby;

public class LibbyProperties {

    public static final String VERSION = "1.3.2";
    public static final String HTTP_USER_AGENT = "libby/" + VERSION;

}
