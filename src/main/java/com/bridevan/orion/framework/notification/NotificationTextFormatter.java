/*
 * Supplies a fallback for missing notice text.
 */
package com.bridevan.orion.framework.notification;

/**
 * Text helpers for login notices.
 */
public final class NotificationTextFormatter {

    private NotificationTextFormatter() {
    }

    /** The value, or the fallback when the value is null or blank. */
    public static String orDefault(String value, String fallback) {
        // Blank counts as missing, so "  " also yields the fallback.
        return value == null || value.isBlank() ? fallback : value;
    }
}
