package com.bridevan.orion.lib.libby.logging;

/**
 * Log levels used by {@link com.bridevan.orion.lib.libby.logging.adapters.LogAdapter}s to translate
 * log requests across logging platforms.
 */
public enum LogLevel {

    /**
     * Declared from least to most severe, so ordinal() follows severity.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR
}
