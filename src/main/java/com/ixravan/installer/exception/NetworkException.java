/*
 * Final checked subtype of InstallerException, constructed from a message alone.
 */
package com.ixravan.installer.exception;

public final class NetworkException extends InstallerException {
    
    public NetworkException(final String message) {
        super(message);
    }
}
