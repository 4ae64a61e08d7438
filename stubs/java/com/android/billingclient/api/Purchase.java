// Stand-in for the Play billing client (com.android.billingclient.api), used because the
// Play Store billing service is not available here. Written from this app's calls only.
// Only test code in this package creates one (package-private constructor) and adds it to
// BillingClient.purchased; main code never does.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final int purchaseState;
    private final ArrayList<String> skus;

    Purchase(int purchaseState, String... skus) {
        this.purchaseState = purchaseState;
        this.skus = new ArrayList<>(Arrays.asList(skus));
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }
}
