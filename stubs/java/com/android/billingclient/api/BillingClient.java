// Stand-in for the Play billing client (com.android.billingclient.api), used because the
// Play Store billing service is not available here. Written from this app's calls only.
// Answers as a store where nothing is bought: product details come from catalogue.json beside
// this class (on the classpath), every answer arrives later on the main looper, and a purchase
// is only reported when test code has put one in the package-private list 'purchased'.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Purchases the store reports. Main code never fills this; only test code in this package. */
    static final List<Purchase> purchased = new CopyOnWriteArrayList<>();

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult NOT_CONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers, later on the main looper, with the catalogue entries for the SKUs asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            if (ready && SkuType.INAPP.equals(params.getType())) {
                for (SkuDetails details : catalogue()) {
                    if (params.getSkusList().contains(details.getSku())) {
                        found.add(details);
                    }
                }
            }
            listener.onSkuDetailsResponse(ready ? OK : NOT_CONNECTED, found);
        });
    }

    /** Answers, later on the main looper, with what test code put in 'purchased' (else none). */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ready ? OK : NOT_CONNECTED,
                ready && SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchased)
                        : new ArrayList<>()));
    }

    /**
     * Returns at once whether the flow could start; the outcome goes to the
     * PurchasesUpdatedListener later. Nobody is here to pay, so the flow ends as cancelled,
     * unless test code has put a purchase of this SKU in 'purchased': then it reports that one.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return NOT_CONNECTED;
        }
        String sku = params.getSkuDetails().getSku();
        mainHandler.post(() -> {
            List<Purchase> bought = new ArrayList<>();
            for (Purchase purchase : purchased) {
                if (purchase.getSkus().contains(sku)) {
                    bought.add(purchase);
                }
            }
            if (bought.isEmpty()) {
                purchasesListener.onPurchasesUpdated(new BillingResult(
                        BillingResponseCode.USER_CANCELED, "No purchase made"), null);
            } else {
                purchasesListener.onPurchasesUpdated(OK, bought);
            }
        });
        return OK;
    }

    /** Reads catalogue.json (a JSON array of product objects) from beside this class. */
    static List<SkuDetails> catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("Billing stand-in: catalogue.json is not on the"
                        + " classpath in com/android/billingclient/api");
            }
            JSONArray products = new JSONArray(new String(in.readAllBytes(),
                    StandardCharsets.UTF_8));
            List<SkuDetails> list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                list.add(new SkuDetails(products.getJSONObject(i).toString()));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Billing stand-in: unreadable catalogue.json", e);
        }
    }
}
