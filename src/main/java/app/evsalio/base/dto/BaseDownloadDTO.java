/*
 * Carries one park's downloaded data as a timestamp plus one list per kind of record, from
 * attractions to wait times. It holds no logic. Every getter returns the stored reference and
 * every setter replaces it, so callers share the same list objects.
 */
package app.evsalio.base.dto;

import java.util.List;

/**
 * Base definition of the data to download for a park.
 */
public class BaseDownloadDTO {
    /**
     * asOf is a boxed Long, so it stays null until set, and unboxing it then throws a
     * NullPointerException.
     */
    private Long asOf;
    /**
     * Every list starts null rather than empty, so readers must handle null for any list that was
     * never set.
     */
    private List<AttractionDownloadDTO> attractions;
    private List<VenueDownloadDTO> venues;
    private List<PerformanceDownloadDTO> performances;
    private List<ParkHoursDownloadDTO> parkHours;
    private List<EventHoursDownloadDTO> eventHours;
    private List<PerformanceTimesDownloadDTO> performanceTimes;
    private List<CapacityDownloadDTO> capacities;
    private List<WaitTimeDownloadDTO> waitTimes;

    /**
     * Returns null when no stamp was set. The wrapper type lets a missing stamp be told apart from
     * zero.
     */
    public Long getAsOf() {
        return asOf;
    }

    public List<AttractionDownloadDTO> getAttractions() {
        return attractions;
    }

    public List<VenueDownloadDTO> getVenues() {
        return venues;
    }

    public List<PerformanceDownloadDTO> getPerformances() {
        return performances;
    }

    public List<ParkHoursDownloadDTO> getParkHours() {
        return parkHours;
    }

    public List<EventHoursDownloadDTO> getEventHours() {
        return eventHours;
    }

    public List<PerformanceTimesDownloadDTO> getPerformanceTimes() {
        return performanceTimes;
    }

    public List<CapacityDownloadDTO> getCapacities() {
        return capacities;
    }

    public List<WaitTimeDownloadDTO> getWaitTimes() {
        return waitTimes;
    }

    public void setAsOf(Long asOf) {
        this.asOf = asOf;
    }

    public void setAttractions(List<AttractionDownloadDTO> attractions) {
        this.attractions = attractions;
    }

    public void setVenues(List<VenueDownloadDTO> venues) {
        this.venues = venues;
    }

    public void setPerformances(List<PerformanceDownloadDTO> performances) {
        this.performances = performances;
    }

    public void setParkHours(List<ParkHoursDownloadDTO> parkHours) {
        this.parkHours = parkHours;
    }

    public void setEventHours(List<EventHoursDownloadDTO> eventHours) {
        this.eventHours = eventHours;
    }

    public void setPerformanceTimes(List<PerformanceTimesDownloadDTO> performanceTimes) {
        this.performanceTimes = performanceTimes;
    }

    public void setCapacities(List<CapacityDownloadDTO> capacities) {
        this.capacities = capacities;
    }

    public void setWaitTimes(List<WaitTimeDownloadDTO> waitTimes) {
        this.waitTimes = waitTimes;
    }
}
