/*
 * Receives a below-threshold rating, truncated to int, in place of the feedback email.
 */
package app.rate;

public interface RatingCallback {

    void onRated(int rating);
}
