package app.evsalio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dto.ListRow;

import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import app.evsalio.disneybase.R;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import parkserver.ParkServer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Plays the phone's part for tests and the host run: starts screens, runs loopers, reads screens. */
public final class AppDriver {
    public static ParkServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the park data server stand-in on base_url's port; parkTime HH:MM sets its clock and the app's. */
    public static ParkServer startServer(String parkTime) throws Exception {
        server = new ParkServer(Path.of("stubs/server/sample-schedule.txt"), Path.of("stubs/server/sample-readings.txt"));
        if (parkTime != null) {
            server.setParkTime(parkTime);
            SystemClock.setCurrentTimeMillis(server.getClock().millis());
        }
        server.start(Uri.parse(app().getString(R.string.base_url)).getPort());
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper, letting real time pass for the network, until done or timed out. */
    public static boolean pump(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher activity as the phone does, location permission given. */
    public static Activity launch() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    /** Waits for the app to ask for an activity of this type, then starts it as the phone does. */
    public static <T extends Activity> T next(Class<T> type, long millis) {
        Intent[] asked = new Intent[1];
        boolean found = pump(() -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                asked[0] = intent;
            }
            return asked[0] != null;
        }, millis);
        return found ? start(type, asked[0]) : null;
    }

    /** The launcher, the server's schedules, then the main screen (past its first run). */
    public static MainActivity startApp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isFirstTime", false).commit();
        launch();
        return next(MainActivity.class, 15000);
    }

    /** Moves the park server's clock and the phone's, then delivers the phone's minute tick. */
    public static boolean tick(Activity main, int minutes, BooleanSupplier done) {
        server.advance(Duration.ofMinutes(minutes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        return pump(done, 10000);
    }

    /** The Wait Times row with this title. */
    public static ListRow rowFor(MainActivity main, String title) {
        ListAdapter adapter = ((StickyListHeadersListView) main.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ListRow) adapter.getItem(i)).getTitle().equals(title)) return (ListRow) adapter.getItem(i);
        }
        return null;
    }

    /** Picks a drawer item as a user does, and lets the screen settle. */
    public static Fragment open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer's closing slide is drawn frame by frame on a phone; here it closes at once.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(main.findViewById(R.id.nav_view), false);
        pump(() -> false, 300);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A park time (minutes after 6 am) as typed on a 12-hour clock, e.g. 1390 as "510". */
    public static String typed12(int offset) {
        int clock = ((offset + 360) % 1440) % 720;
        return (clock / 60 == 0 ? 12 : clock / 60) + String.format("%02d", clock % 60);
    }

    /** A walk through checkpoint group 103 (sequences 0 to 3), a fix every 10 seconds. */
    public static final double[] WALK = {28.41900, 28.41900, 28.41910, 28.41930, 28.41940, 28.41960, 28.41970, 28.41990, 28.42000};

    /** Delivers a fix the way the fused location client does: a broadcast with a location result. */
    public static void fix(double latitude, long millis) {
        fix(latitude, -81.57700, millis);
    }

    public static void fix(double latitude, double longitude, long millis) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(millis);
        app().sendBroadcast(new Intent("app.evsalio.base.RECEIVE_LOCATION")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(location))));
        pump(() -> false, 20);
    }

    /** What a screen shows: its title, then its texts, a line per list row; then an open dialog. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("== ").append(activity.getClass().getName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            text.append(": ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        text.append('\n');
        read(activity.getWindow().getDecorView(), text, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog\n");
            read(dialog.getWindow().getDecorView(), text, false);
        }
        return text.toString();
    }

    /** What a view shows (a popup window's content, say). */
    public static String screen(View view) {
        StringBuilder text = new StringBuilder();
        read(view, text, false);
        return text.toString();
    }

    private static void read(View view, StringBuilder text, boolean row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof NavigationView && !((DrawerLayout) view.getParent()).isDrawerOpen(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(row ? " | " : "\n");
        }
        if (view instanceof ViewGroup) {
            boolean list = view instanceof AbsListView || view instanceof RecyclerView;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                read(group.getChildAt(i), text, row || list);
                if (list) text.append('\n');
            }
        }
    }
}
