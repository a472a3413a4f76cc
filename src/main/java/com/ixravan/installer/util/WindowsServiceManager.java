package com.ixravan.installer.util;

import java.io.File;
import java.io.IOException;

/**
 * Registers Tomcat as the IxraVan Windows service with the scripts Tomcat ships.
 */
public final class WindowsServiceManager {
    private static final String SERVICE_NAME = "IxraVan";

    /**
     * Installs the service and sets it to start automatically.
     *
     * @param tomcatDir Tomcat directory
     * @param tomcatVersion Tomcat version, whose major number names the service executable
     */
    public static void installWindowsService(final File tomcatDir, final String tomcatVersion) throws IOException {
        final File binDir = new File(tomcatDir, "bin");
        final String major = tomcatVersion.split("\\.")[0];

        CommandExecutor.executeInDirectory(binDir, "cmd", "/c", "service.bat", "install", SERVICE_NAME);
        CommandExecutor.executeInDirectory(binDir, new File(binDir, "tomcat" + major + ".exe").getPath(),
                "//US//" + SERVICE_NAME, "--Startup=auto");
    }

    /**
     * Removes the service.
     *
     * @param tomcatDir Tomcat directory
     */
    public static void uninstallWindowsService(final File tomcatDir) throws IOException {
        CommandExecutor.executeInDirectory(new File(tomcatDir, "bin"), "cmd", "/c", "service.bat", "remove", SERVICE_NAME);
    }
}
