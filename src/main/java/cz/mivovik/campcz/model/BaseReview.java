/*
 * Holds the title, text, stay dates, rating and language of a review. The date accessors convert
 * through DateHelper in both directions, so a Date set here is read back after a trip through the
 * stored string.
 */
package cz.mivovik.campcz.model;

import cz.mivovik.campcz.utils.DateHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * The part of a review that the app writes. Gson sends and reads the fields as they are, so the
 * stay dates are kept as "yyyy-MM-dd" strings and converted to Dates by the accessors.
 */
public class BaseReview implements Serializable {
    private String title;
    private String text;
    private String dateFrom;
    private String dateTo;
    private Rating rating;
    /**
     * Protected and with no accessor here, so subclasses set it directly.
     */
    protected String language;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDateFrom() {
        // Converted on every call, so each call returns a Date built from the stored string.
        return DateHelper.convertDate(dateFrom);
    }

    public void setDateFrom(Date dateFrom) {
        // Stores only the string form, which is what gets sent.
        this.dateFrom = DateHelper.convertDate(dateFrom);
    }

    public Date getDateTo() {
        return DateHelper.convertDate(dateTo);
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = DateHelper.convertDate(dateTo);
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}
