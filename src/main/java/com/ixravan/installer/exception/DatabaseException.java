/*
 * Final checked InstallerException subtype, built from a message string only.
 */
package com.ixravan.installer.exception;

public final class DatabaseException extends InstallerException {
    
    public DatabaseException(final String message) {
        super(message);
    }
}
