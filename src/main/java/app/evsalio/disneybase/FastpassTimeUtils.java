package app.evsalio.disneybase;

import android.content.res.Resources;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;

/**
 * All times here are whole minutes. Offsets are relative to a start time passed in by the caller.
 */
public class FastpassTimeUtils {
    private static final int ROUNDING_FACTOR = 5;                // round fastpass times to nearest 5th minute
    private static final int MIN_FASTPASS_WINDOW = 30;           // average fastpass time 'contains' 30 minutes
    private static final int MAX_FASTPASS_WINDOW = 60;           // latest fastpass time 'contains' up to 60 minutes
    private static final int FASTPASS_GRACE_PRE = 5;             // time before window start when guests can begin to arrive
    private static final int FASTPASS_GRACE_POST = 15;           // extra time window guests are allowed to arrive

    /**
     * Indexes 0 to 3 are read by getCountdownText. init must run before either overload is called.
     */
    private static String[] fastpassCountdown;

    // load Fastpass Countdown array into memory
    public static void init (Resources res) {
        fastpassCountdown = res.getStringArray(R.array.fastpassCountdown);
    }

    // determine earliest/latest Fastpass times for park
    public static int getEarliestFastpassTime () {
        return ParkDAO.getOpeningTime();
    }

    public static int getLatestFastpassTime () {
        // For example, a closing time of 1320 gives a latest fastpass time of 1290.
        return ParkDAO.getClosingTime() - MIN_FASTPASS_WINDOW;
    }

    public static int getAttractionFastpassEndTime (int attractionId) {
        return AttractionDAO.getAttractionCloseTime(attractionId) - MIN_FASTPASS_WINDOW;
    }

    // convert the fastpass times string to relevant variables
    public static int convertReturnText (String number, int startTime) {
        int convertedTime;

        // first check for definite upper or lower bound
        convertedTime = BaseTimeUtils.TimeLabel.getCodeForShortDesc(number);

        // if no matches, assume number is window starting time
        if (convertedTime < 0) {
            convertedTime = BaseTimeUtils.convertTimeToMins(number) - startTime;
        }

        return convertedTime;
    }

    /**
     * The adjustment is based on currentTime but added to offset. For example, a currentTime of 23
     * adds 2, and an exact multiple of 5 adds nothing. A negative currentTime gives a negative
     * remainder, so nothing is added.
     */
    public static int roundMinutes (int currentTime, int offset) {
        int remainder = currentTime % FastpassTimeUtils.ROUNDING_FACTOR;
        int adjust = 0;

        // determine if we need to round up, and if so, what the adjustment is
        if (remainder > 0) {
            adjust = ROUNDING_FACTOR - remainder;
        }

        return offset + adjust;
    }

    /**
     * For example, a start of 600 ends at 660, unless the attraction closes earlier.
     */
    public static int calcFastpassEndTime (int attractionId, int startTime) {
        // compute the end time of a fastpass window and check it doesn't exceed attraction closing time
        return Math.min(startTime + MAX_FASTPASS_WINDOW, AttractionDAO.getAttractionCloseTime(attractionId));
    }

    // always return time in mins. Caller decides formatting
    public static int adjustFastpassEndTime (int attractionId, int endTime, boolean arriveEarly) {
        // The 15-minute post-window grace is added only when arriveEarly is set. The result is
        // still capped at the attraction close time.
        int timeAdjust = 0;

        if (arriveEarly) {
            timeAdjust = FASTPASS_GRACE_POST;
        }

        // add grace period to end time if guest is arriving early
        // never return a time beyond the attraction close time
        return Math.min(endTime + timeAdjust, AttractionDAO.getAttractionCloseTime(attractionId));
    }

    // get the countdown string to display for earliest/latest fastpass times
    public static String getCountdownText (int mins, boolean longForm) {
        return String.format(fastpassCountdown[0], Utilities.getIntervalText(mins, longForm, true));
    }

    /**
     * Uses countdown format 1 while the start is still ahead, format 2 until the latest return
     * time, and format 3 after that.
     */
    public static String getCountdownText (int fastpassStartTime, int latestReturnTime, boolean longForm) {
        // latest return time countdown displays only when we have exhausted current fastpass issue times

        if (fastpassStartTime > MasterControl.getCurrentTimeInMins()) {
            // still distributing fastpasses, so issue time remaining
            return String.format(fastpassCountdown[1], Utilities.getIntervalText(fastpassStartTime - MasterControl.getCurrentTimeInMins(), longForm, true));
        } else if (latestReturnTime > MasterControl.getCurrentTimeInMins()) {
            // still before latest return time
            return String.format(fastpassCountdown[2], Utilities.getIntervalText(latestReturnTime - MasterControl.getCurrentTimeInMins(), longForm, true));
        } else {
            // past latest return time. Scale everything off of that so people can see how far past the time they are
            return String.format(fastpassCountdown[3], Utilities.getIntervalText(MasterControl.getCurrentTimeInMins() - latestReturnTime, longForm, true));
        }
    }

    /**
     * 2001 is larger than any minute difference within a day (1440), so expired entries sort last.
     */
    public static int getFastpassMinutesRemaining(int fastpassStartTime, int latestReturnTime) {
        if (latestReturnTime > MasterControl.getCurrentTimeInMins()) {
            // still before latest return time, so return time remaining until start time
            return (fastpassStartTime - MasterControl.getCurrentTimeInMins());
        } else {
            // past latest return time. Just return a large number that sorts at the end of the list
            return 2001;
        }
    }

    /**
     * timeWindow is either a label code or an offset from startTime. List mode shows the label or
     * the window start. Otherwise it shows the window end, which is start plus 60 capped at close,
     * with a trend marker added only on refresh.
     */
    public static String getFastpassBoundaryTime (int attractionId, int timeWindow, int startTime, boolean militaryTime,
                                                  boolean isList, boolean isRefresh) {

        int timeInMins;
        String codeText;

        // first determine if the 'start time' is actually a reference time such as 'Park Opens'
        codeText = BaseTimeUtils.TimeLabel.getShortDescForCode(timeWindow);

        if (codeText != null) {

            // reference label is only shown in list mode
            return isList ? BaseTimeUtils.TimeLabel.getShortDescForCode(timeWindow) : "";
        } else {
            // no definite reference found, just do a simple calc of start time + time window
            timeInMins = startTime + timeWindow;
            if (isList) {
                return BaseTimeUtils.getTimeFromMins(timeInMins, militaryTime);
            }

            // end of window, never beyond the attraction close time
            timeInMins = Math.min(timeInMins + MAX_FASTPASS_WINDOW, AttractionDAO.getAttractionCloseTime(attractionId));
            return BaseTimeUtils.getTimeFromMins(timeInMins, militaryTime) +
                    (isRefresh ? FastpassTimeDAO.getTrendIndicator(attractionId) : "");
        }
    }

    /**
     * For example, a start of 600 with arriveEarly set becomes 595.
     */
    public static int adjustFastpassStartTime (int startTime, boolean arriveEarly) {
        int timeAdjust = 0;

        if (arriveEarly) {
            timeAdjust = FASTPASS_GRACE_PRE;
        }

        // subtract grace period from start time if guest is arriving early
        return startTime - timeAdjust;
    }

}
