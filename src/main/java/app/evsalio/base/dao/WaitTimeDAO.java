/*
 * Caches per attraction the latest wait readings from the daily database: a current one and two
 * earlier ones, each a time offset with wait units. updateWaitTime and resetWaitTimes both write
 * through syncData, which updates the table row and the cached object together. Notification and
 * alert methods compare new readings with the cache before it is overwritten and add messages
 * through MessageDAO. getWaitTime, isAttractionDown and getDownAttractionCount read only the
 * cache.
 */
package app.evsalio.base.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.BaseTimeUtils.TimeLabel;
import app.evsalio.base.Database;
import app.evsalio.base.MasterControl;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.base.dto.WaitTimeDTO;
import app.evsalio.base.dto.WaitTimeDownloadDTO;

import java.util.List;

import static app.evsalio.base.BaseTimeUtils.getTimeFromMins;
import static app.evsalio.base.BaseTimeUtils.getWaitText;

public class WaitTimeDAO {
	/**
	 * Scratch reference shared by updateWaitTime and getTrendIndicator; it holds whichever entry
	 * was fetched last.
	 */
	private static WaitTimeDTO waitTimeDTO;
	private static SparseArray<WaitTimeDTO> timesList = new SparseArray<>();
	
	public static void init() {
		loadWaitTimes();
	}
	
