package app.evsalio.base.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import app.evsalio.base.MasterControl;
import app.evsalio.base.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base for screens with billing, network checks and alerts. Subclasses must set control before
 * calling super.onCreate, because the billing callbacks and displayConnectionError use it.
 */
public abstract class CommonActivity extends AppCompatActivity {
    // Reference to MasterControl used to store user preferences
    protected MasterControl control;

    // Keys used for intent extras and saved instance state
    protected final String SERIALIZABLE_CLASS_KEY = "MasterControl";
    protected final String SAVED_MENU_KEY = "selectedMenuId";

    // Parameters governing Retrofit communication with server
    private Retrofit retrofit;

    // Parameters Governing billing operations from the Google Play Store
    protected BillingClient billingClient;

    // Local service for performing periodic and daily updates (in background)
    protected Intent serviceIntent;

    // Parameters governing use of Alert feature
    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;
    private String notificationChannelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBilling();

        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationChannelId = getString(R.string.channel_id_alerts);

        // Create notification channel for alerts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId, getString(R.string.channel_name_alerts),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(getString(R.string.channel_descriptions_alerts));

            notificationManager.createNotificationChannel(channel);
        }

        // Retrofit requires the base URL to end in "/". A lenient Gson also accepts slightly
        // malformed JSON from the server.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setLenient().create())) // Create JSON converter with no strictness
                .build();
    }

    // Return reference to MasterControl
    public MasterControl getControl() {
        return control;
    }

    // Return reference to Retrofit object
    public Retrofit getRetrofit() {
        return retrofit;
    }

    // Return reference to BillingClient object
    public BillingClient getBillingClient() { return billingClient; }

    // Return true if Internet connection is found to be up
    public boolean isNetworkUp() {
        // null when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        boolean connected = (networkInfo != null) && networkInfo.isConnected();

        // Shows the snackbar itself, so callers should not show their own message as well.
        if (!connected) displayConnectionError();

        return connected;
    }

    // Enumeration of actions to take when notified of an update
    public enum UpdateAction {NONE, IMMEDIATE, PENDING}
    
    // Called when update is received
    public abstract void signalUpdate(UpdateAction action);

    // Enumeration of datasets (used to designate the type to be retrieved)
    public enum Dataset {DAILY, PERIODIC}

    // Display Snackbar warning of network or billing connection issues
    public void displayConnectionError() {
        // Shown for 10000 ms and includes the last update time, so control must already be set.
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.network_down_message, control.getLastUpdateTime()),
                10000);

        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text))
                .setTextColor(Color.WHITE);

        snackbar.show();
    }


    // Initialize Billing Operations
    // Generate BillingClient object and define purchase-listener
    private void initBilling() {
        // Purchase updates are passed on only when the result is OK; other results, such as user
        // cancellation, are ignored.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        control.getFeatureManager().confirmPurchases(billingClient);
                    }
                }).build();

        initBillingConnection();
    }

    // Attempt connection to Google Play server
    protected void initBillingConnection() {
        // Captured because inside the anonymous listener, this refers to the listener.
        final CommonActivity activity = this;

        billingClient.startConnection(new BillingClientStateListener() {
            // No reconnect happens here; initPurchase reconnects when the client is not ready.
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are requested only after a successful setup, and only
                // MainActivity then refreshes its fragment. A screen still without control (the
                // splash awaiting its permission answer, or a main screen relaunching the start)
                // has no features to build.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && control != null) {
                    control.getFeatureManager().buildSkuDetails(billingClient);

                    if (MainActivity.class.isInstance(activity)) {
                        ((MainActivity)activity).signalUpdate(UpdateAction.IMMEDIATE);
                    }
                }
            }
        });
    }

    // Display System Notification
    // (fully configured MainActivity allowing message fragment to take focus)
    public void sendAlert(int notificationId, String title, String text) {
        // notificationId is also the request code, so each alert gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an older one with the same id; FLAG_IMMUTABLE is required
        // from API 31. The extra opens the messages screen.
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this, notificationChannelId)
                .setContentIntent(PendingIntent.getActivity(this, notificationId,
                        new Intent(this, MainActivity.class)
                                .putExtra(SAVED_MENU_KEY, R.id.fragment_messages),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(getResources().getColor(R.color.action_bar))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true) // Remove notification when it is tapped
                .build());
    }

    // Clear all system notifications
    public void clearNotifications() {
        notificationManager.cancelAll();
    }
}
