/*
 * Holds events, their hours for the day and the attractions tied to each event, loaded from the
 * main and daily databases into static caches. updateEventHours replaces the daily hours table
 * with a downloaded list and then reloads all three caches. The read methods either filter the
 * hours by park through the event cache or scan them for the earliest start and the latest end.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.Database;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.EventDTO;
import app.evsalio.base.dto.EventHoursDownloadDTO;
import app.evsalio.base.dto.IdWithTimeRangeDTO;

import java.util.ArrayList;
import java.util.List;

public class EventDAO {
	private static SparseArray<EventDTO> eventList = new SparseArray<>();
	/**
	 * A list rather than a map, so one event may have several time ranges.
	 */
	private static ArrayList<IdWithTimeRangeDTO> eventHours = new ArrayList<>();
	private static SparseArray<ArrayList<Integer>> eventAttractions = new SparseArray<>();

	public static void init() {
		loadEvents();
	}

	private static void loadEvents() {
		eventList.clear();

		Cursor query = Database.getCursor(Utilities.MAIN_DB_ID, R.string.event_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				int id = query.getInt(0);
				eventList.put(id, new EventDTO(query.getInt(1), query.getString(2)));
				query.moveToNext();
			}
			query.close();
		}

		eventHours.clear();

		query = Database.getCursor(Utilities.DAILY_DB_ID, R.string.event_hours_query, null);
		if (query != null) {
			while (!query.isAfterLast()) {
				eventHours.add(new IdWithTimeRangeDTO(query.getInt(0), query.getInt(1), query.getInt(2)));
				query.moveToNext();
			}
			query.close();
		}

		eventAttractions.clear();

		query = Database.getCursor(Utilities.MAIN_DB_ID, R.string.event_attractions_query, null);
		if (query != null) {
			// Rows are grouped by consecutive event id, so the query must return them ordered by
			// event. Rows (3,10), (3,11), (5,12) give 3 → [10, 11] and 5 → [12]. The last group is
			// stored after the loop; with no rows, an empty list is stored under key -1.
			int previous = -1;
			ArrayList<Integer> attractions = new ArrayList<>();
			while (!query.isAfterLast()) {
				if (previous != query.getInt(0)) {
					if (previous >= 0) {
						eventAttractions.put(previous, attractions);
						attractions = new ArrayList<>();
					}
					previous = query.getInt(0);
				}

				attractions.add(query.getInt(1));
				query.moveToNext();
			}

			eventAttractions.put(previous, attractions);
			query.close();
		}
	}

	public static void updateEventHours(List<EventHoursDownloadDTO> downloadEvents) {
		// Replace the whole table with the downloaded list
		Database.delete(Utilities.DAILY_DB_ID, "event_hours", "1 = 1", null);

		// One ContentValues serves every row, which works because all three keys are set again on
		// each pass.
		ContentValues contentValues = new ContentValues();
		for (EventHoursDownloadDTO downloadEvent : downloadEvents) {
			contentValues.put("event_id", downloadEvent.getId());
			contentValues.put("start_time_offset", downloadEvent.getSt());
			contentValues.put("end_time_offset", downloadEvent.getEt());
			Database.insert(Utilities.DAILY_DB_ID, "event_hours", null, contentValues);
		}

		loadEvents();
	}

	public static List<IdWithTimeRangeDTO> getParkEvents(int park) {
		// Applies a filter to the entire list
		List<IdWithTimeRangeDTO> parkEvents = new ArrayList<>();
		for (IdWithTimeRangeDTO eventTime : eventHours) {
			// Hours whose event id is not cached are skipped, since their park cannot be known.
			if (eventList.get(eventTime.getId()) != null &&
					eventList.get(eventTime.getId()).getParkId() == park) {
				parkEvents.add(eventTime);
			}
		}

		return parkEvents;
	}

	public static EventDTO getEvent(int event) {
		// An unknown id gets a new placeholder event on each call instead of null.
		return eventList.get(event, new EventDTO(1, "New Event"));
	}

	/**
	 * Get integer representation of earliest event.
	 *
	 * @return Integer representation of earliest event, or 1439 if there are no events.
	 */
	public static int getEarliestTime() {
		int min = 1439;
		for (IdWithTimeRangeDTO eventTime : eventHours) {
			if (eventTime.getStartTime() < min) {
				min = eventTime.getStartTime();
			}
		}

		return min;
	}

	public static int getLatestTime() {
		// Returns 0 when there are no hours.
		int max = 0;
		for (IdWithTimeRangeDTO eventTime : eventHours) {
			if (eventTime.getEndTime() > max) {
				max = eventTime.getEndTime();
			}
		}

		return max;
	}

	public static int getMaxEndTime(int park) {
		// Same scan as getLatestTime, but limited to one park's events; returns 0 when the park
		// has none.
		int latestTime = 0;
		for (IdWithTimeRangeDTO eventTime : getParkEvents(park)) {
			if (eventTime.getEndTime() > latestTime) {
				latestTime = eventTime.getEndTime();
			}
		}

		return latestTime;
	}
}
