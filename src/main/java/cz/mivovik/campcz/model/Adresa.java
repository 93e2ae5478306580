/*
 * Holds the three address parts as plain strings with no checks; each stays null until its setter
 * is called.
 */
package cz.mivovik.campcz.model;

/**
 * Street (with house number), town and postcode of a camp.
 */
public class Adresa {
    private String ulice;
    private String mesto;
    private String psc;

    public String getUlice() {
        return ulice;
    }

    public void setUlice(String ulice) {
        this.ulice = ulice;
    }

    public String getMesto() {
        return mesto;
    }

    public void setMesto(String mesto) {
        this.mesto = mesto;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }
}
