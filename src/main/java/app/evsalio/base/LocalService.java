/*
 * Runs location tracking for bound clients. On creation it loads checkpoints from the main
 * database and connects a GoogleApiClient, and once connected it requests fused location fixes
 * that arrive as broadcasts to the inner receiver. Each fix is logged to the tracking database and
 * picks the nearest eligible checkpoint. Entering and leaving that checkpoint's radius drives a
 * state machine that chooses a checkpoint group, starts timing once the device is still, records
 * waypoints with a heading check, and may pause updates with a countdown. After each step the
 * shared details object is pushed to the listener that a bound client set. On destruction the
 * tracking database file is copied out.
 */
package app.evsalio.base;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.evsalio.base.dto.HotSpotDTO;
import app.evsalio.base.dto.TrackingDataDTO;
import app.evsalio.base.dto.WaypointDTO;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Acts as its own connection listener, so every successful connect, including the reconnect after
 * a sleep countdown, leads through onConnected to a new location request.
 */
public class LocalService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private CustomLocationSource locationSource;

    private final String RECEIVER_ACTION = "app.evsalio.base.RECEIVE_LOCATION";
    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 1000;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private PendingIntent locationIntent;
    private LocationReceiver locationReceiver;
    /**
     * Number of fixes received since creation, reported to the listener with each update.
     */
    private int counter = 0;
    /**
     * Fix time at which timing last started, in the same epoch milliseconds as Location.getTime().
     */
    private long startTime = 0;
    private long segmentStart = 0; // segment start time in epoch milliseconds
    private int segmentDuration = 0; // segment duration, in seconds
    private boolean trackLocation;

    /**
     * Group number of the checkpoint set being followed; 0 means no group has been entered yet,
     * which limits candidates to checkpoints with sequence 0 or below.
     */
    private int currentAttraction = 0;
    /**
     * Sequence of the last checkpoint exited. The start value of -99 lets any sequence above it
     * qualify once a group is chosen, and each exit raises it, so checkpoints are only passed in
     * increasing order.
     */
    private int currentSequence = -99;

    /**
     * Timestamp of the newest snapshot row written; a later write with the same timestamp appends
     * to that row instead of inserting another.
     */
    private long latestSnapshotTime = 0;
    /**
     * Timestamp reserved by prepareSnapshot for the next manual snapshot, or 0.
     */
    private long reservedSnapshotTime = 0;
    private boolean appendSnapshotDesc = false;

    private boolean watching = false;   // true = waiting for location to be steady
    private boolean timing = false;    // true = timing currently active
    private boolean completed = false; // true = timing has been completed
    /**
     * Milliseconds left in the current sleep countdown, 0 when not sleeping.
     */
    private long sleepRemainder = 0;
    private final float CAPTURE_ANGLE = 30;  // target capture angle
    private long TIME_EXCLUSION = 2 * Utilities.SECONDS_PER_MINUTE * Utilities.MILLIS_PER_SECOND;    // minimum sleep time in msec
    private CountDownTimer countDownTimer = null;

    // Binder given to clients.
    private final IBinder binder = new LocalBinder();
    private TrackingDataDTO details = new TrackingDataDTO();
    private Location currentLocation;
    private Location previousLocation;
    /**
     * Checkpoint currently targeted. It stays set until its radius is exited or clearAll runs, and
     * can only be replaced by a nearer eligible checkpoint.
     */
    private HotSpotDTO closest = null;
    /**
     * Checkpoint targeted when timing started, reported as the completed name.
     */
    private HotSpotDTO saved = null;
    private ArrayList<HotSpotDTO> hotSpots = new ArrayList<>();
    /**
     * Fix at which the targeted radius was entered, null while outside it; together with the exit
     * fix it gives the travel bearing that is checked on exit.
     */
    private Location waypointEntry = null;

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        Resources res = context.getResources();
        // When this resource is false, no receiver is registered and no updates are requested, but
        // checkpoints still load and clients can still bind.
        trackLocation = res.getBoolean(R.bool.track_location);
        Log.d("SVT","Creating Service");
        buildArray();
        setUp();
    }

    @Override
    public void onDestroy() {
        Log.d("SVT","Service exiting");
        super.onDestroy();
        stopLocationUpdates();
        // A pending countdown would otherwise finish after destruction and reconnect the client.
        if (countDownTimer != null) countDownTimer.cancel();
        googleApiClient.disconnect();
        // The receiver only exists when tracking was enabled, so unregistering is gated on the
        // same flag.
        if (trackLocation) unregisterReceiver(locationReceiver);
        // Runs after the receiver is unregistered, so no capture rows are inserted while the file
        // is copied.
        offload();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, which does nothing here, rather than
        // onBind when a client binds again after all clients had unbound.
        return true;
    }

    // Class is used for Binder object to use.
    public class LocalBinder extends Binder {
        /**
         * Bound clients use this to reach the service directly and call setLocationSource,
         * switchTiming and the snapshot methods.
         */
        public LocalService getService() {
            return LocalService.this;
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and while it is null
     * sendLocationData returns without doing anything.
     */
    public void setLocationSource(CustomLocationSource customLocationSource) {
        locationSource = customLocationSource;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SVT","Service onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    /**********************************************************************/
    /*                          LOCATION UPDATES                          */
    /**********************************************************************/
    private void setUp() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // connect() returns at once; location updates begin only when onConnected runs.
        googleApiClient.connect();
        createLocationRequest();
        // The fused location client fills in its locations, so the intent is mutable and, as
        // Android 14 requires of a mutable one, names this app.
        locationIntent = PendingIntent.getBroadcast(getApplicationContext(),
                14872, new Intent(RECEIVER_ACTION).setPackage(getPackageName()),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        if (trackLocation) {
            locationReceiver = new LocationReceiver();
            // The overload that takes an export flag is available from API 33; marking the
            // receiver not exported restricts it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(locationReceiver, new IntentFilter(RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(locationReceiver, new IntentFilter(RECEIVER_ACTION));
            }
        }
    }

    protected void startLocationUpdates() {
        // Without fine-location permission the request is skipped silently, and nothing asks again
        // until the next connect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (trackLocation) {
            LocationServices.getFusedLocationProviderClient(getApplicationContext())
                    .requestLocationUpdates(locationRequest, locationIntent);
        }
    }

    protected void stopLocationUpdates() {
        // Removes updates by the same PendingIntent that was registered, and runs even when
        // tracking is off.
        LocationServices.getFusedLocationProviderClient(getApplicationContext())
                .removeLocationUpdates(locationIntent);
    }

    protected void createLocationRequest() {
        // Asks for a high-accuracy fix every second, and accepts fixes no faster than that.
        locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);

        // the settings check result is read but not acted upon
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsBuilder.build())
                .setResultCallback((LocationSettingsResult result) -> result.getStatus().getStatusCode());
    }

    private void sendLocationData() {
        // Fills the single shared details object and hands it to the listener. Target fields are
        // only overwritten while a checkpoint is targeted, so after an exit the previous target's
        // values remain until a new one is chosen. The end time stops advancing once timing stops.
        if (locationSource == null) return;
        details.setCounter(counter);
        details.setLocation(currentLocation);
        if (closest != null) {
            details.setTargetLatitude(closest.getLatitude());
            details.setTargetLongitude(closest.getLongitude());
            details.setTargetDistance(findDist(currentLocation.getLatitude(), currentLocation.getLongitude(), closest.getLatitude(), closest.getLongitude()));
            details.setTargetRadius(closest.getRadius());
            details.setTargetName(closest.getDescription());
        }
        details.setCompletedName(saved != null ? saved.getDescription() : "");
        if (timing) details.setEndTime(currentLocation.getTime());
        details.setStartTime(startTime);
        details.setCompleted(completed);
        details.setSegmentStart(segmentStart);
        details.setSegmentDuration(segmentDuration);
        details.setSleepRemainder(sleepRemainder);
        locationSource.onDataSent(details);
    }
    @Override
    public void onConnected(Bundle bundle) {
        // Reached on the first connect and again each time a sleep countdown reconnects.
        startLocationUpdates();
    }
    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            Location location = null;
            String sql;
            // Broadcasts that carry no location result are ignored.
            if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                location = locationResult.getLastLocation();
            } else {
                return;
            }

            if (location != null) {
                counter++;
                previousLocation = currentLocation;
                currentLocation = location;
                // Every fix is logged to the capture table, whether or not timing is active.
                sql = "insert into capture values(" + location.getTime() + ", " +
                        location.getLatitude() + ", " + location.getLongitude() + ", " +
                        location.getAltitude() + ", " + location.getBearing() + ", " +
                        location.getSpeed() + ", " + location.getAccuracy() + ");";
                Utilities.dbMgr[Utilities.TRACKING_DATABASE_ID].getDB().execSQL(sql);
                // Path points are only collected while timing; starting timing clears the path.
                if (timing) details.addPathPoint(new LatLng(location.getLatitude(), location.getLongitude()));
                //      find closest checkpoint; valid checkpoints:
                //      - valid only if proceeding in sequence
                //      - do not advance beyond step 3
                for (int chk = 0; chk < hotSpots.size(); chk++) {
                    // Example: before a group is chosen, only checkpoints with sequence 0 or less
                    // compete. After leaving the group-2 checkpoint with sequence 1, only group-2
                    // checkpoints with sequence above 1 compete. Because the comparison is <=, a
                    // later list entry at equal distance takes over.
                    if ((currentAttraction == 0 ? hotSpots.get(chk).getSequence() <= 0 :
                            hotSpots.get(chk).getGroupNumber() == currentAttraction &&
                                    hotSpots.get(chk).getSequence() > currentSequence) &&
                            (closest == null || findDist(location.getLatitude(), location.getLongitude(), hotSpots.get(chk).getLatitude(), hotSpots.get(chk).getLongitude()) <= findDist(location.getLatitude(), location.getLongitude(), closest.getLatitude(), closest.getLongitude()))) {
                            closest = hotSpots.get(chk);
                    }
                }
                // watching is set when the first checkpoint of a group is entered. Timing then
                // starts on the first following fix whose speed from the previous fix is between 0
                // and 0.1 feet per second. The value -1, returned when there is no previous fix or
                // the fixes are under a second apart, never qualifies.
                if (watching) {
                    double speed = calculateSpeed(currentLocation, previousLocation);
                    if (speed >= 0 && speed <= 0.1) {
                        startTiming(true);
                        watching = false;
                    }
                }
                if (closest == null) {
                    sendLocationData();
                    return;
                }
                // findDist returns feet; dividing by 3.28 converts to meters before comparing with
                // the checkpoint radius.
                double distance = findDist(location.getLatitude(), location.getLongitude(), closest.getLatitude(), closest.getLongitude()) / 3.28;
                if (waypointEntry == null) {
                    if (distance <= closest.getRadius()) {
                        waypointEntry = location;
                        // Only the first entry chooses the group; entries into later checkpoints
                        // keep it.
                        if (currentAttraction == 0) {
                            currentAttraction = closest.getGroupNumber();
                            watching = true;
                        }
                    }
                } else {
                    if (distance > closest.getRadius()) {    //  check exit
                        float[] results = new float[3];
                        // results[1] is the initial bearing in degrees, from -180 to 180, from the
                        // entry fix to the exit fix; goodHeading normalises it and compares it
                        // with the checkpoint heading.
                        Location.distanceBetween(waypointEntry.getLatitude(), waypointEntry.getLongitude(), location.getLatitude(), location.getLongitude(), results);
                        details.addWaypoint(new WaypointDTO(closest.getLatitude(), closest.getLongitude(), closest.getRadius(),goodHeading(closest.getHeading(), results[1])));
                        // Segment start uses wall-clock time, unlike startTime, which comes from
                        // fix times.
                        segmentStart = System.currentTimeMillis();
                        if (timing) segmentDuration = closest.getMinTime();
                        // Updates pause only while timing is active and only for checkpoints whose
                        // sleep flag is set.
                        if (closest.getSleep() && timing) {
                            relax(closest.getMinTime());
                        }
                        waypointEntry = null;
                        // Recording the exited sequence and clearing the target makes the next fix
                        // choose among later checkpoints of the same group.
                        currentSequence = closest.getSequence();
                        closest = null;
                        // Leaving a sequence-3 checkpoint ends the run: timing stops and the group
                        // selection resets.
                        if (currentSequence == 3) clearAll();
                    }
                }
                sendLocationData();
            }
        }
    }

    /**********************************************************************/
    /*                           INTERNAL METHODS                         */
    /**********************************************************************/

    private double calculateSpeed(Location current, Location previous) {
        // Returns feet per second between two fixes. The interval is truncated to whole seconds,
        // so fixes 5 feet and 1500 ms apart give 5 ft/s, and fixes under a second apart give -1,
        // the same as a missing previous fix.
        if (previous == null)   return -1;
        double distance = findDist(previous.getLatitude(), previous.getLongitude(), current.getLatitude(), current.getLongitude());
        long interval = (current.getTime() - previous.getTime()) / Utilities.MILLIS_PER_SECOND;
        return interval == 0 ? -1 : distance / interval;
    }

    private boolean goodHeading(float targetHeading, float currentHeading) {
        float delta;
        boolean match = false;
        // Maps bearings into 0 to 360, for example -90 becomes 270.
        currentHeading = currentHeading < 0 ? currentHeading + 360 : currentHeading;
        saveSnapshot("headings: " + targetHeading + "/" + currentHeading);
        // A heading of exactly 0 is treated as having no bearing and never matches.
        if (currentHeading != 0) {
            // Accepts headings within CAPTURE_ANGLE of the target and wraps past 360. For a target
            // of 350, it matches 320 to 380 or anything up to 20.
            if (targetHeading > CAPTURE_ANGLE) {
                delta = targetHeading - CAPTURE_ANGLE;
                match = currentHeading >= delta && currentHeading <= (targetHeading + CAPTURE_ANGLE)
                        || currentHeading <= (targetHeading + CAPTURE_ANGLE - 360);
            } else {
                // For a target of 10, it matches 40 or less, or 340 and above.
                match = currentHeading <= (targetHeading + CAPTURE_ANGLE) || currentHeading >= (targetHeading + 360 - CAPTURE_ANGLE);
            }
        }
        return match;
    }

    /**
     * relax() - suspend location monitoring for the time spent at the location. The sleep
     * time is the nominal time scaled by 900 ms and is only applied when it exceeds
     * TIME_EXCLUSION. While sleeping, the remaining time is reported every 15 seconds and
     * location monitoring resumes when the countdown finishes.
     */
    private void relax(int nominalTime) {
        // Example: a nominal 200 gives 180000 ms. That value is used only if it exceeds
        // TIME_EXCLUSION; shorter times skip sleeping entirely.
        long sleepTime = nominalTime * 900;
        sleepTime = sleepTime > TIME_EXCLUSION ? sleepTime : 0;
        if (sleepTime > 0) {
            saveSnapshot("sleep time: " + sleepTime);
            stopLocationUpdates();
            // Disconnecting keeps updates from restarting; the reconnect in onFinish restarts them
            // through onConnected.
            googleApiClient.disconnect();
            sleepRemainder = sleepTime;
            countDownTimer = new CountDownTimer(sleepTime, 15 * Utilities.MILLIS_PER_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick reports the remaining time together with the last fix, since no
                    // new fixes arrive while sleeping.
                    sleepRemainder = millisUntilFinished;
                    sendLocationData();
                }

                @Override
                public void onFinish() {
                    countDownTimer = null;
                    sleepRemainder = 0;
                    googleApiClient.connect();
                }
            };
            countDownTimer.start();
        }
    }

    /**********************************************************************/
    /*                                TIMING                              */
    /**********************************************************************/

    public void switchTiming() {
        // Lets a client start or stop timing by hand. At least one fix must have arrived, because
        // both starting and stopping read the current fix's time.
        startTiming(!timing);
    }

    private void startTiming(boolean start) {
        // Does nothing when already in the requested state, so clearAll can call it when timing is
        // off without writing a snapshot.
        if (start == timing) return;
        if (start) {
            saveSnapshot("timing started, speed " + calculateSpeed(currentLocation, previousLocation));
            startTime = currentLocation.getTime();
            timing = true;
            completed = false;
            // Keeps the targeted checkpoint so its name can be reported after the target moves on.
            saved = closest;
            details.resetPath();
        } else {
            saveSnapshot("elapsed: " + ((currentLocation.getTime() - startTime) / Utilities.MILLIS_PER_SECOND));
            timing = false;
            completed = true;
        }
    }

    public boolean isTiming() {
        return timing;
    }

    public void clearAll() {
        watching = false;
        // Stops timing and marks the run completed if timing was active.
        startTiming(false);
        currentAttraction = 0;
        currentSequence = -99;
        segmentStart = 0;
        segmentDuration = 0;
        closest = null;
        waypointEntry = null;
        // Cancelling a pending sleep would otherwise leave the client disconnected, so it
        // reconnects here to resume updates.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            sleepRemainder = 0;
            googleApiClient.connect();
        }
    }

    /**********************************************************************/
    /*                               SNAPSHOTS                            */
    /**********************************************************************/

    public void prepareSnapshot(boolean newSnap) {
        // Reserves the current fix's time, or 0 when newSnap is false; requires a fix to have
        // arrived.
        reservedSnapshotTime = newSnap ? currentLocation.getTime() : 0;
        // If a snapshot row already exists for that time, the manual text is appended to it
        // instead of inserted as a duplicate.
        appendSnapshotDesc = newSnap && reservedSnapshotTime == latestSnapshotTime;
    }

    public void saveManualSnapshot(final String description) {
        writeSnapshot(reservedSnapshotTime, description, !appendSnapshotDesc);
    }

    private void saveSnapshot(final String description) {
        long t = currentLocation.getTime();
        // Several automatic snapshots at one fix share one row. For example, at a sleeping exit
        // the heading text is inserted and the sleep time is appended to it.
        writeSnapshot(t, description, t != latestSnapshotTime);
    }

    /**
     * writeSnapshot() - provided a timestamp and text description, will either create a new entry in
     * the SNAPSHOT table or append the text to an existing record having the provided timestamp
     *
     * @param timestamp unique identifier for the snapshot (location time in ms)
     * @param txDesc    snapshot description
     * @param newRecord true = create new entry/timestamp, false = join to existing timestamp
     */
    private void writeSnapshot(long timestamp, String txDesc, boolean newRecord) {
        // single quotes are doubled so the text stays inside the SQL string literal
        String safeDesc = txDesc == null ? null : txDesc.replace("'", "''");
        Database.execSQL(Utilities.TRACKING_DATABASE_ID, newRecord ?
                "INSERT INTO snapshot values(" + timestamp + ", '" + safeDesc + "')" :
                "UPDATE snapshot SET description = description || '; " + safeDesc + "' WHERE timestamp = " + timestamp);
        // Keeps the newest timestamp, so a write with an older or 0 timestamp does not lower it.
        if (timestamp >= latestSnapshotTime) latestSnapshotTime = timestamp;
    }

    /**********************************************************************/
    /*                              BASE METHODS                          */
    /**********************************************************************/

    private void buildArray() {
        HotSpotDTO dto;
        // Clearing first means a reload replaces the checkpoints rather than duplicating them.
        hotSpots.clear();
        Cursor c = Database.getCursor(Utilities.MAIN_DB_ID, R.string.checkpoint_query, null);
        if (c != null) {
            while (!c.isAfterLast()) {
                // Columns 0 to 8 map onto the constructor in order; the last column is stored as
                // true for any nonzero value.
                dto = new HotSpotDTO(c.getInt(0), c.getInt(1), c.getString(2), c.getDouble(3),
                        c.getDouble(4), c.getFloat(5), c.getInt(6), c.getInt(7),c.getInt(8)!=0);
                hotSpots.add(dto);
                c.moveToNext();
            }
            c.close();
        }
    }

    private double findDist(double lat1, double lng1, double lat2, double lng2){
        // Haversine great-circle distance. Using the earth's radius in feet makes the result feet,
        // which callers convert where meters are needed.
        final int R = 20887680; // radius of earth in feet
        double d, a, c;
        double dLat = (lat2 - lat1) * (Math.PI / 180);
        double dLng = (lng2 - lng1) * (Math.PI / 180);
        lat1 = lat1 * (Math.PI / 180);
        lat2 = lat2 * (Math.PI / 180);
        a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLng/2) * Math.sin(dLng/2) * Math.cos(lat1) * Math.cos(lat2);
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        d = R * c; // distance in feet
        return d;
    }

    /**
     * offload() - copy TRACKING database file onto this app's own downloads folder, where other
     * apps can't read it and it can be pulled off the device over USB
     */
    private void offload() {
        // The copy is overwritten each time the service is destroyed.
        final File destination = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.db");
        final String origin = getApplicationContext().getDatabasePath("tracking.db").getPath();
        try (InputStream in = new FileInputStream(new File(origin));
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buff = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            // Failures are only logged, and destruction continues.
            Log.d("SVT", e.toString());
        }
    }

}
