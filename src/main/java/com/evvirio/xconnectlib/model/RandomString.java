/*
 * Builds random 21-character strings from 62 letters and digits with SecureRandom, about 125 bits
 * of randomness per string.
 */
package com.evvirio.xconnectlib.model;

import java.security.SecureRandom;

public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    public String nextString() {
        char[] buf = new char[21];
        for (int i = 0; i < buf.length; i++) {
            // nextInt(62) picks each index uniformly, so every symbol is equally likely.
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
