/*
 * Park-specific wait-times list built on the base TimesFragment. createFixedContent makes one row
 * per attraction that passes the user's filters, with wait text, wait color and a flag for showing
 * a Fastpass return window. createFluidContent refreshes each row's alert flag and, for flagged
 * rows, the current return window and its color, then sorts and refreshes the adapter. Tapping a
 * row opens the alert dialog for that attraction.
 */
package app.evsalio.disneybase.fragment;

import android.os.Bundle;
import android.util.Log;

import app.evsalio.base.BaseAlertHandler;
import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.MasterControl;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.FavoritesDAO;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.UserSettings;
import app.evsalio.disneybase.adapter.TimesAdapter;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;
import app.evsalio.disneybase.dialog.AttractionAlertDialog;

import java.util.Collections;

public class TimesFragment extends app.evsalio.base.fragment.TimesFragment {
    /**
     * Fastpass lead-time thresholds, kept apart from the wait-time levels and used only for the
     * return-window color (styleIndex2).
     */
    private int[] fp_levels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TimesAdapter(activity.getApplicationContext(), rows);
        levels = getResources().getIntArray(activity.getControl().getSettings().useExtendedColors()
                ? R.array.wait_times_levels_ext : R.array.wait_times_levels_std);
        fp_levels = getResources().getIntArray(activity.getControl().getSettings().useExtendedColors()
                ? R.array.get_fastpass_levels_ext : R.array.get_fastpass_levels_std);
    }

    @Override
    protected void processRowItemClick(int position) {
        AttractionAlertDialog ad = new AttractionAlertDialog();
        Bundle bundle = new Bundle();
        // The key comes from BaseAlertHandler, so the alert dialog reads the id under the alert
        // handler's name.
        bundle.putInt(BaseAlertHandler.ATTRACTION_ID_KEY, rows.get(position).getId());
        ad.setArguments(bundle);
        ad.show(getParentFragmentManager(), "attractionAlerts");
    }

    @Override
    protected void createFixedContent() {
        // The cast requires the settings object to be this module's UserSettings.
        final UserSettings s = (UserSettings) activity.getControl().getSettings();
        rows.clear();

        for(Integer id : AttractionDAO.getAttractionList()) {
            AttractionDTO a = AttractionDAO.getAttraction(id);
            int waitTime = WaitTimeDAO.getWaitTime(id);

            // With favorites-only on, non-favorites are dropped before the other filters run.
            if (s.showFavoritesOnly() && !FavoritesDAO.isFavorite(id)) {
                continue;
            }

            // conditionally build list
            if (s.hideInoperativeAttractions()
                    && waitTime == BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
                continue;
            }
            // Attractions without a wait are hidden only when that setting is on.
            if (s.hideNoWaitAttractions()
                    && !a.getHasWait()) {
                continue;
            }

            // id2 is 1 only when the setting is on, the attraction has Fastpass, and both its wait
            // and its Fastpass lead time are operating today; for example, an operating wait with
            // a non-operating lead time gives -1 and no return window.
            rows.add(new ListRow(
                    id,
                    // 1 = show fastpass times alongside the wait time
                    s.showFastpassWithWaits() && FastpassDAO.hasFastpass(id)
                            && waitTime != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()
                            && FastpassTimeDAO.getFastpassLeadTime(id, 0, false) != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()
                            ? 1 : -1,
                    a.getName(),
                    a.getLocationId(),
                    LocationDAO.getLocationDetail(a.getLocationId()),
                    BaseTimeUtils.getWaitText(
                            waitTime,
                            s.showHoursAndMinutes(),
                            false
                    )
                    + (activity.getControl().getFeatureManager().isEnabled(R.string.feature_trend_indicators)
                        ? WaitTimeDAO.getTrendIndicator(id)
                            : ""
                    ),
                    waitTime,
                    -1,
                    null,
                    Utilities.getStyleIndex(waitTime, levels, false),
                    -1
            ));
        }
    }

    /**
     * Alerts and return windows change over time, so these parts are recomputed on each refresh
     * while the wait text stays as it was built.
     */
    @Override
    protected void createFluidContent() {
        for(ListRow row : rows) {
            // The second sort key holds whether the attraction has an alert, so alerts added or
            // removed reorder the list on the next refresh.
            row.setSortableTime2(Utilities.mapBoolToInt(activity.getControl().getAlertHandler().attractionHasAlert(row.getId())));

            // if this is a fastpass-enabled attraction, get estimated return time or time range
            if (row.getId2() > 0) {
                int leadTime = FastpassTimeDAO.getFastpassLeadTime(row.getId(), MasterControl.getCurrentTimeInMins(), false);
                String t1 = FastpassTimeUtils.getFastpassBoundaryTime(row.getId(), leadTime, MasterControl.getCurrentTimeInMins(), false, true, false);
                String t2 = FastpassTimeUtils.getFastpassBoundaryTime(row.getId(), leadTime, MasterControl.getCurrentTimeInMins(), false, false, activity.getControl().getFeatureManager().isEnabled(R.string.feature_trend_indicators));

                // With t1 "A" and t2 "B" the text is " A - B "; an empty t2 leaves " A ".
                row.setReturnTime(" " + t1 + (!t2.isEmpty() ? " - " + t2 : "") + " ");
                row.setStyleIndex2(Utilities.getStyleIndex(leadTime, fp_levels, false));

                // A negative index falls back to 0 and the lead time is logged.
                if(row.getStyleIndex2() < 0) {
                    row.setStyleIndex2(0);
                    Log.d("SVT", "TimesFragment - bad styleIndex2: " +
                            "ID " + row.getId() +
                            " leadtime " + leadTime
                    );

                }
            }
        }

        // Sorting after the refresh lets the comparator use the updated alert flags.
        Collections.sort(rows, comparator);

        adapter.notifyDataSetChanged();
    }
}
