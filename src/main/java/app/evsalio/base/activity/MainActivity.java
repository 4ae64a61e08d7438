package app.evsalio.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.evsalio.base.LocalService;
import app.evsalio.base.MasterControl;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.fragment.CommonFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends CommonActivity {
    /**
     * Persisted key; recallBoolean stores true on first launch, and launchMenuItem clears it.
     */
    private final String FIRST_TIME_KEY = "isFirstTime";

    // Attributes controlling behavior of Navigation Drawer
    private DrawerLayout mDrawerLayout;
    private CharSequence mTitle;
    private NavigationView navigationView;

    // Fragment-transaction attribute and BroadcastReceiver
    // (used to listen for minute-based clock ticks)
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";
    private BroadcastReceiver receiver;

    // Variable to hold instance of shared-preference listener
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    // Attribute for retaining a reference to the fragment currently inflated in the activity
    private CommonFragment fragment;

    // Attribute indicating whether application is being run for first time
    private boolean firstTimeRun;

    // Firebase Analytics instance
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retrieve MasterControl object for application
        // (if it is missing, relaunch the launcher activity)
        control = (MasterControl) getIntent().getSerializableExtra(SERIALIZABLE_CLASS_KEY);

        // Without control, the launcher activity is restarted with the messages screen requested,
        // and this instance finishes without going on.
        if (control == null) {
            String startActivityName = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName())
                    .getComponent().getClassName();

            try {
                startActivity(new Intent(this, Class.forName(startActivityName))
                        .putExtra(SAVED_MENU_KEY, R.id.fragment_messages));

                finish();
            } catch (ClassNotFoundException e) {
                
            }

            super.onCreate(savedInstanceState);
            return;
        }

        // Also runs before super.onCreate, so control is ready before billing and service setup.
        control.validate(this);

        super.onCreate(savedInstanceState);

        // Initialize Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Launch User Interface
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mTitle = getTitle();
        restoreActionBar();

        // Create reference to drawer layout
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Create reference to navigation view and instantiate listener
        navigationView = findViewById(R.id.nav_view);

        // Closes the drawer before switching screens.
        navigationView.setNavigationItemSelectedListener(
                (menuItem) -> {
                    mDrawerLayout.closeDrawer(navigationView);

                    launchMenuItem(menuItem.getItemId());

                    return true;
                });

        // Configure receiver for handling minute-based updates (to system clock, etc.)
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // ACTION_TIME_TICK reaches only receivers registered at runtime. It is
                    // registered in onResume and removed in onPause, so ticks arrive only while
                    // this screen is in the foreground.
                    if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                        // Update current time
                        control.updateCurrentTime(MainActivity.this);

                        // Call ClockTick() on top fragment
                        if (fragment != null) fragment.onClockTick();
                    }
                }
            };
        }

        // Launch Service
        serviceIntent = new Intent(this, LocalService.class);
        // The service keeps running across configuration changes; onPause stops it only when the
        // activity is finishing.
        startService(serviceIntent);

        // Watch for preference changes and act on their changes
        listener = (sharedPreferences, key) -> {
            control.getSettings().processPrefChange(getResources(), key);
            // Refreshes the fragment only when new messages were actually retrieved.
            if (MessageDAO.retrieveMessages() && fragment != null) fragment.onDataChange();
        };

        // Selectively launch drawer or specified menu item
        firstTimeRun = Utilities.recallBoolean(FIRST_TIME_KEY, true);

        // On first run, the drawer opens instead of a screen. Otherwise, an explicit menu extra
        // wins. If saved state holds a menu id, the fragment manager restores the fragment itself,
        // so nothing is launched here.
        if (firstTimeRun) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            promptForNotificationAccess();
        } else if (getIntent().hasExtra(SAVED_MENU_KEY)) {
            launchMenuItem(
                    getIntent().getIntExtra(SAVED_MENU_KEY, R.id.fragment_times));
        } else if (savedInstanceState == null || !savedInstanceState.containsKey(SAVED_MENU_KEY)) {
            // Falls back to the first drawer item.
            launchMenuItem(navigationView.getMenu().getItem(0).getItemId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh fragment if new messages were retrieved
        if (MessageDAO.retrieveMessages() && fragment != null) fragment.onDataChange();

        // Update current time
        control.updateCurrentTime(this);

        // Turn on setting listener
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(listener);
        
        // Turn on receiver to listen for minute-based clock ticks
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onPause() {
        super.onPause();

        // During first run, the drawer is left open so it is still showing when the user returns.
        if (!firstTimeRun) {
            if (mDrawerLayout.isDrawerOpen(navigationView)) mDrawerLayout.closeDrawer(navigationView);
        }

        // Turn off setting listener
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(listener);

        // Turn off receiver for handling minute-based clock ticks
        if (receiver != null) unregisterReceiver(receiver);

        // Only when truly finishing; rotation or going to the background keeps the service and
        // databases open.
        if (isFinishing()) {
            // Shutdown service
            stopService(serviceIntent);

            // Close database connections
            for (int i = 0; i < Utilities.dbMgr.length; i++) {
                // Empty slots are skipped because init fills only as many managers as there are
                // names in dbName.
                if (Utilities.dbMgr[i] != null) Utilities.dbMgr[i].getDB().close();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Launch the menu item requested by the intent (e.g. from a notification)
        if (intent.hasExtra(SAVED_MENU_KEY)) {
            // The default is never used because hasExtra was checked above.
            launchMenuItem(intent.getIntExtra(SAVED_MENU_KEY,
                    navigationView.getMenu().getItem(0).getItemId()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save current menu selection
        if (navigationView.getCheckedItem() != null) {
            // onCreate checks this key so it does not launch the first item over the fragment
            // being restored.
            savedInstanceState.putInt(SAVED_MENU_KEY,
                    navigationView.getCheckedItem().getItemId());
        }
    }

    /**
     * firstTimeRun itself stays set until the next onCreate, so the onPause drawer handling keeps
     * its first-run behavior for now.
     */
    public void launchMenuItem(int menuItemId) {
        // Flip First-Time-Run switch and save result in preferences
        if (firstTimeRun) Utilities.saveBoolean(FIRST_TIME_KEY, false);

        // The id must belong to the drawer menu; findItem returns null otherwise. Notification
        // intents pass R.id.fragment_messages, so that item must exist.
        navigationView.getMenu().findItem(menuItemId).setChecked(true);

        // When no fragment matches, the item stays checked but the content is unchanged.
        Fragment fragmentItem = control.findFragment(menuItemId);

        if (fragmentItem != null) {
            launchFragment(fragmentItem, false);
        }
    }

    public void launchFragment(Fragment fragmentItem, boolean addToStack) {
        // Check for, and act on, request to pop off back stack
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Popping with a null name and no flags clears the whole back stack, so every drawer
        // selection starts from the root. With addToStack, the new fragment goes on top so Back
        // returns to the current one.
        if (!addToStack) fragmentManager.popBackStack(null, 0);

        // Launch fragment described by drawer menu selection
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        if (addToStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, fragmentItem)
                .commit();
    }

    /**
     * Called by fragments as they attach. The stored fragment is the one that receives clock ticks
     * and data-change refreshes.
     */
    public void onSectionAttached(String sectionTitle, CommonFragment rulingFragment) {
        mTitle = sectionTitle;
        fragment = rulingFragment;

        restoreActionBar();
    }

    // Listen for changes to the Activity's title
    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home indicator is the launcher icon; tapping it opens the drawer in
            // onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher);

            actionBar.setTitle(mTitle);
        }
    }

    // Respond to an ActionBar menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Respond to an item clicked in the navigation drawer
    public void onDrawerItemClick(View view) {
        Intent intent = null;

        TextView textView = (TextView)view;

        String destination = textView.getText().toString();

        // Clicks from any other view start nothing.
        if (view.getId() == R.id.app_url)
            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://" + destination));
        else if (view.getId() == R.id.app_email)
            intent = new Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_EMAIL, new String[] { destination })
                    .putExtra(Intent.EXTRA_SUBJECT, String.format(
                            getString(R.string.email_subject), getString(R.string.app_name)));

        if (intent != null) startActivity(intent);
    }

    public void signalUpdate(CommonActivity.UpdateAction action) {
        // NONE and PENDING cause no refresh here.
        if (action == CommonActivity.UpdateAction.IMMEDIATE && fragment != null) {
            fragment.onDataChange();
        }
    }

    // Return intent used to launch LocalService
    public Intent getServiceIntent() {
        return serviceIntent;
    }

    // Launch purchase flow for the given SKU
    public void initPurchase(String sku) {
        // When the client is not ready, this starts a reconnect and shows the error; the user has
        // to start the purchase again.
        if (billingClient.isReady()) {
            control.getFeatureManager().launchPurchase(this, sku);
        } else {
            initBillingConnection();
            displayConnectionError();
        }
    }

    // Display dialog prompting user to enable notification access
    private void promptForNotificationAccess() {
        String pairedApp = getString(R.string.paired_app);

        if (pairedApp != null) {
            // Not cancelable, so the user must choose Enable or Skip. Enable opens the system
            // notification-listener settings.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notifications_setup_heading)
                    .setCancelable(false)
                    .setIcon(R.drawable.round_announcement_black_48)
                    .setMessage(String.format(getString(R.string.notifications_setup_message),
                            getString(R.string.app_edition_name), getString(R.string.app_base_name),
                            getString(R.string.title_messages), getString(R.string.enable),
                            getString(R.string.app_base_name)))
                    .setPositiveButton(R.string.enable, (dialog, option) -> {
                        startActivity(new Intent(
                                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    })
                    .setNegativeButton(R.string.skip, (dialog, which) -> {
                        // Skip option doesn't do anything special
                    })
                    .show();
        }
    }
}
