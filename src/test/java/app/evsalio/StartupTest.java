/*
 * Drives the app through start-up and its first screen. The launcher activity builds the control
 * object, the splash waits for the server's schedules and then opens MainActivity, and main falls
 * back to the launcher when it gets no control. The tests also cover the 45-second retry dialog,
 * contacting the server again when the user returns to the splash, the location permission
 * request, and what the first run does: open the drawer, ask for notification access, and link to
 * the website and email. Each test starts its own server if it needs one, and tearDown stops it.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.disneybase.MasterControl;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.fragment.TimesFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: start-up and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void launcherCreatesFastpassControlAndMainOpensWaitTimes() throws Exception {
        // No server is started in this test, yet the launcher already creates the fastpass-aware
        // control, and the park list 1, 2, 3 is available.
        CommonActivity splash = (CommonActivity) launch();
        assertTrue(splash.getControl() instanceof MasterControl);
        assertEquals(Arrays.asList(1, 2, 3), ParkDAO.getParkList());

        // The isFirstTime preference is saved as false before MainActivity is created, so this
        // start does not go through the first-run path tested in
        // firstRunOpensDrawerAndAsksForNotificationAccess.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isFirstTime", false).commit();
        // MainActivity gets the control through the "MasterControl" extra;
        // mainWithoutControlHandsBackToTheLauncher shows what happens when the extra is left out.
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("MasterControl", splash.getControl()));
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimesFragment);
        assertEquals("Wait Times", main.getSupportActionBar().getTitle());
    }

    @Test
    public void splashOpensMainOnceSchedulesArrive() throws Exception {
        startServer("06:02");
        android.app.Activity splash = launch();
        // The snackbar view only exists once the splash shows its message, so the test polls for
        // it before reading the text.
        pump(() -> splash.findViewById(R.id.snackbar_text) != null, 1000);
        assertEquals(getString(R.string.contacting_server), ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString());
        // When the schedules arrive, the splash starts MainActivity on its own, and next waits for
        // that start.
        MainActivity main = next(MainActivity.class, 15000);
        assertNotNull(main);
        // This value comes from the downloaded schedule, so it shows that the park hours were
        // stored.
        assertEquals(120, ParkDAO.getOpeningTime(2));
    }

    @Test
    public void noAnswerIn45SecondsShowsRetryDialog() throws Exception {
        launch();
        // No server runs here, so no answer comes: after 44 seconds no dialog has appeared yet,
        // and after 46 the retry dialog is up, which puts the timeout between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void splashLeftBeforeAnAnswerContactsTheServerAgainOnReturn() throws Exception {
        // The server is stopped as soon as it starts, so the splash's first contact gets no
        // answer; later the server is started again on the port taken from base_url.
        startServer("06:02").stop();
        // The permission is granted in advance, so the splash goes straight to the server instead
        // of waiting for a permission answer as in splashAsksForLocationAndGoesOnAfterTheAnswer.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The activity is built through a controller so it can be paused, stopped and restarted by
        // hand.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // The condition is never true, so pump runs for its full 300, giving the failed first
        // contact time to happen.
        pump(() -> false, 300);
        splash.pause().stop();
        server.start(Uri.parse(app().getString(R.string.base_url)).getPort());
        // Coming back must contact the server again; if it did not, MainActivity would never start
        // and next would return null.
        splash.restart().resume();
        assertNotNull(next(MainActivity.class, 10000));
    }

    @Test
    public void mainWithoutControlHandsBackToTheLauncher() {
        // A phone goes no further than onCreate with an activity that finished there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).create().get();
        // With no control extra, MainActivity finishes during onCreate and starts the launcher
        // intent instead, asking for the messages screen through selectedMenuId.
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent(), relaunch.getComponent());
        assertEquals(R.id.fragment_messages, relaunch.getIntExtra("selectedMenuId", 0));
    }

    @Test
    public void splashAsksForLocationAndGoesOnAfterTheAnswer() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        CommonActivity splash = (CommonActivity) start(Class.forName(launcher.getComponent().getClassName()).asSubclass(CommonActivity.class), launcher);
        // Exactly one permission, fine location, is requested as soon as the splash starts.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        pump(() -> false, 200);
        // While the request is still open, no control is created, even after 200 of running time.
        assertNull(splash.getControl());
        // -1 is the platform's denied result, so the control is created even when the user
        // refuses.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertTrue(splash.getControl() instanceof MasterControl);
    }

    @Test
    public void firstRunOpensDrawerAndAsksForNotificationAccess() throws Exception {
        startServer("06:02");
        launch();
        MainActivity main = next(MainActivity.class, 15000);
        // On a first run, the drawer opens at the start edge and a dialog asks for notification
        // access.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> false, 50);
        // getNextStartedActivity takes intents from the queue one by one, so each call below sees
        // the next activity that was started.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());

        main.findViewById(R.id.app_url).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://" + ((TextView) main.findViewById(R.id.app_url)).getText(), web.getDataString());
        main.findViewById(R.id.app_email).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(((TextView) main.findViewById(R.id.app_email)).getText(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        open(main, R.id.fragment_messages);
        assertEquals(getString(R.string.title_messages), main.getSupportActionBar().getTitle());
    }

    /**
     * Reads a string resource from the application context, which works before or after any
     * activity is running.
     */
    private static String getString(int id) {
        return app().getString(id);
    }
}
