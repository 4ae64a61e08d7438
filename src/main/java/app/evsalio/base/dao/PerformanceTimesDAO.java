/*
 * Holds today's performance start times from the daily database and joins them with PerformanceDAO
 * to answer two queries: upcoming shows in the selected park, and all start times at one venue. A
 * download replaces the whole table and then reloads the list. Each load ends by calling
 * AttractionDAO.updateAttractionHours.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.evsalio.base.Database;
import app.evsalio.base.MasterControl;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.PerformanceDTO;
import app.evsalio.base.dto.PerformanceTimesDTO;
import app.evsalio.base.dto.PerformanceTimesDownloadDTO;

import java.util.ArrayList;
import java.util.List;

public class PerformanceTimesDAO {
	private static ArrayList<PerformanceTimesDTO> performanceTimes = new ArrayList<>();
	
	public static void init() {
		loadPerformanceTimes();
	}
	
	private static void loadPerformanceTimes() {
		performanceTimes.clear();
		
		Cursor cursor = Database.getCursor(Utilities.DAILY_DB_ID, R.string.performance_times_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				performanceTimes.add(new PerformanceTimesDTO(cursor.getInt(0), cursor.getInt(1)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// Called only once the list is refilled, so it runs once per init and once per download.
		AttractionDAO.updateAttractionHours();
	}

	public static void updatePerformanceTimes(List<PerformanceTimesDownloadDTO> roPerformanceTimes) {
		// The condition "1 = 1" matches every row, so afterwards the table holds only the new
		// batch.
		Database.delete(Utilities.DAILY_DB_ID, "performance_times", "1 = 1", null);
		ContentValues contentValues = new ContentValues();
		for (PerformanceTimesDownloadDTO roPerformanceTime : roPerformanceTimes) {
			contentValues.put("performance_id", roPerformanceTime.getId());
			contentValues.put("start_time_offset", roPerformanceTime.getSt());
			Database.insert(Utilities.DAILY_DB_ID, "performance_times", null, contentValues);
		}
		
		loadPerformanceTimes();
	}
	
	public static ArrayList<PerformanceTimesDTO> getPerformanceTimes() {
		ArrayList<PerformanceTimesDTO> dailyPerformances = new ArrayList<>();
		for (PerformanceTimesDTO performanceTime : performanceTimes) {
			PerformanceDTO performance = PerformanceDAO.getPerformance(performanceTime.getPerformanceId());
			// Times whose performance is unknown are dropped; a show at offset 600 is kept at
			// current time 600 but not at 601.
			if (performance != null &&
					performance.getParkId() == ParkDAO.getPark() &&
					performanceTime.getStartTimeOffset() >= MasterControl.getCurrentTimeInMins()) {
				dailyPerformances.add(performanceTime);
			}
		}
		return dailyPerformances;
	}

	public static ArrayList<Integer> getPerformanceVenueTimes(int venueId) {
		// There is no park or time filter here; times are grouped by performance id in ascending
		// order, and each group keeps load order.
		ArrayList<Integer> performanceTimes = new ArrayList<>();
		for (Integer performanceId : PerformanceDAO.getPerformancesForVenue(venueId)) {
			for (PerformanceTimesDTO performanceTime : PerformanceTimesDAO.performanceTimes) {
				if (performanceTime.getPerformanceId() == performanceId) {
					performanceTimes.add(performanceTime.getStartTimeOffset());
				}
			}
		}
		return performanceTimes;
	}
}
