/*
 * Lists the current park's Fastpass attractions with each one's return window and countdown,
 * either live against the clock or projected for a reference time passed in the arguments.
 * onAttach picks up the optional reference time, which decides the mode: live mode lets open rows
 * launch a Fastpass dialog, and planning mode shows a button that goes back. createFixedContent
 * builds the row set, filtered by favorites and by whether the attraction runs today.
 * createFluidContent then refills times, color style and the down flag on those same rows, sorts
 * them and refreshes the adapter, so it needs the rows built first.
 */
package app.evsalio.disneybase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.MasterControl;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.FavoritesDAO;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.base.fragment.StandardListFragment;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.adapter.FastpassAdapter;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;
import app.evsalio.disneybase.dialog.FastpassDialog;
import app.evsalio.disneybase.dto.FastpassDetailDTO;

import java.util.Collections;

public class FastpassFragment extends StandardListFragment {
    /**
     * Argument key for the reference time in minutes; MyFastpassesFragment passes its
     * next-available time under it.
     */
    public final static String REFERENCE_TIME_KEY = "reference_time";

    // attributes
    private int referenceTimeInMins = -1;   // default = not set

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without the key the field keeps -1, which the other methods treat as live mode; a value
        // of 0 or more switches them to planning mode.
        if (this.getArguments() != null && this.getArguments().containsKey(REFERENCE_TIME_KEY)) {
            this.referenceTimeInMins = this.getArguments().getInt(REFERENCE_TIME_KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new FastpassAdapter(activity.getApplicationContext(), rows);
        // These thresholds turn a lead time into a style index in createFluidContent; the
        // extended-colors setting chooses which array is used.
        levels = getResources().getIntArray(activity.getControl().getSettings().useExtendedColors()
                ? R.array.get_fastpass_levels_ext : R.array.get_fastpass_levels_std);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Row clicks are wired only in live mode, so a projected list cannot start a Fastpass
        // dialog.
        if(this.referenceTimeInMins == -1) {
            // active fastpass time mode
            list.setOnItemClickListener((parent, view, position, id) -> {
                // Clicks count only when the row's lead time is an open time; closed or other
                // labelled rows ignore the tap.
                if(BaseTimeUtils.TimeLabel.isOpen(rows.get(position).getSortableTime())) {
                    processRowItemClick(position);
                }
            });
        }
        else {
            // planning mode - allow user to return to My Fastpasses
            View returnFab = rootView.findViewById(R.id.fab);
            returnFab.setVisibility(View.VISIBLE);
            // The button just pops back to the screen that launched this one.
            returnFab.setOnClickListener(v -> activity.onBackPressed());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // The title shows the reference time when one was given; otherwise it shows the plain
        // Fastpass times title.
        super.onResume();

        // update section title and fragment
        activity.onSectionAttached(this.referenceTimeInMins < 0
                ? getString(R.string.title_fastpass_times)
                : String.format(getString(R.string.title_fastpass_projections), BaseTimeUtils.getTimeFromMins(this.referenceTimeInMins, false)), this);
    }

    @Override
    protected void createFixedContent() {
        // Clearing first keeps a rebuild from duplicating rows.
        rows.clear();
        for(FastpassDetailDTO f : FastpassDAO.getFastpassAttractionList(ParkDAO.getPark(), true)) {
            int attractionId = f.getId();
            AttractionDTO a = AttractionDAO.getAttraction(attractionId);

            // account for user settings
            if(activity.getControl().getSettings().showFavoritesOnly() && !FavoritesDAO.isFavorite(attractionId)) {
                continue;
            }
            // Lead time is asked for at minute 0 only to learn whether the attraction runs today;
            // the not-operating code drops it from the list.
            if(FastpassTimeDAO.getFastpassLeadTime(attractionId, 0, false) == BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
                continue;
            }

            // Only identity and location are set here; times, style and flags stay placeholders
            // until createFluidContent fills them.
            rows.add(new ListRow(
                    attractionId,
                    -1,
                    a.getName(),
                    a.getLocationId(),
                    LocationDAO.getLocationDetail(a.getLocationId()),
                    null,
                    -1,
                    -1,
                    null,
                    -1,
                    -1
            ));
        }
    }

    @Override
    protected void createFluidContent() {
        // note: referenceTime is either user-provided or the current time
        int referenceTime = this.referenceTimeInMins < 0 ? MasterControl.getCurrentTimeInMins() : this.referenceTimeInMins;

        for(ListRow row : rows) {
            // The last argument is true only in planning mode, so the lead time is computed as a
            // projection.
            row.setSortableTime(FastpassTimeDAO.getFastpassLeadTime(row.getId(), referenceTime, this.referenceTimeInMins >= 0));
            // Start boundary, end boundary (with a trend indicator when that feature is on) and
            // countdown text are joined with "|" into one string.
            row.setTimeString(FastpassTimeUtils.getFastpassBoundaryTime(row.getId(), row.getSortableTime(), referenceTime, false, true, false) + "|"
                + FastpassTimeUtils.getFastpassBoundaryTime(row.getId(), row.getSortableTime(), referenceTime, false, false, activity.getControl().getFeatureManager().isEnabled(R.string.feature_trend_indicators)) + "|"
                + FastpassTimeUtils.getCountdownText(row.getSortableTime(), activity.getControl().getSettings().showHoursAndMinutes()));

            row.setStyleIndex(Utilities.getStyleIndex(row.getSortableTime(), levels, false));
            // A negative index would not match any style, so it falls back to 0 and the bad inputs
            // are logged.
            if(row.getStyleIndex() < 0) {
                row.setStyleIndex(0);
                Log.d("SVT", "FastpassFragment - bad styleIndex: " +
                    "ID " + row.getId() +
                    " SortableTime " + row.getSortableTime() +
                    " basetime " + referenceTime
                );

            }

            // The second sort key carries the attraction's down state, so the comparator can order
            // rows on it.
            row.setSortableTime2(Utilities.mapBoolToInt(WaitTimeDAO.isAttractionDown(row.getId())));
        }

        // Sorting runs only after every row's keys are refreshed, because the comparator reads
        // them.
        Collections.sort(rows, comparator);

        adapter.notifyDataSetChanged();
    }

    // handler for Return Time click events
    private void processRowItemClick(int position) {
        // The dialog learns which attraction was tapped only through the id put in its arguments.
        FastpassDialog fd = new FastpassDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(FastpassDialog.ATTRACTION_ID_KEY, rows.get(position).getId());
        fd.setArguments(bundle);
        fd.show(getFragmentManager(), "myFastpasses");
    }
}
