package app.evsalio.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTimeUtils {
    // Utilities class for time & date manipulation
    //
    // Method inputs:
    //     Attraction operating times:
    //         Stored as representation of minutes after the start of day
    //         e.g., "00:00" = 1080, "06:00" = 0, "10:15" = 255, "02:00" = 1200
    //         (Period starts at 6am)
    //     Attraction wait times:
    //         Options:
    //             Stored as minutes (e.g., 0 = no wait, 15 = 15 minute wait)
    //             As special case, some wait states (e.g., closed) are stored in 980-999 range

    // Offset: minutes after midnight for default "start of day" (6AM)

    private static final int START_OF_DAY_OFFSET_MINS = 6 * 60;

    // Useful constants

    public static final int MINS_PER_HOUR = 60;
    public static final int MINS_PER_DAY = 24 * MINS_PER_HOUR;

    // Attraction operating status labels

    public static enum TimeLabel {
        SCHEDULED_TO_OPEN(980, "due"), TEMPORARILY_CLOSED(985, "down"),
        FINISHED_FOR_THE_DAY(990, "over"), NOT_OPERATING_TODAY(995, "shut");

        private final int timeCode;
        private final String shortDesc;

        private TimeLabel(int timeCode, String shortDesc) {
            this.timeCode = timeCode;
            this.shortDesc = shortDesc;
        }

        public int getTimeCode() {
            return (timeCode);
        }

        public String getShortDesc() {
            return (shortDesc);
        }

        public static String getShortDescForCode(int timeCode) {
            for (TimeLabel label: TimeLabel.values()) {
                if (label.getTimeCode() == timeCode) {
                    return (label.getShortDesc());
                }
            }

            return (null);
        }

        public static int getCodeForShortDesc(String shortDesc) {
            for (TimeLabel label: TimeLabel.values()) {
                if (label.getShortDesc().equals(shortDesc)) {
                    return (label.getTimeCode());
                }
            }

            return (-1);
        }

        public static boolean isOpen(int timeCode) {
            return (getShortDescForCode(timeCode) == null);
        }
    }

    // Method to convert time representation of H:MM (24 hour) or H:MM[am/pm] to minutes after
    // midnight (adjusted for day start).

    public static int convertTimeToMins(String packedTime) {
        Pattern pattern = Pattern.compile("(([01]?[0-9]|2[0-3]):[0-5][0-9])|(([1-9]|1[0-2]):" +
                  "[0-5][0-9][aApP][mM])");
        Matcher matcher = pattern.matcher(packedTime);

        if (!matcher.matches()) {
            return (-1);
        }

        int colonIndex = packedTime.indexOf(":");
        int hours = Integer.parseInt(packedTime.substring(0, colonIndex));

        if (packedTime.matches(".*[aApP][mM]")) {
            hours %= 12;
        }
        else {
            hours %= 24;
        }

        int minutes = hours * MINS_PER_HOUR;
        if (packedTime.matches(".*[pP][mM]")) {
            minutes += 12 * MINS_PER_HOUR;
        }

        minutes += Integer.parseInt(packedTime.substring(colonIndex + 1, colonIndex + 3));

        // Adjust by start of day offset

        return ((minutes + MINS_PER_DAY - START_OF_DAY_OFFSET_MINS) % MINS_PER_DAY);
    }

    // Counterpart method to go from an HMM/HHMM time to minutes after the start of day.
    // Negative results are shifted until they are no longer negative.

    public static int convertTimeToOffset(String packedTime) {
        Pattern pattern = Pattern.compile("(([1-9]|[01][0-9]|2[0-3])[0-5][0-9])");
        Matcher matcher = pattern.matcher(packedTime);

        if (!matcher.matches()) {
            return (-1);
        }

        int offset = Integer.parseInt(packedTime.substring(0, packedTime.length() - 2))
                *  MINS_PER_HOUR + Integer.parseInt(packedTime.substring(packedTime.length() - 2))
                - START_OF_DAY_OFFSET_MINS;

        // Negative 4 digit (24 hour) times move by a full day, others by half days, to keep PM
        // times separate from AM times

        if ((packedTime.length() == 4) && (offset < 0)) {
            offset += MINS_PER_DAY;
        }

        while (offset < 0) {
            offset += (MINS_PER_DAY / 2);
        }

        return (offset);
    }

    // Method to convert representation of minutes after midnight (adjusted for day start) back to
    // time string (returned in H:MM[AM/PM] notation)

    public static String getTimeFromMins(int cumulMins, boolean showAmPm) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, START_OF_DAY_OFFSET_MINS / MINS_PER_HOUR);
        calendar.set(Calendar.MINUTE, START_OF_DAY_OFFSET_MINS % MINS_PER_HOUR);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, cumulMins);

        SimpleDateFormat formatter = new SimpleDateFormat(showAmPm ? "h:mma" : "h:mm");

        return (formatter.format(calendar.getTime()));
    }

    // Method to format wait times for display.  Optionally, display as HH:MM when possible.

    public static String getWaitText(int waitTime, boolean allowLargeFormat, boolean forceMins) {
        String shortDesc = TimeLabel.getShortDescForCode(waitTime);
        if (shortDesc != null) {
            return (shortDesc);
        }

        if (forceMins || (waitTime < MINS_PER_HOUR) || !allowLargeFormat) {
            return (String.valueOf(waitTime));
        }

        int hours = waitTime / MINS_PER_HOUR;
        int minutes = waitTime % MINS_PER_HOUR;

        return (String.format("%d:%02d", hours, minutes));
    }

    // Method to convert text representation of wait time back to standard form (minutes)

    public static int convertWaitText(String waitTime) {
        int code = TimeLabel.getCodeForShortDesc(waitTime);
        return ((code < 0) ? Integer.decode(waitTime) : code);
    }

    // Method to convert time representation of H:MM to minutes after midnight.

    public static int timeStringToMins(String packedTime) {
        int colonIndex = packedTime.indexOf(":");

        if (colonIndex >= 0) {
            return (Integer.parseInt(packedTime.substring(0, colonIndex)) * MINS_PER_HOUR
                      + Integer.parseInt(packedTime.substring(colonIndex + 1, colonIndex + 3)));
        }

        return (Integer.parseInt(packedTime));
    }
}
