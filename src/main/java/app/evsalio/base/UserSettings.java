package app.evsalio.base;

import android.content.res.Resources;

import java.io.Serializable;

/**
 * This class stores the basic set of preferences for the application, including display settings
 * and the favorites filter.
 */
@SuppressWarnings("WeakerAccess")
public class UserSettings implements Serializable {
	/**
	 * A fixed key, unlike the display preferences, whose keys come from resources and are shared
	 * with the settings page.
	 */
	private static final String PREF_FAVORITES_ONLY_KEY = "savedFavoritesOnly";

	private boolean hideInoperativeAttractions;
	private boolean hideNoWaitAttractions;
	private boolean showHoursAndMinutes;
	private boolean useExtendedColors;
	private boolean displayFavoritesOnly;

	/**
	 * Each flag is read once from storage here and defaults to false. Utilities must already be
	 * initialised.
	 */
	public UserSettings(Resources res) {
		loadHideInoperativeAttractions(res.getString(R.string.pref_hide_inoperative_key));
		loadHideNoWaitAttractions(res.getString(R.string.pref_hide_nowait_key));
		loadShowHoursAndMinutes(res.getString(R.string.pref_show_hours_mins_key));
		loadUseExtendedColors(res.getString(R.string.pref_use_extended_colors_key));
		displayFavoritesOnly = Utilities.recallBoolean(PREF_FAVORITES_ONLY_KEY, false);
	}

	/**
	 * Revises the local settings trackers if a settings has been changed.
	 *
	 * @param res The resources for the current app, which are necessary to process stored preference
	 *            values.
	 * @param pref The preference key that was changed on the settings page.
	 */
	public void processPrefChange(Resources res, String pref) {
		// Keys are matched against the resource strings; unknown keys are ignored. The favorites
		// filter is not handled here because it changes only through toggleShowFavoritesOnly().
		if (pref.equals(res.getString(R.string.pref_show_hours_mins_key))) {
			loadShowHoursAndMinutes(res.getString(R.string.pref_show_hours_mins_key));
		} else if (pref.equals(res.getString(R.string.pref_hide_inoperative_key))) {
			loadHideInoperativeAttractions(res.getString(R.string.pref_hide_inoperative_key));
		} else if (pref.equals(res.getString(R.string.pref_hide_nowait_key))) {
			loadHideNoWaitAttractions(res.getString(R.string.pref_hide_nowait_key));
		} else if (pref.equals(res.getString(R.string.pref_use_extended_colors_key))) {
			loadUseExtendedColors(res.getString(R.string.pref_use_extended_colors_key));
		}
	}

	/**
	 * Loads whether attractions that are not currently operating should be hidden.
	 *
	 * @param key The key corresponding to the stored value for this preference.
	 */
	private void loadHideInoperativeAttractions(String key) {
		// Reads false when no value is stored.
		hideInoperativeAttractions = Utilities.recallBoolean(key, false);
	}

	/**
	 * Loads whether attractions without a wait should be hidden.
	 *
	 * @param key The key corresponding to the stored value for this preference.
	 */
	private void loadHideNoWaitAttractions(String key) {
		hideNoWaitAttractions = Utilities.recallBoolean(key, false);
	}

	/**
	 * Loads whether values measured as minutes should be shown in hours and minutes format vs. just
	 * displaying minutes.
	 *
	 * @param key The key corresponding to the stored value for this preference.
	 */
	private void loadShowHoursAndMinutes(String key) {
		showHoursAndMinutes = Utilities.recallBoolean(key, false);
	}

	/**
	 * Loads whether the extended color scheme should be used for designating different wait times.
	 *
	 * @param key The key corresponding to the stored value for this preference.
	 */
	private void loadUseExtendedColors(String key) {
		useExtendedColors = Utilities.recallBoolean(key, false);
	}

	/**
	 * Indicates whether inoperative attractions should be omitted from the attraction list display.
	 *
	 * @return Returns 'true' if inoperative attractions should be hidden, 'false' otherwise.
	 */
	public boolean hideInoperativeAttractions() {
		return hideInoperativeAttractions;
	}

	/**
	 * Indicates whether no-wait attractions should be omitted from the attraction list display.
	 *
	 * @return Returns 'true' if no-wait attractions should be hidden, 'false' otherwise.
	 */
	public boolean hideNoWaitAttractions() {
		return hideNoWaitAttractions;
	}

	/**
	 * Indicates whether a full hours-and-minutes display should be used to convert minute values.
	 *
	 * @return Returns 'true' if an hours/mins format should be used, 'false' otherwise.
	 */
	public boolean showHoursAndMinutes() {
		return showHoursAndMinutes;
	}

	/**
	 * Indicates whether the extended color scheme should be used for designating different wait
	 * times.
	 *
	 * @return Returns 'true' if the extended color scheme should be used, 'false' otherwise.
	 */
	public boolean useExtendedColors() {
		return useExtendedColors;
	}

	/**
	 * Flips the value for showing favorites only in the attraction display.
	 */
	public void toggleShowFavoritesOnly() {
		// The assignment flips the field and passes the new value to be saved in one step.
		Utilities.saveBoolean(PREF_FAVORITES_ONLY_KEY, displayFavoritesOnly = !displayFavoritesOnly);
	}

	/**
	 * Returns the currently displayed favorites setting for the app interface.
	 *
	 * @return Returns 'true' if the app should filter non-favorited attractions from being displayed,
	 * 'false' otherwise.
	 */
	public boolean showFavoritesOnly() {
		return displayFavoritesOnly;
	}
}
