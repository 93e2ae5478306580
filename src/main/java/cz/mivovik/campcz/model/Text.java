/*
 * Plain holder for one camp description in one language. campID ties the text to its camp, lang
 * names the language, and id is its own number. Every field has a getter and a setter, with no
 * checks on the values.
 */
package cz.mivovik.campcz.model;

/**
 * Description of one camp in one language.
 */
public class Text {
    private int id;
    private int campID;
    private String lang;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCampID() {
        return campID;
    }

    public void setCampID(int campID) {
        this.campID = campID;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
