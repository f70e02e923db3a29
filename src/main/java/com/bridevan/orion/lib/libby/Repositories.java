/*
 * Collects base URLs of public Maven-layout repositories as string constants, each ending in a
 * slash so that artifact paths can be appended directly.
 */
package com.bridevan.orion.lib.libby;

/**
 * Provides URLs for commonly used repositories
 */
public class Repositories {

    /**
     * Throwing here stops even reflective calls from creating an instance of this constants-only
     * holder.
     */
    private Repositories() {
        throw new UnsupportedOperationException("Private constructor");
    }

    public static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";
    public static final String SONATYPE = "https://oss.sonatype.org/content/groups/public/";
    public static final String JCENTER = "https://jcenter.bintray.com/";
    public static final String JITPACK = "https://jitpack.io/";
}
