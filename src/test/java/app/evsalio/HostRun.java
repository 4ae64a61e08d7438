package app.evsalio;

import static app.evsalio.AppDriver.*;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import app.evsalio.base.activity.MainActivity;

import app.evsalio.disneybase.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host run (README's start command): the park data server stand-in, then the app as a phone
 * runs it, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private static void show(MainActivity main, String step) {
        pump(() -> false, 300);
        System.out.println("\n## " + step + "\n" + screen(main));
    }

    @Test
    public void run() throws Exception {
        startServer(System.getProperty("parkTime", "06:02"));
        try {
            launch();
            MainActivity main = next(MainActivity.class, 15000);
            if (main == null) throw new AssertionError("the main screen did not open");
            show(main, "first run: the drawer and the notification access prompt");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            for (int item : new int[]{R.id.fragment_times, R.id.fragment_fastpass_times, R.id.fragment_performance,
                    R.id.fragment_my_fastpasses, R.id.fragment_messages, R.id.fragment_settings}) {
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
                show(main, "drawer: " + main.getResources().getResourceEntryName(item));
            }
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.fragment_times, 0);
            server.advance(Duration.ofMinutes(3));
            main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            pump(() -> false, 1500);
            show(main, "three minutes later: the clock tick fetches wait_times");
        } finally {
            stopServer();
        }
    }
}
