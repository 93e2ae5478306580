/*
 * Normalizes text for accent-insensitive matching and derives a two-letter language code from the
 * default locale.
 */
package cz.mivovik.campcz.utils;

import java.util.Locale;

public class StringHelper {

    /**
     * Paired by index with outPutArr, so both arrays must keep the same length and order.
     */
    private static final String[] inputArr = {"ě", "é", "š", "č", "ř", "ž", "ý", "á", "í", "é", "ú", "ů", "ď", "ť", "ň", "ó", "ä", "ľ", "ŕ", "ô"};
    private static final String[] outPutArr = {"e", "e", "s", "c", "r", "z", "y", "a", "i", "e", "u", "u", "d", "t", "n", "o", "a", "l", "r", "o"};

    /**
     * Lowercase and replace characters with diacritics
     */
    public static String prepareForSearch(String inString) {
        String result = inString.toLowerCase();

        for (int i = 0; i < inputArr.length; i ++) {
            String replaceWhenString = inputArr[i];
            String replacementString = outPutArr[i];

            // Each pass replaces one accented letter, so after lowercasing Říp becomes rip.
            result = result.replaceAll(replaceWhenString, replacementString);
        }

        return result;
    }

    /**
     * Two-letter language code of the default locale; Slovak is mapped to cs
     */
    public static String getLocale() {
        // Uses the first two characters of the locale string, so sk_SK yields cs and en_US yields
        // en.
        if(Locale.getDefault().toString().toLowerCase().substring(0, 2).equals("sk")) {
            return "cs";
        }
        else
            return Locale.getDefault().toString().toLowerCase().substring(0, 2);
    }
}
