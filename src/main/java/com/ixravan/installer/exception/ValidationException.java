/*
 * Final checked subtype of InstallerException holding only a message.
 */
package com.ixravan.installer.exception;

public final class ValidationException extends InstallerException {
    
    public ValidationException(final String message) {
        super(message);
    }
}