	private static void loadWaitTimes() {
		timesList.clear();
		
		Cursor cursor = Database.getCursor(Utilities.DAILY_DB_ID, R.string.times_query, null);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				timesList.append(cursor.getInt(0), new WaitTimeDTO(cursor.getInt(1), cursor.getInt(2),
						Database.getIntOrNull(cursor, 3), Database.getIntOrNull(cursor, 4),
						Database.getIntOrNull(cursor, 5), Database.getIntOrNull(cursor, 6)));
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	public static void resetWaitTimes(int parkId, boolean reset) {
		// One template record serves every attraction. It has offset 0 with the scheduled label
		// when reset is true, otherwise offset 1439 with the finished label, and no earlier
		// readings.
		WaitTimeDownloadDTO waitTime = new WaitTimeDownloadDTO(0, reset ? 0 : 1439, 
				(reset ? BaseTimeUtils.TimeLabel.SCHEDULED_TO_OPEN : BaseTimeUtils.TimeLabel.FINISHED_FOR_THE_DAY).getTimeCode(),
				null, null, null, null);
		// Keys are copied first because the loop removes entries for unknown attractions, which
		// would shift SparseArray indexes during iteration.
		int[] ids = new int[timesList.size()];
		for (int i = 0; i < timesList.size(); i++) {
			ids[i] = timesList.keyAt(i);
		}
		for (int currentId : ids) {
			AttractionDTO currentAttraction = AttractionDAO.getAttraction(currentId);
			if (currentAttraction != null) {
				// Attractions marked not operating today keep their label; the park's other
				// attractions are overwritten.
				if (currentAttraction.getParkId() == parkId &&
						timesList.get(currentId).getWaitUnits() != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
					// Only the id changes between attractions, and syncData copies the fields, so
					// the cache entries do not share this record.
					waitTime.setId(currentId);
					syncData(waitTime, timesList.get(currentId));
				}
			} else {
				// Rows for attractions that AttractionDAO no longer knows are removed from both
				// the table and the cache.
				Database.delete(Utilities.DAILY_DB_ID, "wait_times", "attraction_id = " + currentId, null);
				timesList.remove(currentId);
			}
		}
	}

	public static int updateWaitTime(CommonActivity activity, List<WaitTimeDownloadDTO> roTimes) {
		int notificationsSent = 0;
		for (WaitTimeDownloadDTO roTime : roTimes) {
			// Incoming waits are multiplied by 5 in place before any comparison with label codes,
			// e.g. 3 becomes 15. The caller's objects are changed, so passing the same list twice
			// scales again.
			roTime.setW0(roTime.getW0() * 5);
			roTime.setW1(roTime.getW1() != null ? roTime.getW1() * 5 : null);
			roTime.setW2(roTime.getW2() != null ? roTime.getW2() * 5 : null);

			waitTimeDTO = timesList.get(roTime.getId(), null);
			// A notification needs a cached earlier reading and the send_notifications flag; the
			// new reading is stored by syncData either way.
			if (waitTimeDTO != null && activity.getResources().getBoolean(R.bool.send_notifications)) {
				String notificationText = null;
				int notificationTimeOffset = 0;

				// Newly closed: the message uses the time of the current reading.
				if (roTime.getW0() == TimeLabel.TEMPORARILY_CLOSED.getTimeCode() &&
						waitTimeDTO.getWaitUnits() != TimeLabel.TEMPORARILY_CLOSED.getTimeCode()) {
					notificationText = String.format(activity.getResources().getString(R.string.down_at),  getTimeFromMins(roTime.getT0(), false));
					notificationTimeOffset = roTime.getT0();
				}

				if (TimeLabel.isOpen(roTime.getW0()) &&
						waitTimeDTO.getWaitUnits() == TimeLabel.TEMPORARILY_CLOSED.getTimeCode()) {

					// Reopened: the first earlier reading that is closed marks the downtime. For
					// example, a current reading at 630 after a closed one at 600 reports up at
					// 630 after 30 minutes.
					if (roTime.getW1() != null &&
							roTime.getW1() == TimeLabel.TEMPORARILY_CLOSED.getTimeCode()) {
						notificationText = String.format(activity.getResources().getString(R.string.up_at),  getTimeFromMins(roTime.getT0(), false),
								Utilities.getIntervalText(roTime.getT0() - roTime.getT1(), activity.getControl().getSettings().showHoursAndMinutes(), false));
						notificationTimeOffset = roTime.getT0();

					} else if (roTime.getW2() != null && roTime.getW2() == TimeLabel.TEMPORARILY_CLOSED.getTimeCode()) {
						notificationText = String.format(activity.getResources().getString(R.string.up_at),  getTimeFromMins(roTime.getT1(), false),
								Utilities.getIntervalText(roTime.getT1() - roTime.getT2(), activity.getControl().getSettings().showHoursAndMinutes(), false));
						notificationTimeOffset = roTime.getT1();
					} else if (roTime.getW2() != null) {
						notificationText = String.format(activity.getResources().getString(waitTimeDTO.getWaitUnits() == TimeLabel.TEMPORARILY_CLOSED.getTimeCode() ? R.string.up_at : R.string.up_at_indef),  getTimeFromMins(roTime.getT2(), false),
								Utilities.getIntervalText(roTime.getT2() - waitTimeDTO.getTimeOffset(), activity.getControl().getSettings().showHoursAndMinutes(), false));
						notificationTimeOffset = roTime.getT2();
					}
				}

				// Messages are counted and added only for attractions that AttractionDAO can name.
				if (notificationText != null && AttractionDAO.getAttraction(roTime.getId()) != null) {
					notificationsSent++;
					MessageDAO.addMessage(new MessageDTO(activity.getControl().getUnixTimeFromMins(notificationTimeOffset),
							AttractionDAO.getAttraction(roTime.getId()).getName(), notificationText));
				}
			}
			syncData(roTime, waitTimeDTO);
		}
		
		return notificationsSent;
	}
	
	/**
	 * Writes all seven columns with replace and refreshes the cache. An existing cached object is
	 * changed in place, so anything holding it sees the new values; otherwise a new one is
	 * created.
	 */
	private static void syncData(WaitTimeDownloadDTO roTime, WaitTimeDTO cachedWaitTime) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("attraction_id", roTime.getId());
		contentValues.put("time_offset", roTime.getT0());
		contentValues.put("wait_units", roTime.getW0());
		contentValues.put("time_offset1", roTime.getT1());
		contentValues.put("wait_units1", roTime.getW1());
		contentValues.put("time_offset2", roTime.getT2());
		contentValues.put("wait_units2", roTime.getW2());

		if (cachedWaitTime != null) {
			cachedWaitTime.setTimeOffset(roTime.getT0());
			cachedWaitTime.setWaitUnits(roTime.getW0());
			cachedWaitTime.setTimeOffset1(roTime.getT1());
			cachedWaitTime.setWaitUnits1(roTime.getW1());
			cachedWaitTime.setTimeOffset2(roTime.getT2());
			cachedWaitTime.setWaitUnits2(roTime.getW2());
		} else {
			cachedWaitTime = new WaitTimeDTO(roTime.getT0(), roTime.getW0(),
					roTime.getT1(), roTime.getW1(),
					roTime.getT2(), roTime.getW2());
		}
		
		Database.replace(Utilities.DAILY_DB_ID, "wait_times", contentValues);
		
		timesList.put(roTime.getId(), cachedWaitTime);
	}

