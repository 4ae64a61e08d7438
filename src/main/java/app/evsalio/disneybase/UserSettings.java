/*
 * Extends the base settings with two fastpass preferences, showing fastpass with waits and
 * applying a grace period. Each is read from its stored boolean using a resource-string key when
 * constructed, and read again when a change for that key arrives. All other keys go to the base
 * class.
 */
package app.evsalio.disneybase;

import android.content.res.Resources;

import app.evsalio.base.Utilities;

public class UserSettings extends app.evsalio.base.UserSettings {
    /**
     * Cached copies of the stored preferences; they change only through the two setters below.
     */
    private boolean showFastpassWithWaits;
    private boolean applyGracePeriod;

    public UserSettings(Resources res) {
        super(res);

        // load fastpass-related user preferences
        setFastpassWithWaits(res.getString(R.string.pref_fastpass_with_waits_key));
        setFastpassGracePeriodState(res.getString(R.string.pref_fastpass_grace_pd_key));
    }

    /**
     * Keys are compared with the resource strings, so a key matching neither fastpass preference
     * falls through to the base class.
     */
    public void processPrefChange (Resources res, String changeKey) {

        // handle fastpass preferences here, otherwise pass on to the base class
        if (changeKey.equals(res.getString(R.string.pref_fastpass_with_waits_key))) {
            setFastpassWithWaits(res.getString(R.string.pref_fastpass_with_waits_key));
        } else if (changeKey.equals(res.getString(R.string.pref_fastpass_grace_pd_key))) {
            setFastpassGracePeriodState(res.getString(R.string.pref_fastpass_grace_pd_key));
        } else {
            super.processPrefChange(res, changeKey);
        }
    }

    private void setFastpassWithWaits (String key) {
        // 'show fastpass' defaults to 'true'
        showFastpassWithWaits = Utilities.recallBoolean(key, true);
    }

    private void setFastpassGracePeriodState (String key) {
        // 'grace period' defaults to 'false'
        applyGracePeriod = Utilities.recallBoolean(key, false);
    }


    /**
     * Returns the cached value, which stays the same until processPrefChange is called with this
     * preference's key.
     */
    public boolean showFastpassWithWaits () {
        return showFastpassWithWaits;
    }

    public boolean applyFastpassGracePeriod() {
        return applyGracePeriod;
    }
}
