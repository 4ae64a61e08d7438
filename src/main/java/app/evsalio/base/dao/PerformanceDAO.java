/*
 * Caches performances from the main database, keyed by id, with name, park and venue. The cache is
 * rebuilt after each downloaded batch is written. Lookup by id returns null for unknown ids, and
 * getPerformancesForVenue scans the whole cache.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.PerformanceDTO;
import app.evsalio.base.dto.PerformanceDownloadDTO;

import java.util.ArrayList;
import java.util.List;

public class PerformanceDAO {
	private static SparseArray<PerformanceDTO> performanceList = new SparseArray<>();
	
	public static void init() {
		loadPerformances();
	}
	
	private static void loadPerformances() {
		performanceList.clear();
		
		Cursor cursor = Database.getCursor(Utilities.MAIN_DB_ID, R.string.performance_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				performanceList.put(cursor.getInt(0), new PerformanceDTO(cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	public static void updatePerformances(List<PerformanceDownloadDTO> roPerformances) {
		// One ContentValues is reused, and every iteration overwrites all four columns, so no
		// value carries over between rows.
		ContentValues contentValues = new ContentValues();
		for (PerformanceDownloadDTO roPerformance : roPerformances) {
			contentValues.put("performance_id", roPerformance.getId());
			contentValues.put("name", roPerformance.getNm());
			contentValues.put("park_id", roPerformance.getPk());
			contentValues.put("venue_id", roPerformance.getVn());

			Database.replace(Utilities.MAIN_DB_ID, "performance", contentValues);
		}
		
		// Reloading after all replaces keeps the cache equal to the table, including rows not in
		// this batch.
		loadPerformances();
	}
	
	public static PerformanceDTO getPerformance(int performanceId) {
		return performanceList.get(performanceId, null);
	}
	
	public static ArrayList<Integer> getPerformancesForVenue(int venueId) {
		// This local list shadows the static field, hence the class-qualified references below;
		// ids are added in ascending key order.
		ArrayList<Integer> performanceList = new ArrayList<>();
		for (int i = 0; i < PerformanceDAO.performanceList.size(); i++) {
			if (PerformanceDAO.performanceList.valueAt(i).getVenueId() == venueId) {
				performanceList.add(PerformanceDAO.performanceList.keyAt(i));
			}
		}
		return performanceList;
	}
}
