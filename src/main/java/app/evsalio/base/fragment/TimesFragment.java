/*
 * Shows every attraction's wait time as a list row, and tapping a row opens the alert dialog for
 * that attraction. The fixed pass rebuilds the rows from the attraction list, drops those hidden
 * by user settings, formats the wait text and style, and sorts the rows. The fluid pass stores
 * each row's alert flag and tells the adapter to redraw.
 */
package app.evsalio.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.evsalio.base.BaseAlertHandler;
import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.R;
import app.evsalio.base.UserSettings;
import app.evsalio.base.Utilities;
import app.evsalio.base.adapter.TimesAdapter;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.FavoritesDAO;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dialog.AttractionAlertDialog;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.ListRow;

import java.util.Collections;

/**
 * Render a ListView of all Attractions with wait times; tapping a row opens the Attraction Alert dialog
 */
public class TimesFragment extends StandardListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over the shared rows list before onCreateView binds it. The color
        // thresholds depend on the extended-colors setting and are read once per creation.
        adapter = new TimesAdapter(activity.getApplicationContext(), rows);
        levels = getResources().getIntArray(activity.getControl().getSettings().useExtendedColors() ? R.array.wait_times_levels_ext : R.array.wait_times_levels_std);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.onSectionAttached(getString(R.string.title_wait_times), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The click position indexes rows directly, so rows must stay in the order the adapter
        // displays.
        list.setOnItemClickListener((parent, view, position, id) -> processRowItemClick(position)); // create click handler for all list rows
        return rootView;
    }

    // Bring up Attraction Alert dialog
    protected void processRowItemClick(int pos) {
        AttractionAlertDialog dialog = new AttractionAlertDialog();
        Bundle args = new Bundle();
        // Rows hold attraction ids, so the dialog receives the id of the tapped attraction.
        args.putInt(BaseAlertHandler.ATTRACTION_ID_KEY, rows.get(pos).getId());
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "attractionAlerts");
    }

    @Override
    protected void createFixedContent() {

        UserSettings settings = activity.getControl().getSettings();
        AttractionDTO attraction;
        int waitTime;
        rows.clear();

        for (int attractionId : AttractionDAO.getAttractionList()) {
            attraction = AttractionDAO.getAttraction(attractionId);
            waitTime = WaitTimeDAO.getWaitTime(attractionId);

            // Filter out attractions as configured by the user
            if ((settings.showFavoritesOnly() && !FavoritesDAO.isFavorite(attractionId)) ||
                (settings.hideInoperativeAttractions() && waitTime == BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) ||
                (settings.hideNoWaitAttractions() && !attraction.getHasWait())) {
                continue;
            }

            rows.add(new ListRow(
                    attractionId,
                    -1,
                    attraction.getName(),
                    attraction.getLocationId(),
                    LocationDAO.getLocationDetail(attraction.getLocationId()),
                    BaseTimeUtils.getWaitText(waitTime, settings.showHoursAndMinutes(), false) + (
                            activity.getControl().getFeatureManager().isEnabled(R.string.feature_trend_indicators) ?
                                WaitTimeDAO.getTrendIndicator(attractionId) : "" ),
                    waitTime,
                    -1,
                    null,
                    Utilities.getStyleIndex(waitTime, levels, false),
                    -1));
        }
        // The order follows the sort selection held statically in RowSorter.
        Collections.sort(rows, comparator);
    }

    @Override
    protected void createFluidContent() {
        for (ListRow row: rows) {
            // The alert flag, mapped to an int, goes into sortableTime2 on every resume and clock
            // tick, but the rows are not re-sorted here.
            row.setSortableTime2(Utilities.mapBoolToInt(activity.getControl().getAlertHandler().attractionHasAlert(row.getId())));
        }
        adapter.notifyDataSetChanged();
    }

}
