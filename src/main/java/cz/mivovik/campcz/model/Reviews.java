/*
 * Carries a camp's review list and its overall rating; both fields only have getters, and the list
 * is returned as held, not copied.
 */
package cz.mivovik.campcz.model;

import java.util.ArrayList;

/**
 * A camp's reviews and its overall rating, as the service sends them.
 */
public class Reviews {
    private ArrayList<Review> reviews;
    private Rating rating;

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public Rating getRating() {
        return rating;
    }
}
