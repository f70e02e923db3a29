package com.bridevan.orion.lib.libby.logging.adapters;

import com.bridevan.orion.lib.libby.logging.LogLevel;

/**
 * Translates log requests regardless of whether
 * a logging library is in use, or how it must
 * be accessed.
 */
public interface LogAdapter {

    void log(LogLevel level, String message);
    /**
     * Same as the two-argument form, with a throwable attached to the log entry.
     */
    void log(LogLevel level, String message, Throwable throwable);
}
