/*
 * Wraps one Boolean flag that swich inverts and getValue returns unboxed.
 */
package cz.mivovik.campcz.filter;

public class Switcher {
    private Boolean value = null;
    public Switcher (Boolean dValue) {
        value = dValue;
    }

    public void swich () {
        value = !value;
    }

    public boolean getValue () {
        return  value;
    }
}
