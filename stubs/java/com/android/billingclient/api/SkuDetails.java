// Stand-in for the Play billing client (com.android.billingclient.api), used because the
// Play Store billing service is not available here. Written from this app's calls only.
// Holds one product's JSON as given; toString() is "SkuDetails: " + that JSON, which the app
// stores and later feeds back to this constructor.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String json;
    private final JSONObject fields;

    public SkuDetails(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("SkuDetails JSON is null");
        }
        this.json = json;
        this.fields = new JSONObject(json);
    }

    public String getSku() {
        return fields.optString("productId");
    }

    public String getTitle() {
        return fields.optString("title");
    }

    public String getDescription() {
        return fields.optString("description");
    }

    public String getPrice() {
        return fields.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
