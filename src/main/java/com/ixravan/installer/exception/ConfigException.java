/*
 * Final checked subtype of InstallerException that carries only a message.
 */
package com.ixravan.installer.exception;

public final class ConfigException extends InstallerException {

    public ConfigException(final String message) {
        super(message);
    }
}
