/*
 * Confirms purchases by asking the billing client for in-app purchases and, for each one that is
 * fully purchased, records its SKUs and turns on their mapped features.
 */
package app.evsalio.base;

import app.evsalio.base.activity.CommonActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

public class FeatureManager extends BaseFeatureManager {
    // Constructor

    public FeatureManager(CommonActivity activity) {
        super(activity);
    }

    // Methods used for purchased product confirmation

    @Override
    public void confirmPurchases(BillingClient billingClient) {
        // Both sets are cleared at once, but they refill only when the asynchronous callback runs.
        purchasedSkus.clear();
        enabledFeatures.clear();

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (queryBillingResult, purchases) -> {
            for (Purchase purchase: purchases) {
                // Purchases in any other state, such as pending, enable nothing.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                for (String item: purchase.getSkus()) {
                    purchasedSkus.add(item);
                    enabledFeatures.addAll(skuFeatures.get(item));
                }
            }
        });
    }
}
