package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError: the stand-in only ever answers "no fill".
 */
public class AdError {

    public static final AdError NO_FILL = new AdError("No fill");

    /**
     * Only a message: the SDK's AdError also carries a numeric code, read with getErrorCode.
     */
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
