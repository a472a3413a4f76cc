/*
 * Checks that normalizeWhitespace trims both ends and turns each run of spaces, tabs or newlines
 * into one space.
 */
package com.ixravan.installer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void normalizeWhitespaceFoldsEachRun() {
        assertEquals("Total Memory: 1 GB Disk Store: sda", FormatUtils.normalizeWhitespace(" Total Memory: 1 GB\n\tDisk Store:  sda\n"));
    }
}
