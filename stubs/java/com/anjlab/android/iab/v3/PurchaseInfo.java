// Stand-in for the anjlab in-app billing library: a purchase as handed to onProductPurchased.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final PurchaseData purchaseData;

    PurchaseInfo(String productId) {
        purchaseData = new PurchaseData(productId);
    }
}
