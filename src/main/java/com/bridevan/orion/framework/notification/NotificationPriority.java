/*
 * Fixed priorities: the edition update notice (100) comes before the lite promotion (50).
 */
package com.bridevan.orion.framework.notification;

/**
 * Order of login notices: higher values are shown first.
 */
public enum NotificationPriority {
    EDITION_UPDATE(100),
    LITE_PROMOTION(50);

    private final int value;

    NotificationPriority(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
