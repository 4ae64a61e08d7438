/*
 * Caches which attractions the user has marked as favorites, read from the user database, and
 * writes each change to both the cache and the favorites table.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseIntArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;

public class FavoritesDAO {
	private static SparseIntArray favoritesList = new SparseIntArray();

	public static void init() {
		loadFavorites();
	}

	private static void loadFavorites() {
		favoritesList.clear();
		Cursor query = Database.getCursor(Utilities.USER_DB_ID, R.string.favorites_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				favoritesList.put(query.getInt(0), query.getInt(1));
				query.moveToNext();
			}
			query.close();
		}
	}

	public static void updateFavorite(int id, int selectionCode) {
		ContentValues contentValues = new ContentValues();

		// Update or insert is chosen from the cache, so the cache has to mirror the table, as init
		// makes it.
		if (favoritesList.indexOfKey(id) >= 0) {
			contentValues.put("selected", selectionCode);
			Database.update(Utilities.USER_DB_ID, "favorites", contentValues,
					"attraction_id = ?", new String[]{String.valueOf(id)});
		} else {
			contentValues.put("attraction_id", id);
			contentValues.put("selected", selectionCode);
			Database.insert(Utilities.USER_DB_ID, "favorites", null, contentValues);
		}

		favoritesList.put(id, selectionCode);
	}

	public static int getFavoriteCode(int id) {
		// Attractions with no row read as the code for false.
		return favoritesList.get(id, Utilities.mapBoolToInt(false));
	}

	public static boolean isFavorite(int id) {
		// Same lookup as getFavoriteCode, converted to a boolean.
		return Utilities.mapIntToBool(favoritesList.get(id, Utilities.mapBoolToInt(false)));
	}
}
