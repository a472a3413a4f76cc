/*
 * Returns true only when the path exists and is a directory; a null File throws
 * NullPointerException.
 */
package com.ixravan.installer.util;

import java.io.File;

public final class FileUtils2 {
    public static boolean isExistingDirectory(final File file) {
        if (file.exists() && file.isDirectory())
            return true;
        else
            return false;
    }
}
