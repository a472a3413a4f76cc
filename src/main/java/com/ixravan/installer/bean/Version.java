/*
 * Represents an application version as major.minor.patch with an optional pre-release label and a
 * build string. getInstance returns one shared instance that holds the defaults 0.0.0 and build
 * "0". loadFromProperties reads version.properties into a separate new object rather than changing
 * the instance it is called on. equals and hashCode cover all five fields, whereas compareTo looks
 * at the three numbers only. Two versions can therefore compare as 0 while not being equal.
 */
package com.ixravan.installer.bean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version implements Cloneable, Comparable {
    private static Logger logger = LoggerFactory.getLogger(Version.class);
    private static Version instance = new Version();
    private int major = 0;
    private int minor = 0;
    private int patch = 0;
    private String preRelease = "";
    private String build = "0";

    public static Version getInstance() {
        return instance;
    }

    /**
     * Reads the version from the bundled version.properties resource
     */
    public final Version loadFromProperties() {
        // A fresh object receives the parsed values, so the instance this is called on, including
        // the shared one, keeps its own fields.
        Version ver = new Version();
        InputStream is = this.getClass().getResourceAsStream("/version.properties");

        try {
            String appVersion;
            String appBuild;

            Properties prop = new Properties();
            prop.load(is);
            appVersion = prop.getProperty("app.version");
            appBuild = prop.getProperty("app.build");
            logger.debug("app.version: {}", appVersion);
            logger.debug("app.build: {}", appBuild);

            if (appVersion != null) {
                // For "7.1.2-RC1" the groups are 7, 1 and "2-RC1", giving patch 2 and pre-release
                // "RC1". For "7.1" the patch stays 0. With "7.1.2-beta-1" only "beta" is kept, and
                // a non-numeric group makes parseInt throw NumberFormatException out of this
                // method.
                String[] groups = appVersion.split("\\.");

                if (groups.length > 0 && groups[0] != null) {
                    ver.major = Integer.parseInt(groups[0]);
                }

                if (groups.length > 1 && groups[1] != null) {
                    ver.minor = Integer.parseInt(groups[1]);
                }

                if (groups.length > 2 && groups[2] != null && !groups[2].isEmpty()) {
                    String[] dashGroups = groups[2].split("-");
                    ver.patch = Integer.parseInt(dashGroups[0]);
                    if (dashGroups.length > 1) {
                        ver.preRelease = dashGroups[1];
                    }
                }
            }

            if (appBuild != null) {
                ver.build = appBuild;
            }
        } catch (IOException e) {
            // A read failure is only logged; whatever was parsed so far, or the defaults, is
            // returned.
            logger.warn(e.getMessage());
        } finally {
            IOUtils.closeQuietly(is);
        }

        return ver;
    }

    /**
     * Leaves out the build, so 7.1.2 with pre-release RC1 and build 42 gives "7.1.2-RC1".
     */
    public final String toVersionString() {
        if (preRelease.isEmpty()) {
            return major + "." + minor + "." + patch;
        } else {
            return major + "." + minor + "." + patch + "-" + preRelease;
        }
    }

    /**
     * Drops the pre-release and build so that compareTo sees the three numbers only.
     */
    private String toBaseVersion() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public String toString() {
        if (preRelease.isEmpty()) {
            // For example "7.1.2 (build: 42)", or "7.1.2-RC1 (build: 42)" when a pre-release is
            // set.
            return major + "." + minor + "." + patch + " (build: " + build + ")";
        } else {
            return major + "." + minor + "." + patch + "-" + preRelease + " (build: " + build + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Version)) {
            return false;
        }

        final Version other = (Version) o;

        // Unlike compareTo, equality also requires the same pre-release and build, so 7.1.2 and
        // 7.1.2-RC1 are not equal.
        if (this.major != other.major) {
            return false;
        }
        if (this.minor != other.minor) {
            return false;
        }
        if (this.patch != other.patch) {
            return false;
        }

        final Object this$preRelease = this.preRelease;
        final Object other$preRelease = other.preRelease;
        if (this$preRelease == null ? other$preRelease != null : !this$preRelease.equals(other$preRelease)) {
            return false;
        }
        final Object this$build = this.build;
        final Object other$build = other.build;
        if (this$build == null ? other$build != null : !this$build.equals(other$build)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.major;
        result = result * PRIME + this.minor;
        result = result * PRIME + this.patch;
        final Object $preRelease = this.preRelease;
        result = result * PRIME + ($preRelease == null ? 43 : $preRelease.hashCode());
        final Object $build = this.build;
        result = result * PRIME + ($build == null ? 43 : $build.hashCode());
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * compares versions, ignoring pre-release and build information
     */
    @Override
    public int compareTo(Object o) {
        // An argument that is not a Version throws ClassCastException here.
        Version compareVersion = (Version) o;

        if (compareVersion == null) {
            // A null version is considered lower than any defined version
            return 1;
        }

        // Each base string has three numeric parts, which are parsed back to ints so the order is
        // numeric. For example, 7.2.0 against 7.10.0 compares 2 with 10 and returns -1, and
        // 7.1.2-RC1 against 7.1.2 returns 0.
        String[] thisParts = this.toBaseVersion().split("\\.");
        String[] thatParts = compareVersion.toBaseVersion().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);

        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;

            if (thisPart < thatPart) {
                return -1;
            }

            if (thisPart > thatPart) {
                return 1;
            }
        }

        return 0;
    }
}
