/*
 * Caches each attraction's encounter code from the user database and writes every change to both
 * the cache and the encounter table; EncounterType maps the codes to display names.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseIntArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;

public class EncounterDAO {
	private static SparseIntArray encounterList = new SparseIntArray();

	public static void init() {
		loadEncounters();
	}

	private static void loadEncounters() {
		encounterList.clear();
		Cursor query = Database.getCursor(Utilities.USER_DB_ID, R.string.encounter_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				encounterList.put(query.getInt(0), query.getInt(1));
				query.moveToNext();
			}
			query.close();
		}
	}

	public static void updateEncounter(int id, int encounterCode) {
		ContentValues contentValues = new ContentValues();

		// The cache decides between update and insert, so it has to mirror the table, which init
		// provides.
		if (encounterList.indexOfKey(id) >= 0) {
			contentValues.put("level", encounterCode);
			Database.update(Utilities.USER_DB_ID, "encounter", contentValues,
					"attraction_id = ?", new String[]{String.valueOf(id)});
		} else {
			contentValues.put("attraction_id", id);
			contentValues.put("level", encounterCode);
			Database.insert(Utilities.USER_DB_ID, "encounter", null, contentValues);
		}

		encounterList.put(id, encounterCode);
	}

	public static int getEncounterCode(int id) {
		// Attractions with no stored row read as SOMETIMES, code 2.
		return encounterList.get(id, EncounterType.SOMETIMES.id);
	}

	public enum EncounterType {
		MULTIPLE("Multiple", 0),
		ALWAYS("Always", 1),
		SOMETIMES("Sometimes", 2),
		NEVER("Never", 3);

		private final String description;
		private final int id;

		EncounterType(String description, int id) {
			this.description = description;
			this.id = id;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Returns null for any id outside 0 to 3.
		 */
		public static String getDescriptionForId(int id) {
			for (EncounterType encounterType : values()) {
				if (id == encounterType.id) return encounterType.getDescription();
			}

			return null;
		}

		/**
		 * A description with no match yields 0, which is also MULTIPLE's id. A null description
		 * throws NullPointerException from equals.
		 */
		public static int getIdForDescription(String description) {
			for (EncounterType encounterType : values()) {
				if (description.equals(encounterType.getDescription())) return encounterType.id;
			}

			return 0;
		}
	}
}
