/*
 * Turns text into single-line Base64 of its UTF-8 bytes, so the value fits one report field. A
 * null input gives "" instead of throwing.
 */
package com.fentedex.faceid.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the report's device id field.
 */
public class Encoder {

    /** Base64 (no line breaks) of the UTF-8 text; "" for null. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
