/*
 * Loads location names by id from the main database into a static cache and serves them by id.
 */
package app.evsalio.base.dao;

import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;

public class LocationDAO {
	private static SparseArray<String> locationList = new SparseArray<>();

	public static void init() {
		loadLocations();
	}

	private static void loadLocations() {
		locationList.clear();

		Cursor query = Database.getCursor(Utilities.MAIN_DB_ID, R.string.location_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				int id = query.getInt(0);
				locationList.put(id, query.getString(1));
				query.moveToNext();
			}
			query.close();
		}
	}

	public static String getLocationDetail(int id) {
		// An unknown id returns the fixed name "New Land" rather than null.
		return locationList.get(id, "New Land");
	}
}
