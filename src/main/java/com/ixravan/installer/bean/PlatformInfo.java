/*
 * Holds an operating system's name, vendor and version with placeholder defaults. Two instances
 * are equal exactly when all three fields are equal, with nulls treated as equal to each other.
 */
package com.ixravan.installer.bean;

public final class PlatformInfo {
    /**
     * With the defaults, toString gives "unknown (Unknown - 0)".
     */
    private String osName = "unknown";
    private String osVendor = "Unknown";
    private String osVersion = "0";

    @Override
    public final String toString() {
        return osName + " (" + osVendor + " - " + osVersion + ")";
    }

    @Override
    public final boolean equals(Object o) {
        // The setters accept null, so every field comparison checks for null before calling
        // equals.
        if (o == this) {
            return true;
        }

        if (!(o instanceof PlatformInfo)) {
            return false;
        }

        final PlatformInfo other = (PlatformInfo) o;

        final Object this$osName = this.osName;
        final Object other$osName = other.osName;
        if (this$osName == null ? other$osName != null : !this$osName.equals(other$osName)) {
            return false;
        }

        final Object this$osVendor = this.osVendor;
        final Object other$osVendor = other.osVendor;
        if (this$osVendor == null ? other$osVendor != null : !this$osVendor.equals(other$osVendor)) {
            return false;
        }

        final Object this$osVersion = this.osVersion;
        final Object other$osVersion = other.osVersion;
        if (this$osVersion == null ? other$osVersion != null : !this$osVersion.equals(other$osVersion)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, each substituting 43 for null, so
        // equal objects always hash alike.
        final int PRIME = 59;
        int result = 1;
        final Object $osName = this.osName;
        result = result * PRIME + ($osName == null ? 43 : $osName.hashCode());
        final Object $osVendor = this.osVendor;
        result = result * PRIME + ($osVendor == null ? 43 : $osVendor.hashCode());
        final Object $osVersion = this.osVersion;
        result = result * PRIME + ($osVersion == null ? 43 : $osVersion.hashCode());
        return result;
    }

    public final String getOsName() {
        return osName;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final void setOsName(String osName) {
        this.osName = osName;
    }

    /**
     * The vendor has a setter but no getter; it is read only by toString, equals and hashCode.
     */
    public final void setOsVendor(String osVendor) {
        this.osVendor = osVendor;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
