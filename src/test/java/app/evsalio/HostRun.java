/*
 * Walks through the app once in a single long test and records each stop on a screen 411 by 1400
 * dp, drawn in native graphics mode so that screenshots hold real pixels. At each stop, show()
 * waits for the screen to settle, prints its text via AppDriver.screen and writes a numbered PNG
 * under target/screens. The park server runs for the whole walk and is stopped in the finally
 * block whichever step fails. Steps depend on earlier ones: the clock moved by tick carries into
 * the fastpass times typed later, and the service intent the app asked for is the one fed the walk
 * at the end.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import app.evsalio.base.LocalService;
import app.evsalio.base.MasterControl;
import app.evsalio.base.MessagingService;
import app.evsalio.base.NotificationHandler;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.R;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The host run (README's start command): the park data server stand-in, then the app as a user
 * goes through it on a phone, printing what each screen shows. The park time is -DparkTime=HH:MM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    /**
     * Counts screenshots across the run, so files are numbered 01.png, 02.png and onward in the
     * order they were shown.
     */
    private static int shots;

    /**
     * The 400 ms pump lets pending work, such as a fetch or a dialog, finish first. The decor view
     * must already have a laid-out size, since a bitmap of zero width or height cannot be created.
     */
    private static void show(Activity activity, String step) throws Exception {
        pump(() -> false, 400);
        System.out.println("\n## " + step + "\n" + screen(activity));
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // On the first shot, mkdirs creates target/screens; the try block closes the stream after
        // the PNG is written.
        File file = new File("target/screens", String.format("%02d.png", ++shots));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }

    /**
     * Takes the latest dialog as an AlertDialog; a dialog of another kind would fail the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a position in the plain list that the sticky-header list wraps.
     */
    private static void tapRow(MainActivity main, int position) {
        ((StickyListHeadersListView) main.findViewById(R.id.list)).getWrappedList().performItemClick(null, position, position);
    }

    /**
     * Clicks a button of the latest dialog, then pumps 200 ms so that what the click starts, a
     * save or a dismissal, has run.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        pump(() -> false, 200);
    }

    @Test
    public void run() throws Exception {
        // The park time comes from -DparkTime, or 06:02 when the property is unset; startServer
        // also sets the phone's clock to it.
        startServer(System.getProperty("parkTime", "06:02"));
        try {
            Activity splash = launch();
            show(splash, "start: the splash contacts the park server");
            MainActivity main = next(MainActivity.class, 15000);
            // next returns null when no MainActivity was asked for within 15 seconds, and the run
            // stops here in that case.
            if (main == null) throw new AssertionError("the main screen did not open");
            show(main, "first run: the drawer and the notification access prompt");
            // The negative button answers the notification access prompt.
            press(DialogInterface.BUTTON_NEGATIVE);

            open(main, R.id.fragment_times);
            show(main, "Wait Times");
            main.findViewById(R.id.park_abbr).performClick();
            show(main, "the park popup");
            // The popup's text is printed separately because it sits in a popup window, not in the
            // activity window that show reads.
            System.out.println(screen(shadowOfPopup(main)));
            shadowOfPopup(main).findViewById(R.id.park0).performClick();
            show(main, "after the popup's first park button");
            // Each look-up fetches the content of the latest popup window, so after close the next
            // park_abbr click gives a fresh popup to press.
            shadowOfPopup(main).findViewById(R.id.close_button).performClick();
            main.findViewById(R.id.park_abbr).performClick();
            shadowOfPopup(main).findViewById(R.id.park0).performClick();
            shadowOfPopup(main).findViewById(R.id.close_button).performClick();
            show(main, "back in the first park");

            tapRow(main, 1);
            show(main, "a tap on a row: the alert dialog");
            ((ToggleButton) dialog().findViewById(R.id.btn_status)).setChecked(true);
            // The toggle in the row's alert dialog is switched on before Save.
            press(DialogInterface.BUTTON_POSITIVE);

            // Three, four and eight minutes move both clocks from 06:02 to 06:17. Because done is
            // never true, each tick pumps for its full 10 seconds.
            tick(main, 3, () -> false);
            show(main, "three minutes later: the minute tick fetched wait_times");
            tick(main, 4, () -> false);
            tick(main, 8, () -> false);
            show(main, "at 06:17: an attraction went down and came back up");

            open(main, R.id.fragment_fastpass_times);
            show(main, "Fastpass Times");
            tapRow(main, 0);
            show(main, "a tap on an open row: the add-fastpass dialog");
            // A return time 60 to 64 minutes ahead, rounded down to a multiple of 5: a current
            // time of 17 gives (17 + 64) / 5 * 5 = 80, which typed12 writes as "720".
            int start = (MasterControl.getCurrentTimeInMins() + 64) / 5 * 5;
            String typed = typed12(start);
            ((EditText) dialog().findViewById(R.id.return_value)).setText(typed);
            ((EditText) dialog().findViewById(R.id.next_value)).setText(typed);
            System.out.println("typed " + typed + " as return and next time, then Save");
            press(DialogInterface.BUTTON_POSITIVE);
            show(main, "My Fastpasses after Save");

            open(main, R.id.fragment_performance);
            show(main, "Performances");

            // A notification from the paired app is posted through the listener service, with the
            // park clock's time.
            NotificationHandler listener = Robolectric.setupService(NotificationHandler.class);
            Notification notice = new Notification.Builder(main, "any").setContentTitle("Park notice").setContentText("Parade moved to 3pm").build();
            listener.onNotificationPosted(new StatusBarNotification(main.getString(R.string.paired_app), null, 9, null,
                    Process.myUid(), 0, notice, Process.myUserHandle(), null, server.getClock().millis()));
            // Push data carries the keys of a Firebase notification message. Its sent time is one
            // millisecond after the posted notification, so the two messages have distinct times.
            Bundle push = new Bundle();
            push.putString("gcm.n.e", "1");
            push.putString("gcm.n.title", "Pushed notice");
            push.putString("gcm.n.body", "Fireworks at 9pm");
            push.putLong("google.sent_time", server.getClock().millis() + 1);
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));
            open(main, R.id.fragment_messages);
            show(main, "Messages (after a paired-app notification and a push message)");

            PreferenceFragmentCompat settings = (PreferenceFragmentCompat) open(main, R.id.fragment_settings);
            show(main, "Settings");
            settings.findPreference(main.getString(R.string.pref_upgrades_key)).performClick();
            show(main, "Upgrades");

            // The service the app asked to start is built from that same intent. It is then fed
            // the checkpoint walk, one fix every 10 seconds of park time.
            Intent started = org.robolectric.Shadows.shadowOf(app()).getNextStartedService();
            Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
            for (int i = 0; i < WALK.length; i++) fix(WALK[i], server.getClock().millis() + 10_000L * i);
            System.out.println("\n## LocalService after a walk through checkpoints 0-3");
            // Prints each snapshot description, oldest first, from the database at index 3 of
            // Utilities.dbMgr.
            Cursor rows = Utilities.dbMgr[3].getDB().rawQuery("select timestamp, description from snapshot order by timestamp", null);
            while (rows.moveToNext()) System.out.println("snapshot: " + rows.getString(1));
            rows.close();
        } finally {
            stopServer();
        }
    }

    /**
     * Returns the content view of the popup window shown last in the application.
     */
    private static android.view.View shadowOfPopup(MainActivity main) {
        return org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }
}
