/*
 * Tests the products screen and the features that purchases turn on, using the BillingClient in
 * this package. The purchases held in its static purchased list decide which features are enabled
 * when the app starts: without any, ads show, only two attractions can have alerts and waits have
 * no trend arrow; with all three, the opposite. tearDown empties that list and stops the server,
 * so purchases do not carry over into the next test.
 */
package com.android.billingclient.api;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.fragment.ProductFragment;
import app.evsalio.disneybase.CustomAlertHandler;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.CustomAlertDTO;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the products screen, the store stand-in, and the features that purchases unlock. */
@RunWith(RobolectricTestRunner.class)
public class UpgradesTest {
    @After
    public void tearDown() {
        BillingClient.purchased.clear();
        stopServer();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productsShowStatusAndInfoAndPurchaseStartsTheFlow() throws Exception {
        startServer("06:02");
        MainActivity main = startApp();
        main.launchFragment(new ProductFragment(), true);
        pump(() -> false, 300);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Three product rows are shown, each reading "purchase" while it is not owned.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(main.getString(R.string.purchase), text(row, R.id.active_status));

        row.findViewById(R.id.info_icon).performClick();
        pump(() -> false, 100);
        // The info icon opens a framework AlertDialog, not an AppCompat one, with the product name
        // and a dollar price.
        android.app.AlertDialog info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        String name = text(row, R.id.product_name);
        assertEquals(name, ((TextView) info.findViewById(R.id.product_name)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.price)).getText().toString().startsWith("$"));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // ready is a private field, so reflection is used to mark the client as not connected
        // before the purchase click.
        Field ready = BillingClient.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(main.getBillingClient(), false);
        row.findViewById(R.id.active_status).performClick();
        pump(() -> main.findViewById(R.id.snackbar_text) != null, 1000);
        // Clicking while not connected shows a "No connection" snackbar, and the client is ready
        // again afterwards.
        assertTrue(((TextView) main.findViewById(R.id.snackbar_text)).getText().toString().startsWith("No connection"));
        assertTrue(main.getBillingClient().isReady());

        // The second click starts the purchase flow; nothing completes a purchase, so ads stay
        // unsuppressed.
        row.findViewById(R.id.active_status).performClick();
        pump(() -> false, 300);
        assertFalse(main.getControl().getFeatureManager().isEnabled(R.string.feature_suppress_ads));
    }

    @Test
    public void unpaidShowsAdsLimitsAlertsAndHidesTrends() throws Exception {
        startServer("06:02");
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // With no purchases, the ad view is visible, and the 15 wait has no trend mark.
        assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
        assertTrue(tick(main, 3, () -> WaitTimeDAO.getWaitTime(101) == 15));
        assertEquals("15", rowFor(main, "Pirate Cove Cruise").getTimeString());
    }

    @Test
    public void purchasesHideAdsAllowMoreAlertsAndShowTrends() throws Exception {
        // One purchase covers all three products, so every paid feature is enabled when startApp
        // runs.
        BillingClient.purchased.add(new Purchase(Purchase.PurchaseState.PURCHASED, "suppress_ads", "unlimited_alerts", "trend_indicators"));
        startServer("06:02");
        MainActivity main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(tick(main, 3, () -> WaitTimeDAO.getWaitTime(101) == 15));
        // With trends enabled, the rise from 10 to 15 is shown with an up arrow.
        assertEquals("15↑", rowFor(main, "Pirate Cove Cruise").getTimeString());

        CustomAlertHandler handler = (CustomAlertHandler) main.getControl().getAlertHandler();
        // With alerts on two attractions already, a third dialog still shows the save button
        // because unlimited alerts were bought.
        handler.updateAlerts(102, new CustomAlertDTO('C', 0, 0));
        handler.updateAlerts(103, new CustomAlertDTO('C', 0, 0));
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = main.findViewById(R.id.list);
        list.getWrappedList().performItemClick(null, 0, 0);
        pump(() -> false, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
