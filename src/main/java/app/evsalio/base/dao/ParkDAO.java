/*
 * Keeps static in-memory caches of the parks, their daily opening hours and a per-park end-of-day
 * flag, plus the selected park id, which is saved in preferences. init loads parks from the main
 * database and hours from the daily one, and must run before any getter because the caches start
 * empty. The getters serve only from these caches. updateParkHours writes downloaded hours to both
 * the daily table and the cache.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.ParkDTO;
import app.evsalio.base.dto.ParkHoursDTO;
import app.evsalio.base.dto.ParkHoursDownloadDTO;
import app.evsalio.base.dto.TimeRangeDTO;

import java.util.ArrayList;
import java.util.List;

public class ParkDAO {
	private static final String PREF_CURRENT_PARK_KEY = "currentParkId";

	/**
	 * Selected park id; it defaults to 1 when no preference is saved and is not checked against
	 * parkList.
	 */
	private static int park;
	private static SparseArray<ParkDTO> parkList = new SparseArray<>();
	private static SparseArray<ParkHoursDTO> parkHours = new SparseArray<>();
	private static SparseBooleanArray parkEodReached = new SparseBooleanArray();
	
	public static void init() {
		loadParks();
	}
	
	private static void loadParks() {
		park = Utilities.recallInt(PREF_CURRENT_PARK_KEY, 1);
		parkList.clear();
		// The flags are rebuilt with the park list, so every loaded park starts as not done.
		parkEodReached.clear();

		Cursor cursor = Database.getCursor(Utilities.MAIN_DB_ID, R.string.park_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				parkList.put(cursor.getInt(0), new ParkDTO(cursor.getString(1), cursor.getString(2)));
				parkEodReached.put(cursor.getInt(0), false);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// Hours come from a separate database, so a listed park may have no hours: getOpeningTime
		// and getClosingTime then return -1, while getParkHours expects hours to exist.
		parkHours.clear();

		cursor = Database.getCursor(Utilities.DAILY_DB_ID, R.string.park_hours_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				parkHours.put(cursor.getInt(0), new ParkHoursDTO(cursor.getInt(1), cursor.getInt(2)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	public static void updateParkHours(List<ParkHoursDownloadDTO> roParkHours) {
		for (ParkHoursDownloadDTO roPark : roParkHours) {
			// A fresh set per park, so a park_id put for an insert never reaches a later update.
			ContentValues contentValues = new ContentValues();
			contentValues.put("start_time_offset", roPark.getSt());
			contentValues.put("end_time_offset", roPark.getEt());
			ParkHoursDTO localRecord = parkHours.get(roPark.getId(), null);
			// A known park's row is updated and its cached object changed in place; an unknown
			// park is inserted with its id and gets a new cache entry.
			if (localRecord != null) {
				Database.update(Utilities.DAILY_DB_ID, "park_hours", contentValues, "park_id = ?", new String[]{String.valueOf(roPark.getId())});
				localRecord.setStartTimeOffset(roPark.getSt());
				localRecord.setEndTimeOffset(roPark.getEt());
				parkHours.put(roPark.getId(), localRecord);
			} else {
				contentValues.put("park_id", roPark.getId());
				Database.insert(Utilities.DAILY_DB_ID, "park_hours", null, contentValues);
				parkHours.put(roPark.getId(), new ParkHoursDTO(roPark.getSt(), roPark.getEt()));
			}
		}
	}

	public static int getPark() {
		return park;
	}

	public static ArrayList<Integer> getParkList() {
		ArrayList<Integer> returnList = new ArrayList<>();
		for (int i = 0; i < parkList.size(); i++) {
			returnList.add(parkList.keyAt(i));
		}
		return returnList;
	}

	public static void switchPark(int newPark) {
		park = newPark;
		
		Utilities.saveInt(PREF_CURRENT_PARK_KEY, park);
	}
	
	public static String getParkLabel(int parkId) {
		// parkId must be a loaded park, since a missing key yields null here.
		return parkList.get(parkId).getAbbr();
	}
	
	public static String getParkLabel() {
		return getParkLabel(park);
	}
	
	public static String getParkName(int parkId) {
		return parkList.get(parkId).getName();
	}
	
	public static String getParkName() {
		return getParkName(park);
	}
	
	public static TimeRangeDTO getParkHours(int parkId) {
		// Needs hours for parkId; the offsets are copied into a new range rather than handing out
		// the cached object.
		return new TimeRangeDTO(parkHours.get(parkId).getStartTimeOffset(), parkHours.get(parkId).getEndTimeOffset());
	}
	
	public static int getOpeningTime(int parkId) {
		return parkHours.indexOfKey(parkId) >= 0 ? parkHours.get(parkId).getStartTimeOffset() : -1;
	}
	
	public static int getOpeningTime() {
		return getOpeningTime(park);
	}
	
	public static int getClosingTime(int parkId) {
		return parkHours.indexOfKey(parkId) >= 0 ? parkHours.get(parkId).getEndTimeOffset() : -1;
	}
	
	public static int getClosingTime() {
		return getClosingTime(park);
	}
	
	public static int getEarliestTime() {
		// Takes the minimum start over all parks with hours, e.g. starts 540 and 480 give 480;
		// with no hours loaded the starting value 1439 comes back unchanged.
		int returnTime = 1439;
		for (int i = 0; i < parkHours.size(); i++) {
			returnTime = Math.min(parkHours.valueAt(i).getStartTimeOffset(), returnTime);
		}
		return returnTime;
	}
	
	public static int getLatestTime() {
		// Maximum end over all parks with hours; 0 when none are loaded.
		int returnTime = 0;
		for (int i = 0; i < parkHours.size(); i++) {
			returnTime = Math.max(parkHours.valueAt(i).getEndTimeOffset(), returnTime);
		}
		return returnTime;
	}
	
	public static boolean isDone(int parkId) {
		// A park never set, or not loaded, reads as false, the SparseBooleanArray default.
		return parkEodReached.get(parkId);
	}
	
	public static void setDone(int parkId, boolean done) {
		parkEodReached.put(parkId, done);
	}
}
