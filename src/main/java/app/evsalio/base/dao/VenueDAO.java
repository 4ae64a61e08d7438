/*
 * Caches venues from the main database, keyed by id, each with name, park, location and
 * coordinates, and reloads the cache after each downloaded batch is written with replace.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.VenueDTO;
import app.evsalio.base.dto.VenueDownloadDTO;

import java.util.List;

public class VenueDAO {
	private static SparseArray<VenueDTO> venueList = new SparseArray<>();
	
	public static void init() {
		loadVenues();
	}
	
	private static void loadVenues() {
		venueList.clear();
		
		Cursor cursor = Database.getCursor(Utilities.MAIN_DB_ID, R.string.venue_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				venueList.put(cursor.getInt(0), new VenueDTO(cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getFloat(4), cursor.getFloat(5)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	public static void updateVenues(List<VenueDownloadDTO> roVenues) {
		// Reused across rows; all six columns are overwritten each time.
		ContentValues contentValues = new ContentValues();
		for (VenueDownloadDTO roVenue : roVenues) {
			contentValues.put("venue_id", roVenue.getId());
			contentValues.put("name", roVenue.getNm());
			contentValues.put("park_id", roVenue.getPk());
			contentValues.put("location_id", roVenue.getLo());
			contentValues.put("latitude", roVenue.getLt());
			contentValues.put("longitude", roVenue.getLn());

			Database.replace(Utilities.MAIN_DB_ID, "venue", contentValues);
		}
		
		loadVenues();
	}
	
	public static VenueDTO getVenue(int venueId) {
		// An unknown id yields a fresh placeholder named "New Venue" with park and location 1 and
		// null coordinates, so callers get no null but must handle missing coordinates.
		return venueList.get(venueId, new VenueDTO("New Venue", 1, 1, null, null));
	}
}
