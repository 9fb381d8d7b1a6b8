/*
 * Exception that carries only a message; the ad loaders build it from SDK failure text.
 */
package aderror;

/**
 * Why an ad did not load or show; handed to the failed callbacks of the app's ad listeners.
 */
public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
