package com.garletra.utils;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648, with padding), handing on to java.util.Base64.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        // No line breaks are added, however long the input.
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * @throws IOException if the text is not valid Base64
     */
    public static byte[] decode(String s) throws IOException {
        try {
            // The basic decoder rejects line breaks and URL-safe characters; such input ends up as
            // IOException.
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
