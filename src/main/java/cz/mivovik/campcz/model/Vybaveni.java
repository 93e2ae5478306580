/*
 * Holds fifteen yes/no equipment flags for a camp, all false until set. Each flag has its own
 * getter and setter. getVybaveniByNuber and setVybaveniByNuber reach the same flags by a number
 * from 1 to 15 that follows the order the fields are declared in, so callers can loop over the
 * flags by index. The long constructor sets every flag except internetPoint, which stays false
 * there and can only be set through setInternetPoint or number 13.
 */
package cz.mivovik.campcz.model;

public class Vybaveni {

    private boolean BezPripojek = false;
    private boolean sPripojkouEl = false;
    private boolean sPripojkouVody = false;
    private boolean sPropojkouKanal = false;

    private boolean chatBezSocZar = false;
    private boolean chatSeSocZar = false;
    private boolean pokBezSocZar = false;
    private boolean pokSeSocZar = false;

    private boolean mobDomy = false;

    private boolean karKPronajmu = false;
    private boolean vybStanyKPron = false;

    private boolean psiPovoleni = false;

    private boolean internetPoint = false;
    private boolean wifiPoint = false;
    private boolean wifiArea = false;

    /**
     * Leaves all flags at false; callers fill them one by one, for example through
     * setVybaveniByNuber.
     */
    public Vybaveni(){
    }

    /**
     * Parameters follow the numbered order without internetPoint, so the last two arguments land
     * on wifiPoint and wifiArea, numbers 14 and 15.
     */
    public Vybaveni(boolean bezPripojek, boolean sPripojkouEl, boolean sPripojkouVody, boolean sPropojkouKanal, boolean chatBezSocZar,
                    boolean chatSeSocZar, boolean pokBezSocZar, boolean pokSeSocZar, boolean mobDomy, boolean karKPronajmu, boolean vybStanyKPron,
                    boolean psiPovoleni, boolean wifiPoint, boolean wifiArea){
        this.BezPripojek = bezPripojek;
        this.sPripojkouEl = sPripojkouEl;
        this.sPripojkouVody = sPripojkouVody;
        this.sPropojkouKanal = sPropojkouKanal;

        this.chatBezSocZar = chatBezSocZar;
        this.chatSeSocZar = chatSeSocZar;
        this.pokBezSocZar = pokBezSocZar;
        this.pokSeSocZar = pokSeSocZar;

        this.mobDomy = mobDomy;

        this.karKPronajmu = karKPronajmu;
        this.vybStanyKPron = vybStanyKPron;

        this.psiPovoleni = psiPovoleni;

        this.wifiPoint = wifiPoint;
        this.wifiArea = wifiArea;
    }

    public boolean isBezPripojek() {
        return BezPripojek;
    }

    public void setBezPripojek(boolean bezPripojek) {
        BezPripojek = bezPripojek;
    }

    public boolean issPripojkouEl() {
        return sPripojkouEl;
    }

    public void setsPripojkouEl(boolean sPripojkouEl) {
        this.sPripojkouEl = sPripojkouEl;
    }

    public boolean issPripojkouVody() {
        return sPripojkouVody;
    }

    public void setsPripojkouVody(boolean sPripojkouVody) {
        this.sPripojkouVody = sPripojkouVody;
    }

    public boolean issPropojkouKanal() {
        return sPropojkouKanal;
    }

    public void setsPropojkouKanal(boolean sPropojkouKanal) {
        this.sPropojkouKanal = sPropojkouKanal;
    }

    public boolean isChatSeSocZar() {
        return chatSeSocZar;
    }

    public void setChatSeSocZar(boolean chatSeSocZar) {
        this.chatSeSocZar = chatSeSocZar;
    }

    public boolean isChatBezSocZar() {
        return chatBezSocZar;
    }

    public void setChatBezSocZar(boolean chatBezSocZar) {
        this.chatBezSocZar = chatBezSocZar;
    }

    public boolean isPokSeSocZar() {
        return pokSeSocZar;
    }

