package com.ss.union.gamecommon.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of stored text: the UTF-8 bytes are XORed with the key's bytes, repeated,
 * then written as Base64. An empty key leaves plain Base64.
 */
public class StringCodec {

    public static String encode(String text, String key) {
        if (text == null) {
            return null;
        }
        // With key "ab", the bytes 0x68 0x69 of "hi" become 0x09 0x0b, which encodes as "CQs=".
        byte[] bytes = xor(text.getBytes(StandardCharsets.UTF_8), key);
        // NO_WRAP adds no line breaks, so the result stays on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * "" when the text is not Base64.
     */
    public static String decode(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // Decoding needs the same key. A different key gives other text, not an error.
            byte[] bytes = xor(Base64.decode(text, Base64.NO_WRAP), key);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] bytes, String key) {
        if (!StringUtils.isEmpty(key)) {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i++) {
                // The modulo repeats the key over the data. The same pass undoes itself, because x
                // ^ k ^ k == x. The array is changed in place.
                bytes[i] ^= keyBytes[i % keyBytes.length];
            }
        }
        return bytes;
    }
}
