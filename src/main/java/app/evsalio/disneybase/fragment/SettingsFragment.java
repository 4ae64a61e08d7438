/*
 * Settings screen built from the app_settings preference XML, where two entries open the upgrades
 * product screen and the favorites screen in the main activity. The clock-tick and data-change
 * callbacks do nothing, since no part of this screen needs refreshing.
 */
package app.evsalio.disneybase.fragment;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.fragment.CommonFragment;
import app.evsalio.base.fragment.FavoritesFragment;
import app.evsalio.base.fragment.ProductFragment;
import app.evsalio.disneybase.R;

public class SettingsFragment extends PreferenceFragmentCompat implements CommonFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_settings, rootKey);

        // upgrades preference
        Preference link = findPreference(getString(R.string.pref_upgrades_key));
        // The preference key must exist in the XML, because the result is used without a null
        // check.
        link.setOnPreferenceClickListener(preference -> {
            ((MainActivity) getActivity()).launchFragment(new ProductFragment(), true);

            // Returning true marks the click as handled.
            return true;
        });

        // favorites preference
        link = findPreference(getString(R.string.pref_favorites_key));
        link.setOnPreferenceClickListener(preference -> {
            ((MainActivity) getActivity()).launchFragment(new FavoritesFragment(), true);

            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // update section title and fragment
        ((MainActivity) getActivity()).onSectionAttached(getString(R.string.title_settings), this);
    }

    @Override
    public void onClockTick() {
        // no action
    }

    @Override
    public void onDataChange() {
        // no action
    }
}