    public void setPokSeSocZar(boolean pokSeSocZar) {
        this.pokSeSocZar = pokSeSocZar;
    }

    public boolean isPokBezSocZar() {
        return pokBezSocZar;
    }

    public void setPokBezSocZar(boolean pokBezSocZar) {
        this.pokBezSocZar = pokBezSocZar;
    }

    public boolean isMobDomy() {
        return mobDomy;
    }

    public void setMobDomy(boolean mobDomy) {
        this.mobDomy = mobDomy;
    }

    public boolean isKarKPronajmu() {
        return karKPronajmu;
    }

    public void setKarKPronajmu(boolean karKPronajmu) {
        this.karKPronajmu = karKPronajmu;
    }

    public boolean isVybStanyKPron() {
        return vybStanyKPron;
    }

    public void setVybStanyKPron(boolean vybStanyKPron) {
        this.vybStanyKPron = vybStanyKPron;
    }

    public boolean isPsiPovoleni() {
        return psiPovoleni;
    }

    public void setPsiPovoleni(boolean psiPovoleni) {
        this.psiPovoleni = psiPovoleni;
    }

    public boolean isWifiPoint() {
        return wifiPoint;
    }

    public void setWifiPoint(boolean wifiPoint) {
        this.wifiPoint = wifiPoint;
    }

    public boolean isWifiArea() {
        return wifiArea;
    }

    public boolean isInternetPoint() {
        return internetPoint;
    }

    public void setInternetPoint(boolean internetPoint) {
        this.internetPoint = internetPoint;
    }

    public void setWifiArea(boolean wifiArea) {
        this.wifiArea = wifiArea;
    }

    /**
     * Maps a number to one flag in field order, so 1 gives isBezPripojek() and 13 gives
     * isInternetPoint(). Numbers outside 1 to 15, such as 0 or 16, return false rather than
     * failing, so an unknown number reads as absent equipment. A null argument throws
     * NullPointerException when the switch unboxes it.
     */
    public boolean getVybaveniByNuber(Integer vybNumber){
        switch (vybNumber){
            case 1: return this.isBezPripojek();
            case 2: return this.issPripojkouEl();
            case 3: return this.issPripojkouVody();
            case 4: return this.issPropojkouKanal();
            case 5: return this.isChatBezSocZar();
            case 6: return this.isChatSeSocZar();
            case 7: return this.isPokBezSocZar();
            case 8: return this.isPokSeSocZar();
            case 9: return this.isMobDomy();
            case 10: return this.isKarKPronajmu();
            case 11: return this.isVybStanyKPron();
            case 12: return this.isPsiPovoleni();
            case 13: return this.isInternetPoint();
            case 14: return this.isWifiPoint();
            case 15: return this.isWifiArea();
            default: return false;
        }
    }

    /**
     * Uses the same numbering as getVybaveniByNuber, so the two switches must change together when
     * a flag is added. A number outside 1 to 15 matches no case and changes nothing, and a null
     * number throws NullPointerException on unboxing.
     */
    public void setVybaveniByNuber(Integer vybNumber, boolean vyb){
        switch (vybNumber){
            case 1: this.setBezPripojek(vyb); break;
            case 2: this.setsPripojkouEl(vyb); break;
            case 3: this.setsPripojkouVody(vyb); break;
            case 4: this.setsPropojkouKanal(vyb); break;
            case 5: this.setChatBezSocZar(vyb); break;
            case 6: this.setChatSeSocZar(vyb); break;
            case 7: this.setPokBezSocZar(vyb); break;
            case 8: this.setPokSeSocZar(vyb); break;
            case 9: this.setMobDomy(vyb); break;
            case 10: this.setKarKPronajmu(vyb); break;
            case 11: this.setVybStanyKPron(vyb); break;
            case 12: this.setPsiPovoleni(vyb); break;
            // Apart from setInternetPoint, number 13 is the only way to set this flag, since the
            // constructor has no parameter for it.
            case 13: this.setInternetPoint(vyb);break;
            case 14: this.setWifiPoint(vyb);break;
            case 15: this.setWifiArea(vyb);break;
        }
    }
}
