/*
 * Data holder for one edition's section of the manifest, filled by JSON deserialization into
 * private fields and read only through Lombok-generated getters.
 */
package com.bridevan.orion.framework.integration.versioncheck.data;

import lombok.Getter;

/**
 * Per-edition section of the upstream {@code version.json} manifest.
 */
@Getter
public class EditionManifest {
    private String latestVersion;
    private String minSupportedVersion;
    private String criticalReason;
    private String updateUrl;
    private String updateHeadline;
    private String updateButtonLabel;
    private String criticalHeadline;
    private String criticalButtonLabel;
}
