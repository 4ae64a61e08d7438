/*
 * Maps a menu item id to a new fragment for that screen, covering the wait times, fastpass times,
 * performance, saved fastpasses, messages and settings screens.
 */
package app.evsalio.disneybase;

import androidx.fragment.app.Fragment;

import app.evsalio.base.fragment.MessageFragment;
import app.evsalio.base.fragment.PerformanceFragment;
import app.evsalio.disneybase.fragment.FastpassFragment;
import app.evsalio.disneybase.fragment.MyFastpassesFragment;
import app.evsalio.disneybase.fragment.SettingsFragment;
import app.evsalio.disneybase.fragment.TimesFragment;

public class MenuRouter extends app.evsalio.base.MenuRouter {

    /**
     * Each call builds a new fragment instance rather than reusing one; any id not listed here
     * yields null.
     */
    public Fragment getMenuFragment (int menuId) {
        // map menu ids to their fragments

        if (menuId == R.id.fragment_times) {
            return new TimesFragment();
        } else if (menuId == R.id.fragment_fastpass_times) {
            return new FastpassFragment();
        } else if (menuId == R.id.fragment_performance) {
            return new PerformanceFragment();
        } else if (menuId == R.id.fragment_my_fastpasses) {
            return new MyFastpassesFragment();
        } else if (menuId == R.id.fragment_messages) {
            return new MessageFragment();
        } else if (menuId == R.id.fragment_settings) {
            return new SettingsFragment();
        } else {
            // menu id not recognized
            return null;
        }
    }
}
