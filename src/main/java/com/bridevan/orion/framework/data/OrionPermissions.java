/*
 * Collects permission node strings as constants grouped by feature, and the private constructor
 * prevents instances. Every node falls under one of three prefixes: the plugin's own 1b1v prefix,
 * arceon, or worldedit. Most nodes follow a prefix.category.feature shape, such as a brush or tool
 * name under its category, while the base use node and the two admin nodes are shorter. The
 * constants only hold the strings; which checks use them is decided by the callers.
 */
package com.bridevan.orion.framework.data;

public final class OrionPermissions {

    private OrionPermissions() {}

    /**
     * Admin-level nodes under the plugin prefix.
     */
    public static final String ADMIN_USE             = "1b1v.admin.use";
    public static final String ADMIN_NOTICE          = "1b1v.admin.notice";

    /**
     * The base node, with no category segment between prefix and use.
     */
    public static final String CORE_USE              = "1b1v.use";

    /**
     * Brush nodes under the plugin prefix, one per brush.
     */
    public static final String BRUSH_PLUMP_USE       = "1b1v.brush.plump";
    public static final String BRUSH_CRYSTAL_USE     = "1b1v.brush.crystal";

    /**
     * Nodes in the arceon namespace; revolve sits under tool while the rest sit under brush.
     */
    public static final String ARCEON_BOULDER        = "arceon.brush.boulder";
    public static final String ARCEON_CROP           = "arceon.brush.crop";
    public static final String ARCEON_CUBE           = "arceon.brush.cube";
    public static final String ARCEON_ERODE_BLEND    = "arceon.brush.erodeblend";
    public static final String ARCEON_REVOLVE        = "arceon.tool.revolve";
    public static final String ARCEON_SPIKE          = "arceon.brush.spike";
    public static final String ARCEON_VINE           = "arceon.brush.vine";

    /**
     * WorldEdit tool nodes, each the tool name placed after worldedit.tool.
     */
    public static final String FAWE_TOOL_DATA_CYCLER = "worldedit.tool.data-cycler";
    public static final String FAWE_TOOL_FARWAND     = "worldedit.tool.farwand";
    public static final String FAWE_TOOL_FLOOD_FILL  = "worldedit.tool.flood-fill";
    public static final String FAWE_TOOL_INFO        = "worldedit.tool.info";
    public static final String FAWE_TOOL_INSPECT     = "worldedit.tool.inspect";
    public static final String FAWE_TOOL_LRBUILD     = "worldedit.tool.lrbuild";
    public static final String FAWE_TOOL_REPLACER    = "worldedit.tool.replacer";
    public static final String FAWE_TOOL_STACK       = "worldedit.tool.stack";
    public static final String FAWE_TOOL_TREE        = "worldedit.tool.tree";

    /**
     * Mixed WorldEdit nodes for schematic listing, schematic deletion and the cylinder brush.
     */
    public static final String FAWE_SCHEM_LIST_OTHER = "worldedit.schematic.list.other";
    public static final String FAWE_SCHEM_DELETE = "worldedit.schematic.delete";
    public static final String FAWE_BRUSH_CYLINDER = "worldedit.brush.cylinder";

    public static final String FAWE_BRUSH_BLENDBALL   = "worldedit.brush.blendball";
    public static final String FAWE_BRUSH_ROCK        = "worldedit.brush.rock";
    public static final String FAWE_BRUSH_SPHERE      = "worldedit.brush.sphere";
    public static final String FAWE_BRUSH_HEIGHT      = "worldedit.brush.height";
    public static final String FAWE_BRUSH_ERODE       = "worldedit.brush.erode";
    /**
     * The constant's name says extinguish, but the node string uses the short form ex.
     */
    public static final String FAWE_BRUSH_EXTINGUISH  = "worldedit.brush.ex";
    public static final String FAWE_BRUSH_GRAVITY     = "worldedit.brush.gravity";
    public static final String FAWE_BRUSH_LINE        = "worldedit.brush.line";
    public static final String FAWE_BRUSH_SPLINE      = "worldedit.brush.spline";
    public static final String FAWE_BRUSH_SURFACE     = "worldedit.brush.surface";

    /**
     * From here on, the nodes return to the plugin prefix, grouped as region, generation, curve,
     * pattern, mask and recolor.
     */
    public static final String REGION_FRAME           = "1b1v.region.frame";
    public static final String REGION_POLYGON         = "1b1v.region.polygon";
    public static final String REGION_CENTER_VERTICAL = "1b1v.region.centervertical";

    public static final String GENERATION_PLATFORM    = "1b1v.generation.platform";
    public static final String GENERATION_ONION       = "1b1v.generation.onion";

    public static final String CURVE_LIANA            = "1b1v.curve.liana";

    public static final String PATTERN_RIDGEDMULTI    = "1b1v.pattern.ridgedmulti";
    public static final String PATTERN_FLOWERS        = "1b1v.pattern.flowers";
    public static final String PATTERN_GRASS          = "1b1v.pattern.grass";

    public static final String MASK_AROUND            = "1b1v.mask.around";

    public static final String RECOLOR_USE            = "1b1v.recolor.use";
}
