package com.ixravan.installer.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;

public final class SecurityUtils {
    private static final int PASSWORD_LENGTH = 12;

    /**
     * Lifts the JCE key length limit. It must run before any cipher is used.
     */
    public static void removeCryptoRestrictions() {
        Security.setProperty("crypto.policy", "unlimited");
    }

    /**
     * Returns a random alphanumeric password.
     *
     * @return Password
     */
    public static String generateRandomPassword() {
        return RandomStringUtils.random(PASSWORD_LENGTH, 0, 0, true, true, null, new SecureRandom());
    }

    /**
     * Returns the MD5 hash of a file as lower-case hex, as md5sum prints it.
     *
     * @param file File to hash
     * @return MD5 hash
     */
    public static String md5Hex(final File file) throws IOException, NoSuchAlgorithmException {
        final MessageDigest md5 = MessageDigest.getInstance("MD5");

        try (InputStream is = new DigestInputStream(Files.newInputStream(file.toPath()), md5)) {
            IOUtils.consume(is);
        }

        return String.format("%032x", new BigInteger(1, md5.digest()));
    }
}
