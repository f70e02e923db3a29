package com.bridevan.orion.framework.integration.versioncheck.data;

import lombok.Getter;

/**
 * Promotion block of the version manifest.
 */
@Getter
public class PromotionInfo {
    /**
     * When missing from the JSON, enabled reads false and the strings stay null.
     */
    private boolean enabled;
    private String url;
    private String headline;
    private String buttonLabel;
}
