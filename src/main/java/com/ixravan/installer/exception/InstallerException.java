/*
 * Checked base exception for the message-only installer exception subtypes.
 */
package com.ixravan.installer.exception;

public class InstallerException extends Exception {

    public InstallerException(final String message) {
        super(message);
    }
}
