/*
 * Starts the app: it may first ask for fine-location permission, then builds the control, starts
 * the ads SDK unless a feature turns ads off, and polls the server on a countdown. init runs once
 * the permission question is settled, whether or not permission was granted. The timer is
 * cancelled in onStop and restarted in onRestart. When it runs out, a dialog offers retry or exit.
 * signalUpdate decides when to hand the control over to MainActivity and finish.
 */
package app.evsalio.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.evsalio.base.MasterControl;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

/**
 * The class SplashActivity runs when the app is started, loads the app manager, checks for updates
 * then hands off to the Main activity. 
 *
 */
public class SplashActivity extends CommonActivity
{
    /**
     * Launch-intent extra key which, when present, makes signalUpdate forward all launch extras to
     * MainActivity.
     */
    private static final String FCM_CONTENT_KEY = "google.message_id";
    private CountDownTimer timer;
    private static final int FINE_LOCATION_REQUEST_CODE = 34;
    /**
     * Action from the previous signalUpdate call; only a PENDING here followed by an IMMEDIATE
     * lets a non-NONE action open the main screen.
     */
    private UpdateAction lastReceivedAction;

    /**
     * Instantiates a new splash activity.
     */
    public SplashActivity()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A boolean resource decides whether location permission is asked before start-up goes on.
        if (getResources().getBoolean(R.bool.track_location))
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                init();
            }
            else
            {
                // init is deferred here and runs from onRequestPermissionsResult once the user
                // answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_REQUEST_CODE);
            }
        }
        else
        {
            init();
        }
    }

    @Override
    public void onStop()
    {
        // Stops polling and the end-of-countdown dialog while the activity is not visible.
        if (timer != null)
        {
            timer.cancel();
        }

        super.onStop();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        // The timer cancelled in onStop starts over, so the server is contacted again on return.
        if (timer != null)
        {
            timer.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A denial does not stop start-up: init runs below whatever the outcome.
        if (requestCode == FINE_LOCATION_REQUEST_CODE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        
        init();
    }

    protected void init()
    {
        // The control must exist before the feature check and before any timer tick, since
        // contactServer uses it.
        control = createControl();
        
        if (!control.getFeatureManager().isEnabled(R.string.feature_suppress_ads))
        {
            // The completion listener does nothing, so start-up does not wait for the ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                }
            });
        }
        
        checkForUpdates();
    }

    /**
     * Creates the control for this edition of the app; the core's by default.
     */
    protected MasterControl createControl()
    {
        return new MasterControl(this);
    }

    /**
     * Performs update check. If no response, shows a dialog offering to retry or exit.
     */
    protected void checkForUpdates()
    {
        // The timer spans three cycles of 15 seconds and ticks once per cycle, so the server is
        // contacted a few times before onFinish.
        final int updateCycle = 15;
        timer = new CountDownTimer((updateCycle * 3) * Utilities.MILLIS_PER_SECOND, updateCycle * Utilities.MILLIS_PER_SECOND)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Once signalUpdate has called finish, remaining ticks and the final dialog are
                // skipped.
                if (!isFinishing())
                {
                    contactServer();
                }
            }

            @Override
            public void onFinish()
            {
                if (!isFinishing())
                {
                    showDialog();
                }
            }
        }.start();
    }
    
    private void contactServer()
    {
        // The 5000 ms snackbar roughly spans one 15-second cycle's start, telling the user a
        // request is out.
        Snackbar.make(findViewById(android.R.id.content), R.string.contacting_server, 5000).show();
        // The result is not read here; the activity moves on only through signalUpdate.
        control.updateCurrentTime(this);
    }

    private void showDialog()
    {
        // Retry calls checkForUpdates, which replaces the timer field with a fresh countdown; Exit
        // closes the splash.
        new AlertDialog.Builder(this).setTitle(R.string.connection_error).setIcon(R.mipmap.ic_launcher).setMessage(R.string.connection_error_desc).setPositiveButton(R.string.retry,
                (dialog, which) -> checkForUpdates()).setNegativeButton(R.string.exit, (dialog, which) -> finish()).create().show();
    }

    @Override
    public void signalUpdate(UpdateAction action)
    {
        // Proceeds only for NONE with the network up, or for IMMEDIATE right after PENDING; e.g.
        // PENDING then IMMEDIATE opens Main, while IMMEDIATE alone or NONE offline is just stored.
        if (action != UpdateAction.NONE || !isNetworkUp())
        {
            if (lastReceivedAction == null || lastReceivedAction != UpdateAction.PENDING || action != UpdateAction.IMMEDIATE)
            {
                lastReceivedAction = action;
                return;
            }
        }

        // The control is passed as a serializable extra so MainActivity reuses the one built here.
        Intent intent = new Intent(this, MainActivity.class).putExtra(SERIALIZABLE_CLASS_KEY, control);

        // Saved-menu and push-message extras are copied over so MainActivity can act on how the
        // app was opened.
        if (getIntent().hasExtra(SAVED_MENU_KEY) || getIntent().hasExtra(FCM_CONTENT_KEY))
        {
            intent.putExtras(getIntent());
        }

        startActivity(intent);
        // Finishing keeps the splash off the back stack.
        finish();
    }
}
