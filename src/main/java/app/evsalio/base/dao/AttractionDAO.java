/*
 * Keeps static caches of attractions, their hours for the day and their timed outages, read from
 * the main database and looked up by attraction id. init must run before updateAttractionHours,
 * which resolves each attraction's park through the attraction map. updateAttractions writes
 * downloaded rows and then reloads that map. getAttractionCloseTime combines the hours and the
 * first listed outage into one closing time.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.AttractionClosureDTO;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.AttractionDownloadDTO;
import app.evsalio.base.dto.TimeRangeDTO;

import java.util.ArrayList;
import java.util.List;

public class AttractionDAO {
	private static SparseArray<AttractionDTO> attractionList = new SparseArray<>();
	private static SparseArray<TimeRangeDTO> attractionHours = new SparseArray<>();
	/**
	 * Only attractions with at least one outage get an entry here.
	 */
	private static SparseArray<ArrayList<AttractionClosureDTO>> attractionClosures =
			new SparseArray<>();

	public static void init() {
		loadAttractions();
	}

	private static void loadAttractions() {
		attractionList.clear();

		Cursor query = Database.getCursor(Utilities.MAIN_DB_ID, R.string.attraction_query,
				null);
		if (query != null) {
			while (!query.isAfterLast()) {
				int id = query.getInt(0);
				attractionList.put(id, new AttractionDTO(
						query.getString(1), query.getInt(2), query.getInt(3),
						Utilities.mapIntToBool(query.getInt(4)), query.getInt(5)));
				query.moveToNext();
			}
			query.close();
		}
	}

	/**
	 * One ContentValues serves every row, which works because all six keys are set again on each
	 * pass; the cache is then reloaded from the table rather than patched.
	 */
	public static void updateAttractions(List<AttractionDownloadDTO> attractions) {
		ContentValues contentValues = new ContentValues();
		for (AttractionDownloadDTO attraction : attractions) {
			contentValues.put("attraction_id", attraction.getId());
			contentValues.put("name", attraction.getNm());
			contentValues.put("type_id", attraction.getTp());
			contentValues.put("has_wait", attraction.getWt());
			contentValues.put("location_id", attraction.getLo());
			contentValues.put("park_id", attraction.getPk());
			Database.replace(Utilities.MAIN_DB_ID, "attraction", contentValues);
		}
		loadAttractions();
	}

	public static void updateAttractionHours() {
		// Returns before clearing anything, so the previous hours and closures stay in place
		// whenever ParkDAO.getOpeningTime(1) is negative.
		if (ParkDAO.getOpeningTime(1) < 0) return;

		attractionHours.clear();
		Cursor query = Database.getCursor(Utilities.MAIN_DB_ID,
				R.string.attraction_hours_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				int attraction = query.getInt(0);
				// Starts from the park's hours; a positive column 1 or 2 replaces a bound
				// outright, otherwise column 3 or 4 moves it inward. Park 540 to 1320 with columns
				// 1 and 2 zero, column 3 = 30 and column 4 = 60 gives 570 to 1260.
				TimeRangeDTO parkHours = ParkDAO.getParkHours(
						attractionList.get(attraction).getParkId());
				// If no open time offset, record is the same as park
				if (query.getInt(1) > 0) parkHours.setStartTime(query.getInt(1));
				else if (query.getInt(3) > 0)
					parkHours.setStartTime(parkHours.getStartTime() + query.getInt(3));

				// If no close time offset, record is the same as park
				if (query.getInt(2) > 0) parkHours.setEndTime(query.getInt(2));
				else if (query.getInt(4) > 0)
					parkHours.setEndTime(parkHours.getEndTime() - query.getInt(4));

				attractionHours.put(attraction, parkHours);
				query.moveToNext();
			}
			query.close();
		}

		attractionClosures.clear();
		query = Database.getCursor(Utilities.MAIN_DB_ID,
				R.string.attraction_closures_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				ArrayList<AttractionClosureDTO> attractionClosure = new ArrayList<>();
				int attraction = query.getInt(0);

				// Get the performance times for each list item
				for (int i : PerformanceTimesDAO.getPerformanceVenueTimes(query.getInt(1))) {
					// A positive column 3 turns each venue time into an outage from min(time, park
					// close) minus column 2 up to time plus column 3, with column 4 as its flag:
					// time 900, close 1320, column 2 = 15 and column 3 = 30 give 885 to 930.
					if (query.getInt(3) > 0) {
						attractionClosure.add(new AttractionClosureDTO(new TimeRangeDTO(
								Math.min(i, ParkDAO.getClosingTime(getAttraction(attraction).getParkId())) - query.getInt(2),
								i + query.getInt(3)),
								Utilities.mapIntToBool(query.getInt(4))));
					} else if (attractionHours.indexOfKey(attraction) >= 0) {
						// Otherwise the attraction ends for the day at min(time, park close) minus
						// column 2. Each later venue time overwrites the previous end, and an
						// attraction with no hours from the first query gets a range starting at
						// park opening.
						attractionHours.get(attraction).setEndTime(Math.min(i,
								ParkDAO.getClosingTime(getAttraction(attraction).getParkId())) -
								query.getInt(2));
					} else {
						attractionHours.put(attraction,
								new TimeRangeDTO(
										ParkDAO.getOpeningTime(getAttraction(attraction).getParkId()),
										Math.min(i, ParkDAO.getClosingTime(getAttraction(attraction).getParkId()))
												- query.getInt(2)));
					}
				}

				// A later row for the same attraction replaces the list stored for an earlier row.
				if (attractionClosure.size() > 0) attractionClosures.put(attraction,
						attractionClosure);

				query.moveToNext();
			}

			query.close();
		}
	}

	public static ArrayList<Integer> getAttractionList() {
		return getAttractionList(ParkDAO.getPark());
	}

	/**
	 * Ids come back in ascending order, since SparseArray keeps its keys sorted.
	 */
	public static ArrayList<Integer> getAttractionList(int parkId) {
		ArrayList<Integer> attractions = new ArrayList<>();
		attractions.clear();
		for (int i = 0; i < attractionList.size(); i++) {
			// Park 0 matches every park; type 8 is always excluded
			if ((parkId == 0 || attractionList.valueAt(i).getParkId() == parkId) &&
					attractionList.valueAt(i).getTypeId() != 8) {
				attractions.add(attractionList.keyAt(i));
			}
		}

		return attractions;
	}

	public static AttractionDTO getAttraction(Integer attraction) {
		return attractionList.get(attraction, null);
	}

	/**
	 * Takes the earlier of two times: the attraction's own end (or its park's closing time) and
	 * the start of element 0 of its outage list (or again the park's closing time). An end of 1260
	 * with an outage at 885 gives 885.
	 */
	public static int getAttractionCloseTime(int attraction) {
		int attractionCloseTime = attractionHours.indexOfKey(attraction) >= 0 ?
				attractionHours.get(attraction).getEndTime() :
				ParkDAO.getClosingTime(attractionList.get(attraction).getParkId());
		int nextOutage =
				attractionClosures.indexOfKey(attraction) >= 0 ? attractionClosures.get(attraction)
						.get(0).getOutage().getStartTime() :
						ParkDAO.getClosingTime(attractionList.get(attraction).getParkId());
		return Math.min(attractionCloseTime, nextOutage);
	}
}
