/*
 * Holds the product ID used for the purchase that removes ads.
 */
package cz.mivovik.campcz.utils;

public class DonationHelper {

    private static String TAG = "cz.mivovik.pivovary.util.DonationHelper";


    // Product IDs
    public static final String SKU_NO_ADS = "cz.mivovik.campcz.ads";
}
