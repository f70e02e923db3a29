/*
 * isNewer and isBelowMinimum both parse their two strings into arrays of numbers and compare them
 * part by part; if either string fails to parse, both answer false.
 */
package com.bridevan.orion.framework.integration.versioncheck;

/**
 * Compares dotted numeric versions such as "1.2.10". A suffix after the numbers ("-SNAPSHOT",
 * "+build") is ignored; a version without a leading number never compares as newer or older.
 */
public final class SemanticVersionComparator {

    private SemanticVersionComparator() {
    }

    /** True when candidate is a higher version than current. */
    public static boolean isNewer(String current, String candidate) {
        int[] cur = parse(current);
        int[] cand = parse(candidate);
        return cur != null && cand != null && compare(cand, cur) > 0;
    }

    /** True when current is a lower version than minimum. */
    public static boolean isBelowMinimum(String current, String minimum) {
        int[] cur = parse(current);
        int[] min = parse(minimum);
        return cur != null && min != null && compare(cur, min) < 0;
    }

    private static int compare(int[] a, int[] b) {
        // Missing parts count as zero, so 1.2 equals 1.2.0. Parts compare as numbers, so 1.2.10 is
        // above 1.2.9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    /** The leading numeric parts, or null when the text does not start with a number. */
    private static int[] parse(String version) {
        if (version == null) return null;
        // Cuts at the first character that is neither a digit nor a dot: 1.2.10-SNAPSHOT becomes
        // 1.2.10, while v1.2 becomes empty and parses to null.
        String numeric = version.trim().split("[^0-9.]", 2)[0];
        String[] parts = numeric.split("\\.");
        // Counts the parts before the first empty one, so 1..2 keeps only 1 and .5 yields none.
        int count = 0;
        while (count < parts.length && !parts[count].isEmpty()) count++;
        if (count == 0) return null;
        int[] out = new int[count];
        try {
            // A part too large for an int throws here and turns the whole version into null.
            for (int i = 0; i < count; i++) out[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return out;
    }
}
