/*
 * Carries one response of the camps feed as lists and strings. The lists start empty, so code that
 * builds an instance by hand can iterate them without null checks, while the token and the URL
 * strings stay null until set.
 */
package cz.mivovik.campcz.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the camps feed: camps changed since the token, their texts, ids of removed camps,
 * the new token and the URL masks.
 */
public class Camps {
    private List<Camp> camps = new ArrayList<Camp>();
    private List<Text> texts = new ArrayList<Text>();
    /**
     * Ids of the camps to delete, kept as strings.
     */
    private List<String> toRemove = new ArrayList<String>();
    private String token;
    private String campDetailUrlMask;
    private String campOffersDetailUrlMask;
    private String campWebUrlMask;
    private String discountInfoUrl;

    public List<Camp> getCamps() {
        return camps;
    }

    public void setCamps(List<Camp> camps) {
        // Keeps the given list itself, not a copy, so later changes to it show here too.
        this.camps = camps;
    }

    public List<Text> getTexts() {
        return texts;
    }

    public void setTexts(List<Text> texts) {
        this.texts = texts;
    }

    public List<String> getToRemove() {
        return toRemove;
    }

    public void setToRemove(List<String> toRemove) {
        this.toRemove = toRemove;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCampDetailUrlMask() {
        return campDetailUrlMask;
    }

    public void setCampDetailUrlMask(String campDetailUrlMask) {
        this.campDetailUrlMask = campDetailUrlMask;
    }

    public String getCampOffersDetailUrlMask() {
        return campOffersDetailUrlMask;
    }

    public void setCampOffersDetailUrlMask(String campOffersDetailUrlMask) {
        this.campOffersDetailUrlMask = campOffersDetailUrlMask;
    }

    public String getCampWebUrlMask() {
        return campWebUrlMask;
    }

    public void setCampWebUrlMask(String campWebUrlMask) {
        this.campWebUrlMask = campWebUrlMask;
    }

    public String getDiscountInfoUrl() {
        return discountInfoUrl;
    }

    public void setDiscountInfoUrl(String discountInfoUrl) {
        this.discountInfoUrl = discountInfoUrl;
    }
}
