/*
 * Keeps an in-memory map of per-attraction alerts in step with the "alerts" table of the user
 * database. The constructor loads the map through setAlerts. checkAlerts tests each alert against
 * WaitTimeDAO, clears each condition that has fired, and hands changed alerts to updateAlerts.
 * updateAlerts writes the change to both the table and the map, and clearAll empties both.
 */
package app.evsalio.base;

import android.content.ContentValues;
import android.database.Cursor;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.BaseAlertDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseAlertHandler implements Serializable {
    // Alert handler & manager

    public static String ATTRACTION_ID_KEY = "id";

    /**
     * Keyed by attraction id from query column 0; each value holds a status character and a wait
     * limit in minutes, where zero in either means that condition is unset.
     */
    protected Map<Integer, BaseAlertDTO> alertList = new HashMap<Integer, BaseAlertDTO>();

    public BaseAlertHandler() {
        setAlerts();
    }

    // Method to query alerts from database

    protected void setAlerts() {
        // Clearing first makes a reload replace the map rather than merge into it.
        alertList.clear();

        Cursor cursor = Database.getCursor(Utilities.USER_DB_ID, R.string.alert_query, null);
        // getCursor has already moved to the first row, so an empty result is after-last at once
        // and the loop never runs.
        if (cursor == null) {
            return;
        }

        while (!cursor.isAfterLast()) {
            // Only the first character of column 1 is kept; if two rows share an id, the later row
            // wins.
            alertList.put(cursor.getInt(0), new BaseAlertDTO(cursor.getString(1).charAt(0),
                    cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();
    }

    // Methods to query in-memory alert list

    public BaseAlertDTO getAttractionAlerts(int attractionId) {
        if (alertList.containsKey(attractionId)) {
            return (alertList.get(attractionId));
        }

        // An attraction with no alert gets a fresh default DTO, which is not stored in the map.
        return (new BaseAlertDTO());
    }

    public boolean attractionHasAlert(int attractionId) {
        return (alertList.containsKey(attractionId));
    }

    public int getAlertCount() {
        return (alertList.size());
    }

    // Methods to check alert status, update persistent backing store and memory cache

    public int checkAlerts(CommonActivity context) {
        int alertCount = 0;

        // Iterates a copy of the keys because updateAlerts may remove entries, and removing while
        // iterating keySet itself would throw ConcurrentModificationException.
        for (int attractionId : new ArrayList<Integer>(alertList.keySet())) {
            boolean changed = false;
            BaseAlertDTO alertDTO = alertList.get(attractionId);
            if (alertDTO.getOperatingStatus() != 0) {
                if (WaitTimeDAO.openStatusChanged(context, attractionId, alertDTO
                          .getOperatingStatus())) {
                    alertDTO.setOperatingStatus((char)0);
                    // Each fired condition counts once, so an alert whose status and wait limit
                    // both fire adds 2.
                    alertCount++;
                    changed = true;
                }
            }

            if (alertDTO.getWaitMax() != 0) {
                if (WaitTimeDAO.waitLimitPassed(context, attractionId, alertDTO.getWaitMax())) {
                    alertDTO.setWaitMax(0);
                    alertCount++;
                    changed = true;
                }
            }

            if (changed) {
                updateAlerts(attractionId, alertDTO);
            }
        }

        return (alertCount);
    }

    public void updateAlerts(int attractionId, BaseAlertDTO alertDTO) {
        // With both conditions cleared there is nothing left to watch, so the row and map entry
        // go; otherwise the row is written with SQLite replace and the map entry is refreshed.
        if ((alertDTO.getOperatingStatus() == 0) && (alertDTO.getWaitMax() == 0)) {
            String[] sqlArgs = { String.valueOf(attractionId) };
            Database.delete(Utilities.USER_DB_ID, "alerts", "attraction_id = ?", sqlArgs);
            alertList.remove(attractionId);
        }
        else {
            ContentValues values = new ContentValues();
            values.put("attraction_id", attractionId);
            values.put("status", Character.toString(alertDTO.getOperatingStatus()));
            values.put("wait_mins", alertDTO.getWaitMax());

            Database.replace(Utilities.USER_DB_ID, "alerts", values);
            alertList.put(attractionId, alertDTO);
        }
    }

    public void clearAll() {
        alertList.clear();
        // The "1 = 1" clause matches every row.
        Database.delete(Utilities.USER_DB_ID, "alerts", "1 = 1", null);
    }
}
