/*
 * Holds application-wide state in static fields that init fills from a Context: the Resources, the
 * default SharedPreferences, one DatabaseManager per name in the dbName array, and two typed
 * arrays for styling. Each database's SQL comes from the dbmaint XML resource, read through
 * XmlDocument and keyed by the database's index. The preference, color, background and
 * interval-text helpers read that state, so init has to run before them. Recall methods store a
 * missing key's default, so the key exists afterwards.
 */
package app.evsalio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.preference.PreferenceManager;

import java.util.Set;

import org.threeten.bp.LocalDateTime;

public class Utilities {
    // XML Resources
    private static Resources resources;
    /**
     * Both arrays are indexed by the style index that getStyleIndex produces, and init leaves them
     * open for getTextColor and getBackground to read.
     */
    private static TypedArray textColors, backgrounds;

    // System Constants
    public final static int MAIN_DB_ID = 0;
    public final static int DAILY_DB_ID = 1;
    public final static int USER_DB_ID = 2;
    public final static int TRACKING_DATABASE_ID = 3;
    public static final LocalDateTime DAY_ZERO = LocalDateTime.of(1955, 7, 17, 6, 0, 0);

    // Database Objects
    public static DatabaseManager[] dbMgr = new DatabaseManager[4];

    // Configure Database Managers
    // Store application Resources; Retrieve database attributes and intialize databases
    public static void init (Context context) {
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // These five arrays are parallel and are read at the same index as dbName, so each must
        // have at least as many entries as dbName.
        final String[] databaseName = resources.getStringArray(R.array.dbName);
        final int[] databaseMode = resources.getIntArray(R.array.dbMode);
        final int[] databaseVersion = resources.getIntArray(R.array.dbVersion);
        final TypedArray databaseCopy = resources.obtainTypedArray(R.array.dbCopy);
        final TypedArray databaseRetain = resources.obtainTypedArray(R.array.dbRetain);

        final XmlDocument xmlDbMaint = new XmlDocument(context, R.raw.dbmaint);

        // Configure Database Attributes
        for (int i = 0; i < databaseName.length; i++) {
            // Selects the database element whose id attribute is the loop index as text, e.g. "2"
            // when i is 2, then takes its version elements as the tier. If no element matches, the
            // tier is null and the SQL list comes back empty.
            xmlDbMaint.setMarker("database", "id", Integer.toString(i));
            xmlDbMaint.setElementTier("version");

            // Index i is both the resource-array position and the dbMgr slot, so the *_DB_ID
            // constants name positions in dbName. Passing "id" and null makes the list alternate
            // between a version's id and one SQL text. A missing copy entry defaults to false and
            // a missing retain entry to true.
            dbMgr[i] = new DatabaseManager(
                    context, databaseName[i], null, databaseVersion[i],
                    databaseMode[i], databaseCopy.getBoolean(i, false),
                    databaseRetain.getBoolean(i, true), xmlDbMaint.getSubTierValues(
                            "sql", "id", null));
        }

        // Recycle Arrays used to configure databases
        databaseCopy.recycle();
        // Recycled only after the loop, because getBoolean reads both arrays for every database.
        databaseRetain.recycle();

        // Save arrays used to extract theme-specific image and text resources
        textColors = resources.obtainTypedArray(R.array.text_colors);
        backgrounds = resources.obtainTypedArray(R.array.level_backgrounds);
    }

    // Shared Preference Data
    private static SharedPreferences preferences;

    public static void saveBoolean(String key, boolean saveValue) {
        preferences.edit().putBoolean(key, saveValue).apply();
    }

    public static void saveInt(String key, int saveValue) {
        preferences.edit().putInt(key, saveValue).apply();
    }

    public static void saveLong(String key, long saveValue) {
        preferences.edit().putLong(key, saveValue).apply();
    }

    public static void saveStringSet(String key, Set<String> saveValue) {
        preferences.edit().putStringSet(key, saveValue).apply();
    }

    /**
     * The default is stored first when the key is absent. apply updates the in-memory map at once,
     * so the read below returns that stored value.
     */
    public static boolean recallBoolean(String key, boolean defaultValue) {
        if (!preferences.contains(key)) saveBoolean(key, defaultValue);

        return preferences.getBoolean(key, defaultValue);
    }

