/*
 * Static helpers that turn dp into pixels using the display density, read today's date from the
 * device clock with US digits, and hash text into a hex signature. Each date call builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.fentedex.faceid.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unit conversion, today's date and the report signature.
 */
public class DensityUtils {

    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel: 5 dp at density 1.5
     * is 7.5 + 0.5 = 8 px. The cast itself truncates toward zero.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dpFloatToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Today as a number, e.g. 20240131. */
    public static int getCurrentDay() {
        // An eight-digit yyyyMMdd value stays below Integer.MAX_VALUE, so the parse cannot
        // overflow.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** Today as text, e.g. "2024-01-31". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String sign(String text) {
        try {
            // MD5 always yields 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask widens the signed byte to 0..255, so byte -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
