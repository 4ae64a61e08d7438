/*
 * Checks the Messages screen and the ways messages arrive, all starting from the main screen that
 * AppTest opens. Messages go in through MessageDAO, MainActivity.sendAlert, the notification
 * listener service or the push messaging service. The Messages screen is then opened and its
 * headers are read with shown(). One test follows a tap on the summary notification, both into the
 * running app and into an app that was closed.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.MessagingService;
import app.evsalio.base.NotificationHandler;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.base.fragment.MessageFragment;
import app.evsalio.disneybase.R;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 (Messages) and 11 (notices from notifications and push messages become messages). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {
    /**
     * The Messages fragment's view is the RecyclerView itself. Headers come only from the rows it
     * has laid out, top to bottom, so rows scrolled off the screen are not read.
     */
    private List<String> shown() {
        List<String> headers = new ArrayList<>();
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        for (int i = 0; i < list.getChildCount(); i++) headers.add(((TextView) list.getChildAt(i).findViewById(R.id.header)).getText().toString());
        return headers;
    }

    private NotificationManager notifications() {
        return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messagesShowNewestFirstSwipeDeletesAndRestoreBringsBack() {
        // Timestamps of 2 000 000 and 1 000 000 set the expected order, newer first. The alert
        // sent next is expected only as a notification, and opening Messages must clear it.
        MessageDAO.addMessage(new MessageDTO(1_000_000L, "Older", "first"));
        MessageDAO.addMessage(new MessageDTO(2_000_000L, "Newer", "second"));
        main.sendAlert(7, "Alert", "text");
        MessageFragment fragment = (MessageFragment) open(main, R.id.fragment_messages);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(List.of("Newer", "Older"), shown());

        RecyclerView list = (RecyclerView) fragment.getView();
        // A left swipe on the top row removes it from the screen and from MessageDAO; the
        // snackbar's action brings it back in both.
        fragment.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        pump(() -> false, 300);
        assertEquals(List.of("Older"), shown());
        assertEquals(1, MessageDAO.getMessages().size());
        main.findViewById(R.id.snackbar_action).performClick();
        pump(() -> false, 300);
        assertEquals(List.of("Newer", "Older"), shown());
        assertEquals(2, MessageDAO.getMessages().size());
    }

    @Test
    public void summaryNotificationOpensMessagesWhileRunningAndAfterTheAppClosed() throws Exception {
        // The summary notification has id -1. Its tap intent is taken from the posted notification
        // and given to the running activity.
        main.sendAlert(-1, "Attraction alerts", "1 new message");
        Intent tapped = shadowOf(shadowOf(notifications()).getNotification(-1).contentIntent).getSavedIntent();
        main.onNewIntent(tapped);
        pump(() -> false, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageFragment);

        // With the app closed, a MainActivity built from that intent must finish at once and ask
        // for the launcher activity. From there, the normal start path must end on Messages.
        main.finish();
        MainActivity closed = Robolectric.buildActivity(MainActivity.class, tapped).create().get();
        assertTrue(closed.isFinishing());
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent(), relaunch.getComponent());
        start(Class.forName(relaunch.getComponent().getClassName()).asSubclass(android.app.Activity.class), relaunch);
        MainActivity reopened = next(MainActivity.class, 15000);
        assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageFragment);
    }

    /**
     * Builds a notification as if posted by pkg. Its post time of 5 000 000 + id keeps each
     * notification distinct and older than the push sent below.
     */
    private StatusBarNotification posted(String pkg, int id, String title, String text) {
        Notification notification = new Notification.Builder(app(), "any").setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, 5_000_000L + id);
    }

    @Test
    public void noticesFromNotificationsAndPushMessagesBecomeMessages() {
        NotificationHandler listener = Robolectric.setupService(NotificationHandler.class);
        // Only the paired app's notice should become a message; the app's own summary and the
        // notice from the other package are not kept.
        listener.onNotificationPosted(posted(app().getPackageName(), -1, "Attraction alerts", "2 new messages"));
        listener.onNotificationPosted(posted("com.other.app", 3, "Other", "ignored"));
        listener.onNotificationPosted(posted(main.getString(R.string.paired_app), 4, "Park notice", "Parade at 3"));

        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Pushed");
        push.putString("gcm.n.body", "Fireworks moved");
        push.putLong("google.sent_time", 6_000_000L);
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(push));
        // A push without a title is dropped.
        Bundle untitled = new Bundle();
        untitled.putString("gcm.n.e", "1");
        untitled.putString("gcm.n.body", "No title, so not kept");
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(untitled));

        open(main, R.id.fragment_messages);
        // The hours-and-minutes preference is switched on while Messages is open. After the looper
        // runs, the list must still show the push (6 000 000) ahead of the notice (5 000 004).
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.pref_show_hours_mins_key), true).commit();
        pump(() -> false, 300);
        assertEquals(List.of("Pushed", "Park notice"), shown());
    }
}