    public static int recallInt(String key, int defaultValue) {
        if (!preferences.contains(key)) saveInt(key, defaultValue);

        return preferences.getInt(key, defaultValue);
    }

    public static long recallLong(String key, long defaultValue) {
        if (!preferences.contains(key)) saveLong(key, defaultValue);

        return preferences.getLong(key, defaultValue);
    }

    public static Set<String> recallStringSet(String key, Set<String> defaultValue) {
        if (!preferences.contains(key)) saveStringSet(key, defaultValue);

        return preferences.getStringSet(key, defaultValue);
    }

    // enum types
    public enum ObjectType {
        Attraction("A"), Performance("P");

        private final String flag;

        ObjectType(String value) { flag = value; }

        public static String getFlag(ObjectType objectType) { return objectType.flag; }

        /**
         * Returns null for any flag other than "A" or "P", including null.
         */
        public static ObjectType getObjectType(String flagValue) {
            for (ObjectType type : values()) {
                if (type.flag.equals(flagValue)) return type;
            }
            return null;
        }
    }

    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Three minutes expressed in seconds, 180.
     */
    public static final long UPDATE_INTERVAL = 3 * SECONDS_PER_MINUTE;

    // Static Helper Methods
    // Map level to style index
    public static int getStyleIndex(int level, int[] thresholds, boolean lessThan) {
        // With thresholds {10,20,30}, level 25 returns 2, and level 35 returns 3 % 3 = 0. Level 5
        // matches nothing and gets 0 from the final return, as does an empty array.
        if (!lessThan) { // search thresholds from the highest down
            for (int i = thresholds.length; i > 0; i--) {
                if (level > thresholds[i - 1]) return i % thresholds.length;
            }
        } else { // search thresholds from the lowest up
            // With thresholds {10,20,30}, level 15 returns 1 and level 5 returns 0. Level 35
            // passes every threshold and falls through to 0.
            for (int i = 0; i < thresholds.length; i++) {
                if (level < thresholds[i]) return i;
            }
        }

        return 0;
    }

    // Map style index to text color
    public static int getTextColor(int styleIndex) {
        // An index that the array lacks falls back to the gray color.
        return resources.getColor(
                textColors.getResourceId(styleIndex, R.color.gray));
    }

    // Map style index to background
    public static int getBackground(int styleIndex) {
        // Returns a resource id, or 0 when the index has no entry.
        return backgrounds.getResourceId(styleIndex, 0);
    }

    // Neutral level
    public static final int NEUTRAL_LEVEL = 0;

    // Return formatted time interval
    public static String getIntervalText(int interval, boolean hoursAndMinutes, boolean long_form) {
        // interval is in minutes. With hoursAndMinutes, 135 shows as 2 hours plus 15 minutes, and 120 as 2
        // hours only; under 60, or without hoursAndMinutes, it stays in minutes.
        if (hoursAndMinutes) {
            int numberHours = interval / BaseTimeUtils.MINS_PER_HOUR;
            int numberMinutes = interval % BaseTimeUtils.MINS_PER_HOUR;

            if (numberHours != 0) {
                if (numberMinutes == 0) {
                    // The count is passed twice: once to choose the plural form and once as the
                    // format argument.
                    return resources.getQuantityString(
                            long_form ? R.plurals.hours : R.plurals.hours_short,
                            numberHours, numberHours);
                } else {
                    return resources.getQuantityString(
                            long_form ? R.plurals.hours : R.plurals.hours_short,
                            numberHours, numberHours)
                            + " " + resources.getQuantityString(
                            long_form ? R.plurals.minutes : R.plurals.minutes_short,
                            numberMinutes, numberMinutes);
                }
            }
        }

        return resources.getQuantityString(
                long_form ? R.plurals.minutes : R.plurals.minutes_short,
                interval, interval);
    }

    public static int mapBoolToInt(boolean value) { return value ? 1 : 0; }

    /**
     * Only 1 maps to true; 0, 2 or -1 map to false.
     */
    public static boolean mapIntToBool(int value) { return value == 1; }
}
