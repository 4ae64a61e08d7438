/*
 * Maps in-app product SKUs, read from app resources, to lists of feature ids and tracks which
 * products are bought and which features are on. buildSkuDetails first has the subclass confirm
 * purchases, then asks the billing client for product details asynchronously and stores each one
 * as JSON text. getProducts and launchPurchase rebuild SkuDetails objects from that text.
 * isEnabled reads enabledFeatures, which the subclass fills in confirmPurchases.
 */
package app.evsalio.base;

import android.app.Activity;
import android.content.res.Resources;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dto.ProductDTO;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public abstract class BaseFeatureManager implements Serializable {
    // Product-to-feature mapping

    protected HashMap<String, List<Integer>> skuFeatures = new HashMap<String, List<Integer>>();

    // SKU-to-product detail list

    protected HashMap<String, String> skuDetailsList = new HashMap<String, String>();

    // Set of product SKUs purchased

    protected HashSet<String> purchasedSkus = new HashSet<String>();

    // List of enabled features

    protected HashSet<Integer> enabledFeatures = new HashSet<Integer>();

    // Base constructor: build the product feature set

    public BaseFeatureManager(Activity activity) {
        Resources resources = activity.getResources();

        for (String productName: resources.getStringArray(R.array.products)) {
            // getIdentifier returns 0 when no resource has that name, so a product listed in
            // R.array.products without a matching string is skipped; for example, product "pro"
            // needs a string "sku_pro" and an array "features_pro".
            int skuNameId = resources.getIdentifier("sku_" + productName, "string", activity
                    .getPackageName());
            if (skuNameId == 0) {
                continue;
            }

            String skuName = resources.getString(skuNameId);
            int featureSetId = resources.getIdentifier("features_" + productName, "array",
                    activity.getPackageName());

            List<Integer> subsetArray = new ArrayList<Integer>();
            // Each array entry is a resource name, and its string resource id (0 when not found)
            // becomes the feature id, so callers of isEnabled pass R.string ids.
            for (String featureString: resources.getStringArray(featureSetId)) {
                int feature = resources.getIdentifier(featureString, "string",
                        activity.getPackageName());
                subsetArray.add(feature);
            }

            skuFeatures.put(skuName, subsetArray);
        }
    }

    // Method to load all feature product purchase data into memory

    public void buildSkuDetails(BillingClient billingClient) {
        // Loaded product details or any enabled feature counts as already initialized.
        if (isInitialized()) {
            // No need to re-query
            return;
        }

        confirmPurchases(billingClient);

        List<String> skuList = new ArrayList<String>(skuFeatures.keySet());
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP).build();

        // The callback runs later, so skuDetailsList stays empty until it arrives. The
        // "SkuDetails: " prefix from toString is stripped to leave the JSON that the
        // SkuDetails(String) constructor parses again in getProductDetails.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetails) -> {
            skuDetailsList.clear();
            for (SkuDetails details: skuDetails) {
                skuDetailsList.put(details.getSku(), details.toString().replace("SkuDetails: ",
                        ""));
            }
        });
    }

    // Common methods for access control to the product catalog

    public void launchPurchase(CommonActivity activity, String sku) {
        BillingClient billingClient = activity.getBillingClient();

        SkuDetails skuDetails = getProductDetails(sku);
        if (skuDetails != null) {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).build());
        }
    }

    public ArrayList<ProductDTO> getProducts() {
        ArrayList<ProductDTO> products = new ArrayList<ProductDTO>();

        // Products appear only after the details callback has filled skuDetailsList, and each is
        // flagged as purchased when its SKU is in purchasedSkus.
        for (String sku: skuDetailsList.keySet()) {
            SkuDetails details = getProductDetails(sku);
            if (details != null) {
                products.add(new ProductDTO(details.getSku(), details.getTitle(),
                          purchasedSkus.contains(details.getSku())));
            }
        }

        return (products);
    }

    public SkuDetails getProductDetails(String item) {
        try {
            // Parses the stored JSON on every call; a JSONException gives null, which callers here
            // treat as no product.
            return (new SkuDetails(skuDetailsList.get(item)));
        }
        catch (JSONException e) {
            return (null);
        }
    }

    public boolean isInitialized() {
        return ((skuDetailsList.size() != 0) || (enabledFeatures.size() != 0));
    }

    public boolean isEnabled(int featureId) {
        return ((enabledFeatures != null) && enabledFeatures.contains(featureId));
    }

    public boolean isEnabled(int featureId, boolean defaultVal) {
        // The default applies only before anything is loaded; for example, isEnabled(f, true)
        // returns true while uninitialized and the real state afterwards.
        return (isEnabled(featureId) || (defaultVal && !isInitialized()));
    }

    // Method to be overridden: confirm purchased items

    public abstract void confirmPurchases(BillingClient billingClient);
}
