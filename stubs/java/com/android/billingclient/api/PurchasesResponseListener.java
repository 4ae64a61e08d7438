// Stand-in for the Play billing client (com.android.billingclient.api), used because the
// Play Store billing service is not available here. Written from this app's calls only.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
