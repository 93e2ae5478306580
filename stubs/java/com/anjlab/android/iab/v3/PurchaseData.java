// Stand-in for the anjlab in-app billing library: the data of a purchase.
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String productId;

    PurchaseData(String productId) {
        this.productId = productId;
    }
}