	public static int getWaitTime(int attractionId) {
		// Attractions without a reading report the scheduled-to-open code.
		return timesList.indexOfKey(attractionId) >= 0 ? timesList.get(attractionId).getWaitUnits() : TimeLabel.SCHEDULED_TO_OPEN.getTimeCode();
	}
	
	public static String getTrendIndicator(int attractionId) {
		String trendIndicator = "";
		
		waitTimeDTO = timesList.get(attractionId, null);

		// An arrow needs the current and previous readings both open and a current reading younger
		// than min(wait, 30) minutes. For example, a wait of 20 read at 600 shows until 619, and a
		// wait of 45 is capped at 30.
		if (waitTimeDTO != null &&
				TimeLabel.isOpen(waitTimeDTO.getWaitUnits()) &&
				waitTimeDTO.getWaitUnits1() != null &&
				TimeLabel.isOpen(waitTimeDTO.getWaitUnits1()) &&
				MasterControl.getCurrentTimeInMins() - waitTimeDTO.getTimeOffset() < Math.min(waitTimeDTO.getWaitUnits(), 30)) {
			if (waitTimeDTO.getWaitUnits() > waitTimeDTO.getWaitUnits1()) {
				trendIndicator = "↑";
			} else {
				// Equal waits also show the down arrow.
				trendIndicator = "↓";
			}
		}
		
		return trendIndicator;
	}
	
	public static boolean openStatusChanged(CommonActivity activity, int attractionId, char status) {
		//don't add a "down" alert if the ride was added and it's down
		if (timesList.indexOfKey(attractionId) >= 0 && TimeLabel.isOpen(timesList.get(attractionId).getWaitUnits()) == (status == 'O')) {
			int timeOffset = timesList.get(attractionId).getTimeOffset();
			
			// For an opening, the time steps back to the earliest of up to three consecutive open
			// readings.
			if (status == 'O' && timesList.get(attractionId).getWaitUnits1() != null && TimeLabel.isOpen(timesList.get(attractionId).getWaitUnits1())) {
				timeOffset = timesList.get(attractionId).getTimeOffset1();
				if (timesList.get(attractionId).getWaitUnits2() != null && TimeLabel.isOpen(timesList.get(attractionId).getWaitUnits2())) {
					timeOffset = timesList.get(attractionId).getTimeOffset2();
				}
			}
			MessageDAO.addMessage(new MessageDTO(activity.getControl().getUnixTimeFromMins(timeOffset),
					AttractionDAO.getAttraction(attractionId).getName(),
					String.format(activity.getResources().getString(R.string.status_changed), 
					activity.getResources().getString(status == 'O' ? R.string.open : R.string.closed),
					getTimeFromMins(timeOffset, false))));
			return true;
		}
		
		return false;
	}
	
	public static boolean waitLimitPassed(CommonActivity activity, int attractionId, int waitLimit) {
		//if down, don't add a message
		if (TimeLabel.isOpen(timesList.get(attractionId).getWaitUnits())) {
			if (timesList.get(attractionId).getWaitUnits() <= waitLimit) {
				MessageDAO.addMessage(new MessageDTO(activity.getControl().getUnixTimeFromMins(timesList.get(attractionId).getTimeOffset()),
						AttractionDAO.getAttraction(attractionId).getName(),
						String.format(activity.getResources().getString(R.string.wait_threshold_reached),
						getWaitText(timesList.get(attractionId).getWaitUnits(), activity.getControl().getSettings().showHoursAndMinutes(), false),
						getTimeFromMins(timesList.get(attractionId).getTimeOffset(), false))));
				return true;
			}
			return false;
		}
		return true;
	}
	
	public static int getDownAttractionCount() {
		int downAttractionCount = 0;
		for (int i = 0; i < timesList.size(); i++) {
			// Counts only the selected park's attractions whose wait equals the temporarily-closed
			// code.
			if (isAttractionDown(timesList.keyAt(i))) {
				AttractionDTO attraction = AttractionDAO.getAttraction(timesList.keyAt(i));
				if (attraction != null && attraction.getParkId() == ParkDAO.getPark()) {
					downAttractionCount++;
				}
			}
		}
		return downAttractionCount;
	}
	
	public static boolean isAttractionDown(int attractionId) {
		return getWaitTime(attractionId) == TimeLabel.TEMPORARILY_CLOSED.getTimeCode();
	}
}
