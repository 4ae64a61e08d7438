/*
 * Builds the settings screen from the app_settings XML and makes two of its preferences open other
 * screens. The upgrades entry opens a new ProductFragment and the favorites entry opens a new
 * FavoritesFragment, both through MainActivity.launchFragment. Each resume registers the screen's
 * title with the activity.
 */
package app.evsalio.base.fragment;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.evsalio.base.R;
import app.evsalio.base.activity.MainActivity;

public class SettingsFragment extends PreferenceFragmentCompat implements CommonFragment {

	@Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        
		setPreferencesFromResource(R.xml.app_settings, rootKey);
		
		// The preference is found by the key string resource, so the key in app_settings must
		// match it.
		this.findPreference(getString(R.string.pref_upgrades_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				((MainActivity) getActivity()).launchFragment(new ProductFragment(), true);
				
				// Returning true marks the click as handled.
				return true;
				
			}
			
		});
		
		this.findPreference(getString(R.string.pref_favorites_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				((MainActivity) getActivity()).launchFragment(new FavoritesFragment(), true);
				
				return true;
				
			}
			
		});
        
    }
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		((MainActivity) getActivity()).onSectionAttached(getString(R.string.title_settings), this);
		
	}

	@Override
	public void onClockTick() {

		// Do nothing
		
	}

	@Override
	public void onDataChange() {

		// Do nothing

	}

}
