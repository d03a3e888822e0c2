/*
 * Hashes a string with MD5 and returns the digest as uppercase hexadecimal. When chars is positive
 * and smaller than the hash length, only the first chars characters are kept.
 */
package com.synetro.gdzieonjest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    static public String calc(String s, int chars) {
        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            m.update(s.getBytes());
            String hash = new BigInteger(1,m.digest()).toString(16).toUpperCase();

            if (chars > 0 && hash.length() > chars)
                hash = hash.substring(0, chars);

            return hash;
        } catch (NoSuchAlgorithmException e) {
        }

        return "";
    }
}
