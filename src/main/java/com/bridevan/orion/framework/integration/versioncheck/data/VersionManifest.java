package com.bridevan.orion.framework.integration.versioncheck.data;

import lombok.Getter;

/**
 * Top-level shape of the upstream {@code version.json} manifest: one section per edition plus
 * a shared promotion block.
 */
@Getter
public class VersionManifest {
    /**
     * Either edition or the promotion block may be null when missing from the JSON.
     */
    private EditionManifest lite;
    private EditionManifest full;
    private PromotionInfo promotion;
}
