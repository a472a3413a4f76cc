/*
 * Final checked InstallerException subtype whose single constructor takes a message.
 */
package com.ixravan.installer.exception;

public final class ProcessException extends InstallerException {
    
    public ProcessException(final String message) {
        super(message);
    }
}
