// Stand-in for Google Mobile Ads' AdError (the plain ads fail only when a test asks for no fill).
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
