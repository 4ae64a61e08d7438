package app.evsalio.base;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.activity.SplashActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.CapacityDAO;
import app.evsalio.base.dao.EventDAO;
import app.evsalio.base.dao.FavoritesDAO;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dao.PerformanceDAO;
import app.evsalio.base.dao.PerformanceTimesDAO;
import app.evsalio.base.dao.VenueDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.BaseDownloadDTO;

import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.Serializable;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Primary hub class. This handles overall activity logic and timing, and delegates functionality
 * to specialized receiver classes as needed.
 *
 * To customize behavior, override {@link #customInit} to create additional support classes. See
 * also {@link BaseAlertHandler} and {@link MenuRouter}.
 */
@SuppressWarnings("WeakerAccess")
public class MasterControl implements Serializable {
	protected UserSettings settings;
	protected BaseAlertHandler alertHandler;
	protected MenuRouter menuRouter;
	protected FeatureManager featureManager;

	/**
	 * Kept static so it goes back to 0 when the process is recreated; validate() takes 0 to mean
	 * the time was never set and runs init() again.
	 */
	private static int currentTimeInMins;
	private long currentDateCode;
	private String timeZone;
	protected long lastUpdateTime;
	protected int alertCount = 0;

	/**
	 * Creates a new {@link MasterControl} for the given activity.
	 *
	 * @param activity The activity to tie this instance to.
	 */
	public MasterControl(CommonActivity activity) {
		init(activity);
	}

	/**
	 * Initializes the control and any related support classes needed during app execution. The
	 * {@link #customInit} method is called as well to leave room for subclass-specific behavior.
	 *
	 * @param activity The activity to tie this instance to.
	 */
	private void init(CommonActivity activity) {
		// The ThreeTen time-zone data must be loaded before any ZoneId or LocalDateTime call
		// below.
		AndroidThreeTen.init(activity.getApplicationContext());

		timeZone = activity.getString(R.string.timeZone);
		featureManager = new FeatureManager(activity);
		// Utilities must be initialised before customInit(), because UserSettings reads its stored
		// values through Utilities.
		Utilities.init(activity.getApplicationContext());
		Database.init(activity.getResources());
		ParkDAO.init();
		EventDAO.init();
		CapacityDAO.init();
		LocationDAO.init();
		AttractionDAO.init();
		VenueDAO.init();
		PerformanceDAO.init();
		PerformanceTimesDAO.init();
		WaitTimeDAO.init();
		FavoritesDAO.init();
		MessageDAO.init();
		customInit(activity);
		// Both values are stored; 0 means nothing was saved yet.
		currentDateCode = Utilities.recallLong(activity.getString(R.string.key_current_date_code), 0);
		lastUpdateTime = Utilities.recallLong(activity.getString(R.string.key_last_update_time), 0);
		// With no saved update time, the first column of the database info query is used as the
		// starting asOf value. It is in seconds.
		if (lastUpdateTime == 0) {
			Cursor cursor = Database.getCursor(Utilities.MAIN_DB_ID, R.string.db_info_query, null);
			lastUpdateTime = cursor.getInt(0);
			cursor.close();
		}
	}

	/**
	 * Allows child classes to define their own custom init code. The base class implementation
	 * defines some general support classes for processing alerts and menu elements, as well as the
	 * user settings.
	 * <p>
	 * Please note that any DAO or {@link UserSettings} related method calls should be added AFTER
	 * calling super.
	 *
	 * @param activity The activity that this control is tied to.
	 */
	protected void customInit(CommonActivity activity) {
		settings = new UserSettings(activity.getResources());
		alertHandler = new BaseAlertHandler();
		menuRouter = new MenuRouter();
	}

	/**
	 * Ensures that the app data is properly loaded into memory; this helps handle situations where the
	 * system has needed to recreate the activity after being unloaded from memory for some reason.
	 * @param activity The initial activity for this instance.
	 */
	public void validate(CommonActivity activity) {
		if (currentTimeInMins == 0) {
			init(activity);
		}
	}

	/**
	 * Retrieve a menu fragment for the given menu ID value
	 *
	 * @param menuId The menu ID for the requested fragment.
	 * @return Returns a new instance of a menu fragment that matches the passed menu ID, or null if the
	 * menu ID is not recognized.
	 */
	public Fragment findFragment(int menuId) {
		return menuRouter.getMenuFragment(menuId);
	}

	/**
	 * Returns the current time, in minutes after midnight.
	 *
	 * @return The number of minutes that have passed today since 12:00am.
	 */
	public static int getCurrentTimeInMins() {
		return currentTimeInMins;
	}

	/**
	 * Returns the amount of time that has passed since midnight on the first day.
	 *
	 * @return A {@link Duration} representing the total amount of time that has elapsed since
	 * {@link Utilities#DAY_ZERO}.
	 */
	private Duration getElapsedTime() {
		// Measured in the park's configured zone, not the device's zone.
		return Duration.between(Utilities.DAY_ZERO, LocalDateTime.now(ZoneId.of(timeZone)));
	}

	/**
	 * Returns the currently operating date.
	 *
	 * @return The current park operating date, formatted in text.
	 */
	public String getOperatingDate() {
		// currentDateCode counts days from DAY_ZERO, so a code of 3 formats as DAY_ZERO plus three
		// days.
		return Utilities.DAY_ZERO.plusDays(currentDateCode).format(DateTimeFormatter.ofPattern("EEEE MMMM d"));
	}

	/**
	 * Converts a minute offset in the current day to an equivalent Unix time value.
	 *
	 * @param timeInMins The number of minutes past the start of the current day to calculate an
	 *                   offset for.
	 * @return The timestamp in Unix time, in milliseconds, that corresponds to the indicated park time.
	 */
	public long getUnixTimeFromMins(int timeInMins) {
		// Built from the stored operating date, not today's elapsed days. For example, 90 gives
		// 1:30 am on that date in the park zone; seconds times 1000 gives milliseconds.
		return Utilities.DAY_ZERO.atZone(ZoneId.of(timeZone)).plusDays(currentDateCode).plusMinutes(timeInMins).toEpochSecond() * Utilities.MILLIS_PER_SECOND;
	}

	/**
	 * Converts a Unix time value to a human-readable clock time.
	 *
	 * @param unixTimeInSeconds The timestamp to convert, in seconds.
	 * @return A string in 12-hour format (h:mm) representing the park time.
	 */
	public String getClockFromUnixTime(long unixTimeInSeconds) {
		return Instant.ofEpochSecond(unixTimeInSeconds).atZone(ZoneId.of(timeZone)).format(DateTimeFormatter.ofPattern("h:mm"));
	}

	/**
	 * Returns the time of the last update as a string.
	 *
	 * @return A string containing the time of the last successful status update, in 12-hour format
	 * (h:mm).
	 */
	public String getLastUpdateTime() {
		return getClockFromUnixTime(lastUpdateTime);
	}

	/**
	 * Updates the time handled by the system, resets park values when a day or park closing has
	 * passed, and requests new data when needed.
	 *
	 * @param activity The latest {@link CommonActivity}.
	 */
	public synchronized void updateCurrentTime(CommonActivity activity) {
		CommonActivity.UpdateAction updateAction = CommonActivity.UpdateAction.NONE;
		Duration elapsedTime = getElapsedTime();
		// Minutes into the current day. For example, 2 days 13:05 elapsed gives 3665 - 2 * 1440 =
		// 785.
		currentTimeInMins = (int) (elapsedTime.toMinutes() - (elapsedTime.toDays() * BaseTimeUtils.MINS_PER_DAY));

		// currentDateCode only advances in processDownload, so this branch runs on every tick
		// after midnight until a download succeeds.
		if (elapsedTime.toDays() != currentDateCode) {
			clearDailyInfo(activity);
			for (int parkId : ParkDAO.getParkList()) {
				resetValues(parkId, true);
				// Stays NONE if the park list is empty; a PENDING request below overrides it.
				updateAction = CommonActivity.UpdateAction.IMMEDIATE;
			}
			if (activity.isNetworkUp()) {
				getUpdates(activity, CommonActivity.Dataset.DAILY);
				updateAction = CommonActivity.UpdateAction.PENDING;
			}
		} else if (ParkDAO.getLatestTime() > 0) {
			for (int parkId : ParkDAO.getParkList()) {
				// A park counts as closed only after the later of its closing time and its last
				// event end.
				if (!ParkDAO.isDone(parkId) && (currentTimeInMins > Math.max(ParkDAO.getClosingTime(parkId), EventDAO.getMaxEndTime(parkId)))) {
					resetValues(parkId, false);
					updateAction = CommonActivity.UpdateAction.IMMEDIATE;
				}
			}
			// Seconds until the next update is due, 180 s after the last one. If the last update
			// was at 1000 and now is 1150, the gap is 30 and the fetch is delayed 30 s. If now is
			// 1200, the gap is -20 and the fetch runs at once.
			long updateGap = (lastUpdateTime + Utilities.UPDATE_INTERVAL) - (System.currentTimeMillis() / Utilities.MILLIS_PER_SECOND);
			if (updateGap < Utilities.SECONDS_PER_MINUTE &&
					(currentTimeInMins >= Math.min(ParkDAO.getEarliestTime(), EventDAO.getEarliestTime())) &&
					(currentTimeInMins <= Math.max(ParkDAO.getLatestTime(), EventDAO.getLatestTime())) &&
					activity.isNetworkUp()) {
				// new Handler() binds to the calling thread's Looper. The splash screen fetches at
				// once instead of waiting.
				if (updateGap > 0 && !(activity instanceof SplashActivity)) {
					new Handler().postDelayed(() -> getUpdates(activity, CommonActivity.Dataset.PERIODIC), updateGap * Utilities.MILLIS_PER_SECOND);
				} else {
					getUpdates(activity, CommonActivity.Dataset.PERIODIC);
				}
				updateAction = CommonActivity.UpdateAction.PENDING;
			}
		}

		// Runs on every tick, so alerts counted earlier are flushed even when nothing is fetched.
		processAlerts(activity);
		activity.signalUpdate(updateAction);
	}

	/**
	 * Default background service call handler. Retrieves updates from the server via a REST call.
	 *
	 * @param activity    The activity that this method is called from.
	 * @param requestType The dataset type being requested.
	 */
	protected void getUpdates(CommonActivity activity, CommonActivity.Dataset requestType) {
		switch (requestType) {
			case DAILY:
				// Both requests send lastUpdateTime (seconds) as asOf, so only changes newer than
				// the last payload are asked for. Other dataset values send nothing.
				activity.getRetrofit().create(RestCalls.class).schedules(lastUpdateTime).enqueue(new RetrieveResults(activity));
				break;
			case PERIODIC:
				activity.getRetrofit().create(RestCalls.class).waitTimes(lastUpdateTime).enqueue(new RetrieveResults(activity));
				break;
		}
	}

	/**
	 * Encompasses all daily cleanup activities.
	 *
	 * @param activity The current {@link CommonActivity}.
	 */
	private void clearDailyInfo(CommonActivity activity) {
		alertHandler.clearAll();
		activity.clearNotifications();
		// The argument is in milliseconds: 180 seconds past the last update.
		MessageDAO.clearMessages((lastUpdateTime + Utilities.UPDATE_INTERVAL) * Utilities.MILLIS_PER_SECOND);
	}

	/**
	 * Initializes park variables on as-needed basis.
	 *
	 * @param parkId The ID of the park to operate on.
	 * @param newDay Determines how to reset park values - 'false' for setting a park's done status,
	 *               'true' to clear done status.
	 */
	protected void resetValues(int parkId, boolean newDay) {
		// A new day clears the done flag; a closing (newDay false) sets it.
		ParkDAO.setDone(parkId, !newDay);
		CapacityDAO.resetParkCapacity(parkId, newDay);
		WaitTimeDAO.resetWaitTimes(parkId, newDay);
	}

	/**
	 * Dispatches a response from the park server to the appropriate helper classes. If this method
	 * is overridden, please call {@link #processAlerts(CommonActivity)} and
	 * {@link CommonActivity#signalUpdate(CommonActivity.UpdateAction)} within the method.
	 *
	 * @param activity The {@link CommonActivity} to operate within.
	 * @param download The downloaded payload to process.
	 */
	public void processDownload(CommonActivity activity, BaseDownloadDTO download) {

		// Null sections are skipped, so a partial payload leaves the other data as it was.
		if (download.getAttractions() != null) {
			AttractionDAO.updateAttractions(download.getAttractions());
		}
		if (download.getVenues() != null) {
			VenueDAO.updateVenues(download.getVenues());
		}
		if (download.getPerformances() != null) {
			PerformanceDAO.updatePerformances(download.getPerformances());
		}
		if (download.getEventHours() != null) {
			EventDAO.updateEventHours(download.getEventHours());
		}
		if (download.getParkHours() != null) {
			ParkDAO.updateParkHours(download.getParkHours());
		}
		if (download.getPerformanceTimes() != null) {
			PerformanceTimesDAO.updatePerformanceTimes(download.getPerformanceTimes());
		}
		if (download.getCapacities() != null) {
			CapacityDAO.updateCapacities(download.getCapacities());
		}
		if (download.getWaitTimes() != null) {
			// The count is held until processAlerts() sends one summary notice.
			alertCount += WaitTimeDAO.updateWaitTime(activity, download.getWaitTimes());
		}

		// The server's asOf becomes the next request filter. It is saved so a restart resumes from
		// it.
		lastUpdateTime = download.getAsOf();

		Utilities.saveLong(activity.getString(R.string.key_last_update_time), lastUpdateTime);

		Duration elapsedTime = getElapsedTime();

		// The operating day only advances after fresh data arrives, so day-based values never
		// point to a day with no schedule.
		if (elapsedTime.toDays() != currentDateCode) {
			currentDateCode = elapsedTime.toDays();
			Utilities.saveLong(activity.getString(R.string.key_current_date_code), currentDateCode);
		}

		processAlerts(activity);
		activity.signalUpdate(CommonActivity.UpdateAction.IMMEDIATE);
	}

	/**
	 * Sends attraction alert notices to the user, if there are any pending messages.
	 *
	 * @param activity A reference to the current {@link CommonActivity}.
	 */
	private synchronized void processAlerts(CommonActivity activity) {
		alertCount += alertHandler.checkAlerts(activity);

		if (alertCount > 0) {
			String notificationText = activity.getResources().getText(R.string.attraction_alerts).toString();
			// ID -1 marks this summary; NotificationHandler skips the app's own ID -1 notices so
			// the summary is not saved as a message.
			activity.sendAlert(-1, notificationText, activity.getResources().getQuantityString(R.plurals.new_messages, alertCount, alertCount));
			// Reset only after sending, so counts from both sources add up until one notice goes
			// out.
			alertCount = 0;
		}
	}
	/* ************** Miscellaneous Getters and Setters *************** */
	public UserSettings getSettings() {
		return settings;
	}

	public BaseAlertHandler getAlertHandler() {
		return alertHandler;
	}

	public BaseFeatureManager getFeatureManager() {
		return featureManager;
	}
}
