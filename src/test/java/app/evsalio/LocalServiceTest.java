/*
 * Checks LocalService by feeding it location fixes through the same broadcast the fused location
 * client sends, via AppDriver.fix, and then reading what it passes on and what it writes. A
 * CustomLocationSource subclass is set with setLocationSource to catch each TrackingDataDTO, and
 * the column helper reads the tracking database back. The first test uses the service start that
 * the main screen asked for; the other two build the service themselves.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;

import app.evsalio.base.CustomLocationSource;
import app.evsalio.base.LocalService;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.TrackingDataDTO;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 14: location tracking in LocalService (the permission path at start-up is in StartupTest). */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest extends AppTest {
    /**
     * Returns the first column of every row of a query on the tracking database, as strings, in
     * the order the query gives them.
     */
    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        Cursor cursor = Utilities.dbMgr[Utilities.TRACKING_DATABASE_ID].getDB().rawQuery(sql, null);
        while (cursor.moveToNext()) values.add(cursor.getString(0));
        cursor.close();
        return values;
    }

    @Test
    public void serviceStartsAndStopsWithTheMainScreen() {
        // Opening the main screen must have asked for LocalService; the service is built from that
        // intent and started.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
        // FLAG_NO_CREATE makes getBroadcast return null when no matching pending intent exists, so
        // the check below also needs the service to have registered one for the location
        // broadcast.
        pump(() -> false, 100);
        // The fused location client fills its locations into the broadcast, so it must be mutable.
        assertFalse(PendingIntent.getBroadcast(app(), 14872, new Intent("app.evsalio.base.RECEIVE_LOCATION").setPackage(app().getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).isImmutable());
        // Finishing and pausing the main screen must make the app stop LocalService.
        main.finish();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        assertEquals(LocalService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The shared Download folder is created first, so a missing test.db there cannot be put
        // down to a missing folder.
        File sharedDownloads = new File(Environment.getExternalStorageDirectory(), "Download");
        sharedDownloads.mkdirs();
        service.destroy();
        // The tracking copy stays in the app's own folder, out of other apps' reach.
        assertFalse(new File(sharedDownloads, "test.db").exists());
        assertTrue(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.db").exists());
    }

    @Test
    public void restAtABoardingCheckpointCountsDownUntilTheServiceStops() {
        // The service is created but never started, so only the fixes sent below drive it.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        List<Long> remainders = new ArrayList<>();
        service.get().setLocationSource(new CustomLocationSource() {
            @Override
            public void onDataSent(TrackingDataDTO details) {
                remainders.add(details.getSleepRemainder());
            }
        });
        // Checkpoint group 201: in at the entrance, stand still, then through the queue and boarding.
        double[] walk = {-81.5470, -81.5470, -81.5469, -81.5467, -81.5466, -81.5464, -81.5463};
        // Seven fixes 10 seconds apart, from 100 000 to 160 000 ms; after the last one, the sleep
        // remainder passed on must be 270 000 ms.
        for (int i = 0; i < walk.length; i++) fix(28.374, walk[i], 100_000 + 10_000 * i);
        assertEquals(270_000L, (long) remainders.get(remainders.size() - 1));

        // After destroy no update may arrive, even after 45 seconds of looper time, so the
        // countdown has stopped.
        service.destroy();
        int sent = remainders.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(sent, remainders.size());
    }

    @Test
    public void walkThroughCheckpointsRecordsFixesTimingAndSnapshots() {
        LocalService service = Robolectric.setupService(LocalService.class);
        TrackingDataDTO[] received = new TrackingDataDTO[1];
        List<Location> onMap = new ArrayList<>();
        // Keeps the last update and still passes it to the parent class. The parent's listener,
        // set by activate, collects each location the map would get.
        CustomLocationSource source = new CustomLocationSource() {
            @Override
            public void onDataSent(TrackingDataDTO details) {
                received[0] = details;
                super.onDataSent(details);
            }
        };
        source.activate(onMap::add);
        service.setLocationSource(source);

        // Nine fixes 10 seconds apart: each must be captured and reach the map, and the last
        // update must show four waypoints and a completed timing.
        for (int i = 0; i < WALK.length; i++) fix(WALK[i], 100_000 + 10_000 * i);

        assertEquals(WALK.length, column("select time from capture").size());
        assertEquals(WALK.length, onMap.size());
        assertEquals(4, received[0].getWaypoints().size());
        assertTrue(received[0].isCompleted());
        List<String> snapshots = column("select description from snapshot order by timestamp");
        assertTrue(snapshots.toString(), snapshots.get(0).startsWith("timing started"));
        assertTrue(snapshots.toString(), snapshots.get(snapshots.size() - 1).endsWith("elapsed: 70"));
    }
}
