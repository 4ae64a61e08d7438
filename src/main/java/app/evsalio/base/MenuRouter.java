package app.evsalio.base;

import androidx.fragment.app.Fragment;

import app.evsalio.base.fragment.PerformanceFragment;
import app.evsalio.base.fragment.SettingsFragment;
import app.evsalio.base.fragment.TimesFragment;

import java.io.Serializable;

/**
 * This class can have its getMenuFragment method overridden to provide any custom hub
 * functionality for the application. The base implementation just handles the general menu IDs
 * used by this library.
 */
public class MenuRouter implements Serializable {
	/**
	 * Retrieves a fragment to display for the passed menu ID.
	 *
	 * @param id The ID of the menu option that was clicked.
	 * @return The fragment to use for this menu item, or null if the menu ID is not recognized.
	 */
	public Fragment getMenuFragment(int id) {
		// An if-chain is used because resource IDs in a library module are not compile-time
		// constants and cannot be switch cases.
		if (id == R.id.fragment_times) {
			return new TimesFragment();
		} else if (id == R.id.fragment_performance) {
			return new PerformanceFragment();
		} else if (id == R.id.fragment_settings) {
			return new SettingsFragment();
		}
		// Subclasses override this to add their own menu IDs.
		return null;
	}
}
