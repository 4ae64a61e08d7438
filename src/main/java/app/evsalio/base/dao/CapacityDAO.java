/*
 * Caches per-park capacity records from the daily database and keeps that cache in step with the
 * capacities table. Downloaded records and park resets both go through syncData. It writes the
 * table row with replace, then either updates the cached object in place or caches a new one, so
 * getLevel sees the change at once. Parks with no record read as the neutral level.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.CapacityDTO;
import app.evsalio.base.dto.CapacityDownloadDTO;

import java.util.List;

public class CapacityDAO {
	/**
	 * Scratch holder for updateCapacities; syncData's parameter of the same name shadows it.
	 */
	private static CapacityDTO capacityDTO;
	private static SparseArray<CapacityDTO> capacityList = new SparseArray<>();

	public static void init() {
		loadCapacities();
	}

	private static void loadCapacities() {
		capacityList.clear();
		Cursor query = Database.getCursor(Utilities.DAILY_DB_ID, R.string.capacities_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				capacityList.append(query.getInt(0), new CapacityDTO(query.getInt(1), query.getInt(2),
						query.getInt(3), query.getInt(4), query.getInt(5), query.getInt(6)));
				query.moveToNext();
			}
			query.close();
		}
	}

	public static void resetParkCapacity(int park, boolean isClosed) {
		// A closed park gets its opening time as the only time offset and an open park its closing
		// time, both at the neutral level, with the second and third slots null.
		CapacityDownloadDTO capacity = new CapacityDownloadDTO(park,
				isClosed ? ParkDAO.getOpeningTime(park) : ParkDAO.getClosingTime(park), Utilities.NEUTRAL_LEVEL, null,
				null, null, null);

		syncData(capacity, capacityList.get(park));
	}

	public static void updateCapacities(List<CapacityDownloadDTO> downloadCapacities) {
		for (CapacityDownloadDTO downloadCapacity : downloadCapacities) {
			capacityDTO = capacityList.get(downloadCapacity.getId(), null);
			syncData(downloadCapacity, capacityDTO);
		}
	}

	private static void syncData(CapacityDownloadDTO downloadCapacity, CapacityDTO capacityDTO) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("park_id", downloadCapacity.getId());
		contentValues.put("time_offset", downloadCapacity.getT0());
		contentValues.put("level", downloadCapacity.getL0());
		contentValues.put("time_offset1", downloadCapacity.getT1());
		contentValues.put("level1", downloadCapacity.getL1());
		contentValues.put("time_offset2", downloadCapacity.getT2());
		contentValues.put("level2", downloadCapacity.getL2());

		CapacityDTO newObject;
		if (capacityDTO != null) {
			newObject = capacityDTO;
			capacityDTO.setTimeOffset(downloadCapacity.getT0());
			capacityDTO.setLevel(downloadCapacity.getL0());
			capacityDTO.setTimeOffset1(downloadCapacity.getT1());
			capacityDTO.setLevel1(downloadCapacity.getL1());
			capacityDTO.setTimeOffset2(downloadCapacity.getT2());
			capacityDTO.setLevel2(downloadCapacity.getL2());
		} else {
			newObject = new CapacityDTO(downloadCapacity.getT0(),
					downloadCapacity.getL0(), downloadCapacity.getT1(), downloadCapacity.getL1(), downloadCapacity.getT2(),
					downloadCapacity.getL2());
		}

		Database.replace(Utilities.DAILY_DB_ID, "capacities", contentValues);
		capacityList.put(downloadCapacity.getId(), newObject);
	}

	public static int getLevel(int id) {
		// indexOfKey is checked first, so an unknown park yields the neutral level instead of a
		// lookup on null.
		return capacityList.indexOfKey(id) >= 0 ? capacityList.get(id).getLevel() : Utilities.NEUTRAL_LEVEL;
	}
}
