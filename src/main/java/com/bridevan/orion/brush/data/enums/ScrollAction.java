/*
 * Names the actions a scroll can drive, each tied to a fixed configuration key that getConfigKey
 * returns unchanged, for example "scroll.action.size" for SIZE.
 */
package com.bridevan.orion.brush.data.enums;

public enum ScrollAction {
    SCALE("scroll.action.scale"), SCALE_AXIS("scroll.action.scale-axis"),
    SIZE_AXIS("scroll.action.size-axis"), ROTATION("scroll.action.rotation"), BUFFER_SLOT("scroll.action.buffer-slot"),
    SIZE("scroll.action.size");

    private final String configKey;

    ScrollAction(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
