/*
 * Downloads the update manifest over HTTP and parses its JSON body into a VersionManifest with
 * Gson. One HttpClient and one Gson are built with the instance and reused on every fetch. The
 * address is read from MainConfig on each call, so a changed setting applies to the next fetch.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import com.bridevan.orion.framework.data.MainConfig;
import com.bridevan.orion.framework.integration.versioncheck.data.VersionManifest;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Fetches the version manifest from the address set as update-check.manifest-url in config.yml.
 */
@Singleton
public class UpdateManifestHttpClient {

    /**
     * Used both as the connect timeout and as the limit for the whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final MainConfig mainConfig;
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    private final Gson gson = new Gson();

    @Inject
    public UpdateManifestHttpClient(MainConfig mainConfig) {
        this.mainConfig = mainConfig;
    }

    /** Blocking GET; throws on a missing address, a non-2xx answer, a timeout or bad JSON. */
    public VersionManifest fetchManifest() throws Exception {
        String url = mainConfig.getUpdateManifestUrl();
        if (url == null || url.isBlank()) {
            throw new IllegalStateException("No update-check.manifest-url is set in config.yml");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
        // Blocks the calling thread until the body arrives or the timeout ends.
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        // Integer division keeps the hundreds digit: 204 passes, while 304 or 404 throw.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("Manifest request returned HTTP " + response.statusCode());
        }
        VersionManifest manifest = gson.fromJson(response.body(), VersionManifest.class);
        // Gson yields null for an empty body.
        if (manifest == null) {
            throw new IOException("Manifest is empty");
        }
        return manifest;
    }
}
