package com.bridevan.orion.brush.data.capabilities;

import java.util.Set;

import org.bukkit.Material;

/**
 * Interface defining a list of materials that the brush ignores, or
 * only affects when used as a whitelist.
 */
public interface IgnoreListable {
    Set<Material> getIgnoreMaterials();

    void setIgnoreMaterials(Set<Material> ignoreMaterials);

    /**
     * When true, the material set acts as a whitelist instead of an ignore list.
     */
    boolean isIgnoreWhitelist();

    void setIgnoreWhitelist(boolean ignoreWhitelist);

    boolean isUseTargetBlock();

    void setUseTargetBlock(boolean useTargetBlock);
}
