package app.evsalio.base.dto;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Defines the data used for tracking a user's location.
 */
public class TrackingDataDTO {
    /**
     * Both lists are created in the initializer below. They are non-null unless setPathPoints is
     * given null. All other fields start at 0, false or null until set.
     */
    private ArrayList<LatLng> pathPoints;
    private ArrayList<WaypointDTO> wayPoints;
    private int counter;
    private Location location;
    private double targetDistance;
    private double targetLatitude;
    private double targetLongitude;
    private double targetRadius;
    private long startTime;
    private long endTime;
    private long segmentStart;
    private int segmentDuration;
    private long sleepRemainder;
    private boolean completed;
    private String targetName;
    private String completedName;

    {
        pathPoints = new ArrayList<>();
        wayPoints = new ArrayList<>();
    }

    /**
     * Add a point to the path.
     *
     * @param point The point to add the path.
     */
    public void addPathPoint(LatLng point) {
        pathPoints.add(point);
    }

    /**
     * Add a waypoint to the list.
     *
     * @param waypoint The waypoint to add.
     */
    public void addWaypoint(WaypointDTO waypoint) {
        // Waypoints can only be appended or cleared. No setter replaces the list.
        wayPoints.add(waypoint);
    }

    /**
     * Reset the path.
     */
    public void resetPath() {
        // Clears in place, so a list obtained earlier from getPathPoints empties too.
        pathPoints.clear();
    }

    /**
     * Reset the waypoints.
     */
    public void resetWaypoints() {
        // Clears in place, so a list obtained earlier from getWaypoints empties too.
        wayPoints.clear();
    }

    /**
     * Get the counter.
     *
     * @return The counter.
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Get the current location.
     *
     * @return The current location.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Get the target distance.
     *
     * @return The target distance.
     */
    public double getTargetDistance() {
        return targetDistance;
    }

    /**
     * Get the latitude of the target.
     *
     * @return The latitude of the target.
     */
    public double getTargetLatitude() {
        return targetLatitude;
    }

    /**
     * Get the longitude of the target.
     *
     * @return The longitude of the target.
     */
    public double getTargetLongitude() {
        return targetLongitude;
    }

    /**
     * Get the target radius.
     *
     * @return The target radius.
     */
    public double getTargetRadius() {
        return targetRadius;
    }

    /**
     * Get the start time.
     *
     * @return The start time.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Get the end time.
     *
     * @return The end time.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Get the segment start time.
     *
     * @return The segment start time.
     */
    public long getSegmentStart() {
        return segmentStart;
    }

    /**
     * Get the segment duration.
     *
     * @return The segment duration.
     */
    public int getSegmentDuration() {
        return segmentDuration;
    }

    /**
     * Get the duration remaining.
     *
     * @return The duration remaining.
     */
    public long getSleepRemainder() {
        return sleepRemainder;
    }

    /**
     * Was the move completed?
     *
     * @return TRUE if it was completed, FALSE otherwise.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Get the target name.
     *
     * @return The target name.
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Get the name of the completed move.
     *
     * @return The name of the completed move.
     */
    public String getCompletedName() {
        return completedName;
    }

    /**
     * Get the path.
     *
     * @return The path.
     */
    public ArrayList<LatLng> getPathPoints() {
        // Returns the live list, not a copy. Callers that modify it modify this object.
        return pathPoints;
    }

    /**
     * Get the waypoints.
     *
     * @return The waypoints.
     */
    public ArrayList<WaypointDTO> getWaypoints() {
        // Returns the live list, not a copy. Callers that modify it modify this object.
        return wayPoints;
    }

    /**
     * Get the waypoint at the specified index.
     *
     * @param index The desired index.
     * @return The waypoint.
     */
    public WaypointDTO getWaypoint(int index) {
        // Throws IndexOutOfBoundsException when the index is negative or not below the waypoint
        // count.
        return wayPoints.get(index);
    }

    /**
     * Set the counter value.
     *
     * @param value The counter value.
     */
    public void setCounter(int value) {
        this.counter = value;
    }

    /**
     * Set the location.
     *
     * @param location The location.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Set the target distance.
     *
     * @param distance The target distance.
     */
    public void setTargetDistance(double distance) {
        this.targetDistance = distance;
    }

    /**
     * Set the target latitude.
     *
     * @param value The target latitude.
     */
    public void setTargetLatitude(double value) {
        this.targetLatitude = value;
    }

    /**
     * Set the target longitude.
     *
     * @param value The target longitude.
     */
    public void setTargetLongitude(double value) {
        this.targetLongitude = value;
    }

    /**
     * Set the target radius.
     *
     * @param value The target radius.
     */
    public void setTargetRadius(double value) {
        this.targetRadius = value;
    }

    /**
     * Set the start time.
     *
     * @param time The start time.
     */
    public void setStartTime(long time) {
        this.startTime = time;
    }

    /**
     * Set the end time.
     *
     * @param time The end time.
     */
    public void setEndTime(long time) {
        this.endTime = time;
    }

    /**
     * Set the segment start time.
     *
     * @param time The segment start time.
     */
    public void setSegmentStart(long time) {
        this.segmentStart = time;
    }

    /**
     * Set the segment duration.
     *
     * @param duration The segment duration.
     */
    public void setSegmentDuration(int duration) {
        this.segmentDuration = duration;
    }

    /**
     * Set the duration remaining.
     *
     * @param duration The duration remaining.
     */
    public void setSleepRemainder(long duration) {
        this.sleepRemainder = duration;
    }

    /**
     * Set the completion status.
     *
     * @param status TRUE if it was completed, FALSE otherwise.
     */
    public void setCompleted(boolean status) {
        this.completed = status;
    }

    /**
     * Set the target name.
     *
     * @param name The target name.
     */
    public void setTargetName(String name) {
        this.targetName = name;
    }

    /**
     * Set the completed name.
     *
     * @param name The completed name.
     */
    public void setCompletedName(String name) {
        this.completedName = name;
    }

    /**
     * Set the path.
     *
     * @param path The path.
     */
    public void setPathPoints(ArrayList<LatLng> path) {
        // Keeps the given list itself. Later addPathPoint calls append to it, and resetPath clears
        // it. A null argument makes those calls throw NullPointerException.
        this.pathPoints = path;
    }
}
