/*
 * Holds the exit value and the captured stderr and stdout text of one process run. Equality and
 * hashing cover all three fields, and toString formats them through ToStringBuilder with
 * DateTimeToStringStyle.INSTANCE.
 */
package com.ixravan.installer.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.ixravan.installer.util.DateTimeToStringStyle;

public final class ProcessResult {
    /**
     * Stays -1 until setExitValue is called; both output strings stay null until they are set.
     */
    private int exitValue = -1;
    private String stderr;
    private String stdout;

    @Override
    public final String toString() {
        return new ToStringBuilder(this, DateTimeToStringStyle.INSTANCE)
                .append("exitValue", exitValue).append("stderr", stderr)
                .append("stdout", stdout).toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ProcessResult)) {
            return false;
        }

        final ProcessResult other = (ProcessResult) o;

        // The exit value is a primitive, so it is compared directly; the two strings may be null
        // and are compared null-safely.
        if (this.exitValue != other.exitValue) {
            return false;
        }

        final Object this$stderr = this.stderr;
        final Object other$stderr = other.stderr;
        if (this$stderr == null ? other$stderr != null : !this$stderr.equals(other$stderr)) {
            return false;
        }

        final Object this$stdout = this.stdout;
        final Object other$stdout = other.stdout;
        if (this$stdout == null ? other$stdout != null : !this$stdout.equals(other$stdout)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The int exit value is added as it stands, while null strings contribute 43, matching
        // what equals compares.
        result = result * PRIME + exitValue;
        final Object $stderr = this.stderr;
        result = result * PRIME + ($stderr == null ? 43 : $stderr.hashCode());
        final Object $stdout = this.stdout;
        result = result * PRIME + ($stdout == null ? 43 : $stdout.hashCode());
        return result;
    }

    public final int getExitValue() {
        return exitValue;
    }

    public final String getStderr() {
        return stderr;
    }

    public final String getStdout() {
        return stdout;
    }

    public final void setExitValue(int exitValue) {
        this.exitValue = exitValue;
    }

    public final void setStderr(String stderr) {
        this.stderr = stderr;
    }

    public final void setStdout(String stdout) {
        this.stdout = stdout;
    }
}
