// Stand-in for the anjlab in-app billing library. There is no store here, so it answers unpaid:
// initialize() reports onBillingInitialized, nothing is owned and purchase() ends in onBillingError.
// Only a test may make a product owned, through setOwnedForTest. It checks no key. Results are
// posted on the main looper, as the store's answers come later.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The store's "billing unavailable" response code. */
    private static final int BILLING_UNAVAILABLE = 3;

    private static final Set<String> ownedForTest = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.billingHandler = handler;
    }

    /** For tests only: makes the product owned (and purchasable) from now on. */
    public static void setOwnedForTest(String productId) {
        ownedForTest.add(productId);
    }

    /** For tests only: owns nothing again. */
    public static void clearOwnedForTest() {
        ownedForTest.clear();
    }

    public static boolean isIabServiceAvailable(Context context) {
        // Always true here; the library asks the package manager whether the Play Store's billing
        // service is installed.
        return true;
    }

    public void initialize() {
        handler.post(billingHandler::onBillingInitialized);
    }

    public void release() {
        // This only drops answers not yet delivered; the library also unbinds from the billing
        // service here.
        handler.removeCallbacksAndMessages(null);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedForTest);
    }

    public void purchase(Activity activity, final String productId) {
        if (ownedForTest.contains(productId)) {
            handler.post(() -> billingHandler.onProductPurchased(productId, new PurchaseInfo(productId)));
        } else {
            handler.post(() -> billingHandler.onBillingError(BILLING_UNAVAILABLE, null));
        }
    }
}
