/*
 * Holds installer-wide settings. The installer version is loaded once when the class initializes.
 * The download endpoints can be replaced at launch by system properties of the same name. The
 * versions and paths are defaults used when no command-line option overrides them.
 */
package com.ixravan.installer;

import com.ixravan.installer.bean.Version;

public final class Defaults {
    public static final Version installerVersion = Version.getInstance().loadFromProperties();

    /**
     * System.getProperty returns the literal only when the property is unset, so launching with
     * -DsourceForgeUrl=... or -DupdateUrl=... replaces these values for the whole run.
     */
    public static String sourceForgeUrl = System.getProperty("sourceForgeUrl", "https://sourceforge.net/projects/ixravan/files/");
    public static String updateUrl = System.getProperty("updateUrl", "http://updates.example/ce/installer");
    public static String cpanelDir = "/usr/local/cpanel";
    public static String okmVersion = "6.3.12";
    public static String tomcatVersion = "8.5.69";
    public static String requiredJavaVersion = "1.8";
}
