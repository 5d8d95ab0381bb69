/*
 * Hears each submitted rating as a truncated int.
 */
package app.rate;

public interface RatingListener {

    void onRatingSubmitted(int rating);
}
