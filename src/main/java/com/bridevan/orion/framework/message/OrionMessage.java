/*
 * Binds each message the plugin sends to a lang-file key and a Type. Constants are grouped by key
 * prefix: command, region, brush, gui, scroll, and scroll.action.
 */
package com.bridevan.orion.framework.message;

/**
 * Every chat and action-bar message the plugin sends by constant. The key names its text in the
 * lang files; the type picks the colour and prefix MessageManager.send adds ({0}, {1} are filled
 * by the caller).
 */
public enum OrionMessage {
    CMD_NO_PERM("command.no-permission", Type.ERROR),
    CMD_INVALID_NUMBER("command.invalid-number", Type.ERROR),
    CMD_OSN_USAGE("command.osn-usage", Type.INFO),

    /**
     * Region messages report selection and generation outcomes: one success and two errors.
     */
    REGION_SEL_REQUIRED("region.selection-required", Type.ERROR),
    REGION_COMPLETE("region.complete", Type.SUCCESS),
    REGION_GEN_ERROR("region.generation-error", Type.ERROR),

    BRUSH_BIND_AIR("brush.bind-air", Type.ERROR),
    BRUSH_CANT_USE("brush.cant-use", Type.ERROR),
    BRUSH_NO_SIZE("brush.no-size", Type.ERROR),
    BRUSH_SIZE_SET("brush.size-set", Type.SUCCESS),
    BRUSH_BOUND("brush.bound", Type.SUCCESS),
    BRUSH_TOOL_BOUND("brush.tool-bound", Type.SUCCESS),
    BRUSH_UNBIND("brush.unbind", Type.SUCCESS),
    BRUSH_PLUMP_ACTIVE("brush.plump-active", Type.SUCCESS),
    BRUSH_CRYSTAL_ACTIVE("brush.crystal-active", Type.SUCCESS),

    GUI_LIMIT_REACHED("gui.limit-reached", Type.ERROR),
    GUI_MAT_EXISTS("gui.material-exists", Type.ERROR),
    GUI_MAT_PROMPT("gui.material-prompt", Type.INFO),

    /**
     * Every scroll entry is RAW, so its text reaches the player without the added prefix or
     * colour.
     */
    SCROLL_MODE_CHANGED("scroll.mode-changed", Type.RAW),
    SCROLL_MODE_RESET("scroll.mode-reset", Type.RAW),
    SCROLL_SCALE("scroll.scale", Type.RAW),
    SCROLL_RADIUS("scroll.radius", Type.RAW),
    SCROLL_SCALE_AXIS("scroll.scale-axis", Type.RAW),
    SCROLL_ROTATION_BASE("scroll.rotation-base", Type.RAW),
    SCROLL_AXIS_X("scroll.axis-x", Type.RAW),
    SCROLL_AXIS_Y("scroll.axis-y", Type.RAW),
    SCROLL_AXIS_Z("scroll.axis-z", Type.RAW),

    /**
     * These keys sit under scroll.action; ACTION_RADIUS maps to the size key, not to radius.
     */
    ACTION_SCALE("scroll.action.scale", Type.RAW),
    ACTION_RADIUS("scroll.action.size", Type.RAW),
    ACTION_SCALE_AXIS("scroll.action.scale-axis", Type.RAW),
    ACTION_ROTATION("scroll.action.rotation", Type.RAW),
    ACTION_BUFFER_SLOT("scroll.action.buffer-slot", Type.RAW);

    /** RAW text goes out as written, with no prefix or colour. */
    public enum Type { ERROR, SUCCESS, INFO, RAW }

    /**
     * The lang-file path looked up for this message's text.
     */
    private final String key;
    private final Type type;

    OrionMessage(String key, Type type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }
}
