/*
 * Hashes a string's UTF-8 bytes with the platform SHA-1 digest and returns the result as a hex
 * string.
 */
package com.sysabex.pony.safe;

import java.security.MessageDigest;

public class Sha1 {

    /**
     * SHA-1 of the UTF-8 text, as lower-case hex.
     */
    public static String crypt(String str) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking keeps a negative byte such as -1 as 255, which formats as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
