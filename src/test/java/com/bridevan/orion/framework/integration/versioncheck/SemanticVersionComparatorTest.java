/*
 * Checks that versions compare part by part as numbers, with missing parts equal to zero. Suffixes
 * after '-' or '+' are dropped, and unreadable or null input gives false instead of an exception.
 */
package com.bridevan.orion.framework.integration.versioncheck;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SemanticVersionComparatorTest {

    @Test
    void comparesDottedPartsAsNumbers() {
        // A text compare would put 1.10.0 before 1.2.0; compared as numbers, 10 > 2.
        assertTrue(SemanticVersionComparator.isNewer("1.2.0", "1.10.0"));
        assertTrue(SemanticVersionComparator.isNewer("1.0", "1.0.1"));
        assertFalse(SemanticVersionComparator.isNewer("1.0.1", "1.0.1"));
        assertTrue(SemanticVersionComparator.isBelowMinimum("0.9.9", "1.0.0"));
        // 1.0 counts as 1.0.0, so 1.0.0 is not below it.
        assertFalse(SemanticVersionComparator.isBelowMinimum("1.0.0", "1.0"));
    }

    @Test
    void suffixesAreIgnoredAndGarbageNeverThrows() {
        assertFalse(SemanticVersionComparator.isNewer("1.0.0-SNAPSHOT", "1.0.0"));
        assertTrue(SemanticVersionComparator.isNewer("1.0.0-SNAPSHOT", "1.0.1+build.7"));
        assertFalse(SemanticVersionComparator.isNewer("garbage", "2.0.0"));
        assertFalse(SemanticVersionComparator.isBelowMinimum("1.0.0", null));
        assertFalse(SemanticVersionComparator.isNewer("", "..."));
    }
}
