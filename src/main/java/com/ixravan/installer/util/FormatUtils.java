package com.ixravan.installer.util;

import java.util.Locale;

/**
 * Format objects in human friendly way.
 */
public final class FormatUtils {
    private static final String[] UNITS = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    /**
     * Format bytes into a human friendly unit.
     * 
     * @param bytes Size as bytes
     * @return Human friendly value
     */
    public static String formatBytes(final long bytes) {
        // The unit is picked by a strict comparison. For example, 1536 bytes gives "1.5 KB", but
        // exactly 1024 bytes gives "1024 B".
        for (int i = 6; i > 0; i--) {
            final double value = Math.pow(1024, i);

            if (bytes > value) {
                return String.format(Locale.ROOT, "%3.1f %s", bytes / value, UNITS[i]);
            }
        }

        // Zero and negative sizes also end here, e.g. "0 B".
        return bytes + " " + UNITS[0];
    }

    /**
     * Replace each run of whitespace with a space and trim the string.
     *
     * @param s String to normalize
     * @return Trimmed string
     */
    public static String normalizeWhitespace(final String s) {
        return s.replaceAll("\\s+", " ").trim();
    }
    
}
