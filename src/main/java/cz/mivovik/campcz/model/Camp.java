/*
 * Holds a camp's data as a serializable bean whose fields are set and read through plain
 * accessors. The nested `Adresa` and `Vybaveni` objects and the `regions` list are created with
 * each instance, so their getters return non-null values unless a setter has replaced them with
 * null. `compareTo` orders camps by ascending `distance`, so sorting a list puts the nearest camp
 * first. Most members just store and return values, with no checks or links between them.
 */
package cz.mivovik.campcz.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Camp implements Serializable, Comparable<Camp> {
    /**
     * Java serialization compares this number, so changing it makes earlier serialized `Camp`
     * objects fail to deserialize.
     */
    private static final long serialVersionUID = -2128648107991803793L;
    private int id;
    private String nazev;
    private String rank;
    private String advertisement;
    private Adresa adresa = new Adresa();
    private String fullAddress;
    /**
     * A separate field from `fullAddress`, with its own getter and setter; setting one does not
     * change the other.
     */
    private String AddressFull;
    private String telefon;
    private String email;
    private String www;
    private String sezonaStart;
    private String sezonaKonec;
    /**
     * `lat` and `lng` are boxed and have no initializer, so they stay null until set, unlike the
     * primitive fields, which default to 0.
     */
    private Double lat;
    private Double lng;
    private int stars;
    private boolean clen;
    private Vybaveni vybaveni = new Vybaveni();
    /**
     * The only field `compareTo` uses; it is not part of any equality check.
     */
    private double distance;
    private String detailText;
    private boolean actionOffer;
    /**
     * A boxed `Boolean` that is null until set, so callers must handle three states.
     */
    private Boolean favorite;
    private String region;
    private int discount;
    /**
     * These flags start false and are not updated by `setEmail` or `setWww`; each must be set on
     * its own.
     */
    private boolean hasEmail = false;
    private boolean hasWWW = false;
    private ArrayList<Integer> regions = new ArrayList<Integer>();

    public Camp() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNazev() {
        return nazev;
    }

    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public Adresa getAdresa() {
        return this.adresa;
    }

    public void setAdresa(Adresa adresa) {
        this.adresa = adresa;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWww() {
        return www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getSezonaStart() {
        return sezonaStart;
    }

    public void setSezonaStart(String sezonaStart) {
        this.sezonaStart = sezonaStart;
    }

    public String getSezonaKonec() {
        return sezonaKonec;
    }

    public void setSezonaKonec(String sezonaKonec) {
        this.sezonaKonec = sezonaKonec;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isClen() {
        return clen;
    }

    public void setClen(boolean clen) {
        this.clen = clen;
    }

    public Vybaveni getVybaveni() {
        return this.vybaveni;
    }

    public void setVybaveni(Vybaveni vybaveni) {
        this.vybaveni = vybaveni;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public boolean isActionOffer() {
        return actionOffer;
    }

    public void setActionOffer(boolean actionOffer) {
        this.actionOffer = actionOffer;
    }

    public boolean hasEmail() {
        return hasEmail;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public boolean isHasWWW() {
        return hasWWW;
    }

    public void setHasWWW(boolean hasWWW) {
        this.hasWWW = hasWWW;
    }

    /**
     * Example: this camp at 2.5 and `r` at 4.0 gives -1, so this camp sorts first; equal distances
     * give 0. If either distance is NaN, both comparisons are false, so the result is 0.
     */
    @Override
    public int compareTo(Camp r) {
        if (r.getDistance() < this.distance)
            return 1;
        else if (r.getDistance() > this.distance)
            return -1;
        else {
            return 0;
        }
    }

    /**
     * Returns the live list, so changes made by the caller, like those from `addRegion`, modify
     * the camp's own regions.
     */
    public ArrayList<Integer> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Integer> regions) {
        this.regions = regions;
    }

    /**
     * Appends to whatever list `setRegions` last stored. Duplicates are kept.
     */
    public void addRegion(Integer id) {
        regions.add(id);
    }

    public String getAddressFull() {
        return AddressFull;
    }

    public void setAddressFull(String addressFull) {
        AddressFull = addressFull;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

}
