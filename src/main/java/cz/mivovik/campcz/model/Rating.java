/*
 * Serializable holder for five double scores, one overall and four by category, with plain getters
 * and setters.
 */
package cz.mivovik.campcz.model;

import java.io.Serializable;

public class Rating implements Serializable {
    /**
     * The review list multiplies this by ten into a progress bar, so 4.2 is shown as progress 42.
     */
    private double all;
    private double animation;
    private double areal;
    private double place;
    private double sanitation;

    public double getAll() {
        return all;
    }

    public void setAll(double all) {
        this.all = all;
    }

    public double getAnimation() {
        return animation;
    }

    public void setAnimation(double animation) {
        this.animation = animation;
    }

    public double getAreal() {
        return areal;
    }

    public void setAreal(double areal) {
        this.areal = areal;
    }

    public double getPlace() {
        return place;
    }

    public void setPlace(double place) {
        this.place = place;
    }

    public double getSanitation() {
        return sanitation;
    }

    public void setSanitation(double sanitation) {
        this.sanitation = sanitation;
    }
}
