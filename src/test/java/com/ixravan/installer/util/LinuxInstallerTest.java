/*
 * Checks LinuxInstaller.isExecutableFile on small files written to a temporary folder: ELF headers
 * and "#!" scripts count as executable, while other text and files too short for a magic number do
 * not.
 */
package com.ixravan.installer.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinuxInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void executableFilesAreElfBinariesAndScripts() throws Exception {
        // Bytes after the four-byte ELF magic do not change the result.
        assertEquals(true, isExecutable(new byte[] { 0x7F, 'E', 'L', 'F', 2, 1 }));
        assertEquals(true, isExecutable("#!/bin/sh\n".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(false, isExecutable("export JAVA_OPTS=\n".getBytes(StandardCharsets.US_ASCII)));
        // A single "#" is too short to hold "#!".
        assertEquals(false, isExecutable(new byte[] { '#' }));
    }

    /**
     * Each call writes the bytes to a new file in the temporary folder.
     */
    private boolean isExecutable(final byte[] content) throws Exception {
        final File file = folder.newFile();
        FileUtils.writeByteArrayToFile(file, content);
        return LinuxInstaller.isExecutableFile(file);
    }
}
