/*
 * Told when recordAccess, or a disabled flag, leaves the rating dialog unshown.
 */
package app.rate;

public interface RateFallbackListener {

    void onRateUnavailable();
}
