package app.evsalio.disneybase;

import android.content.ContentValues;
import android.database.Cursor;

import app.evsalio.base.BaseAlertHandler;
import app.evsalio.base.Database;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.BaseAlertDTO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;
import app.evsalio.disneybase.dto.CustomAlertDTO;

import java.util.ArrayList;

/**
 * Keeps one alert entry per attraction with three targets: operating status, wait minutes and
 * fastpass time offset. A value of 0 in any target means that target is not set or has already
 * been met.
 */
public class CustomAlertHandler extends BaseAlertHandler {
    protected void setAlerts() {

        Cursor alertsCursor;
        char statusTarget;

        // retrieve alerts from database & store in HashMap
        alertsCursor = Database.getCursor(Utilities.USER_DB_ID, R.string.alert_query, null);

        if (alertsCursor != null) {

            while (!alertsCursor.isAfterLast()) {

                // first column is attraction id
                // second column is operating status target
                // third column is wait minutes target
                // fourth column is fastpass time target
                alertList.put(alertsCursor.getInt(0),
                        new CustomAlertDTO(alertsCursor.getString(1).charAt(0), alertsCursor.getInt(2), alertsCursor.getInt(3)));

                alertsCursor.moveToNext();
            }

            alertsCursor.close();
        }
    }

    /**
     * The empty DTO returned for an unknown attraction is not stored in alertList. Changes to it
     * are kept only if it is passed to updateAlerts.
     */
    public CustomAlertDTO getAttractionAlerts (int attractionId) {
        // NOTE: a dummy class is returned if no alert found for the specified attraction

        return alertList.containsKey(attractionId) ? (CustomAlertDTO) alertList.get(attractionId) :
                new CustomAlertDTO();
    }

    public int checkAlerts (CommonActivity activity) {

        // cycle through the alerts list looking for anything we can mark off
        // note: have to use a copy of the key set to avoid concurrent access problems
        // if alerts list gets updated in the middle of our iteration

        int alertsCheckedOff = 0;

        // updateAlerts can remove entries from alertList inside this loop. Iterating the live key
        // set would then fail, so a snapshot of the keys is used instead.
        for (int attractionId : new ArrayList<Integer>(alertList.keySet())) {
            boolean markOffAlert = false;
            CustomAlertDTO alertLevels = (CustomAlertDTO) alertList.get(attractionId);

            // check to see if status change has occurred
            if (alertLevels.getOperatingStatus() != 0) {
                if (WaitTimeDAO.openStatusChanged(activity, attractionId, alertLevels.getOperatingStatus())) {
                    alertLevels.setOperatingStatus((char) 0);
                    alertsCheckedOff++;
                    markOffAlert = true;
                }
            }

            // check to see if wait limit has passed
            if (alertLevels.getWaitMax() != 0) {
                if (WaitTimeDAO.waitLimitPassed(activity, attractionId, alertLevels.getWaitMax())) {
                    alertLevels.setWaitMax(0);
                    alertsCheckedOff++;
                    markOffAlert = true;
                }
            }

            // check to see if fastpass time has occurred
            if (alertLevels.getFastpassOffsetTime() != 0) {
                if (FastpassTimeDAO.fastpassTimeReached(activity, attractionId, alertLevels.getFastpassOffsetTime())) {
                    alertLevels.setFastpassOffsetTime(0);
                    alertsCheckedOff++;
                    markOffAlert = true;
                }
            }

            // we've crossed off at least one alert, update relevant table and listeners
            if (markOffAlert) {
                // The row is written once per attraction, after all three checks, rather than once
                // per target met.
                updateAlerts(attractionId, alertLevels);
            }
        }

        return alertsCheckedOff;
    }

    /**
     * When all three targets are 0 the row and the map entry are removed. Otherwise all four
     * columns are rewritten, so any targets still pending are kept.
     */
    public void updateAlerts (int attractionId, BaseAlertDTO updateDto) {
        CustomAlertDTO updateAlert = (CustomAlertDTO) updateDto;

        // if we've completed all alerts for the attraction, just delete it off the table
        if (updateAlert.getOperatingStatus() == 0 && updateAlert.getWaitMax() == 0 &&
                updateAlert.getFastpassOffsetTime() == 0) {

            Database.delete(Utilities.USER_DB_ID, "alerts", "attraction_id = ?",
                    new String[]{String.valueOf(attractionId)});
            alertList.remove(attractionId);
        }

        // otherwise replace master alert table and in-memory alert levels
        else {
            ContentValues alertValues;

            // have at least one alert left, replace entry in table
            alertValues = new ContentValues();

            alertValues.put("attraction_id", attractionId);
            // Status is stored as a one-character string, which setAlerts reads back with
            // charAt(0).
            alertValues.put("status", Character.toString(updateAlert.getOperatingStatus()));
            alertValues.put("wait_mins", updateAlert.getWaitMax());
            alertValues.put("fastpass_time_offset", updateAlert.getFastpassOffsetTime());

            Database.replace(Utilities.USER_DB_ID, "alerts", alertValues);

            alertList.put(attractionId, updateAlert);
        }
    }


}
