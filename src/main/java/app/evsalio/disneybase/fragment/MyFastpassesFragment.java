/*
 * Shows the user's saved Fastpasses from the user database, each with a colored countdown, plus a
 * status bar that says when the next Fastpass can be obtained. createFixedContent reads the saved
 * rows and records the latest next-available minute across them. createFluidContent recomputes
 * each row's countdown and style, then the status bar text, color and the look-ahead button from
 * that minute. Context menu actions delete a pass or convert it to the park's generic pass
 * directly in the database and then call onDataChange. The look-ahead button opens
 * FastpassFragment in planning mode at the next-available minute.
 */
package app.evsalio.disneybase.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.Database;
import app.evsalio.base.MasterControl;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dto.AttractionDTO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.base.fragment.StandardListFragment;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.UserSettings;
import app.evsalio.disneybase.adapter.MyFastpassesAdapter;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dialog.FastpassDialog;

import java.util.ArrayList;

public class MyFastpassesFragment extends StandardListFragment {
    /**
     * Scratch value: it holds each row's minutes while the loop runs, then the gap to
     * nextAvailable, which the status bar and look-ahead button read.
     */
    protected int minutesToGo;
    /**
     * Largest value of the query's fourth column over all rows, reset to 0 on every rebuild.
     */
    protected int nextAvailable;
    /**
     * Thresholds used to map minutes to a style index for rows and the status bar.
     */
    protected int[] levels;

    /**
     * Backing list shared with the adapter; row order must match list positions for the context
     * menu actions.
     */
    protected ArrayList<ListRow> rows = new ArrayList<>();
    public MyFastpassesAdapter adapter;

    private TextView countdown;
    private ConstraintLayout statusBar;
    private View lookAhead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This screen offers no options menu items.
        setHasOptionsMenu(false);

        adapter = new MyFastpassesAdapter(activity.getApplicationContext(), rows);
        levels = getResources().getIntArray(activity.getControl().getSettings().useExtendedColors()
                ? R.array.use_fastpass_levels_ext : R.array.use_fastpass_levels_std);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_fastpasses, container, false);

        statusBar = rootView.findViewById(R.id.status_bar);
        countdown = rootView.findViewById(R.id.next_available);

        ListView list = rootView.findViewById(R.id.list);
        list.setDividerHeight(3);

        // Automatic change notification is off; createFluidContent calls notifyDataSetChanged once
        // after all rows are updated.
        adapter.setNotifyOnChange(false);
        list.setAdapter(adapter);

        registerForContextMenu(list);
        // A plain tap opens the same context menu as a long press.
        list.setOnItemClickListener((parent, view, position, id) -> parent.showContextMenuForChild(view));

        // The dialog opens without an attraction id in its arguments.
        rootView.findViewById(R.id.fab).setOnClickListener(v -> new FastpassDialog()
                .show(getParentFragmentManager(), "myFastpass"));

        lookAhead = rootView.findViewById(R.id.look_ahead);
        // The reference key with a value of 0 or more puts FastpassFragment in planning mode at
        // the time the user can next get a pass.
        lookAhead.setOnClickListener(v -> {
            // show return times
            Fragment f = activity.getControl().findFragment(R.id.fragment_fastpass_times);

            Bundle bundle = new Bundle();
            bundle.putInt(FastpassFragment.REFERENCE_TIME_KEY, nextAvailable);
            f.setArguments(bundle);
            activity.launchFragment(f, true);
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // update section title and fragment
        activity.onSectionAttached(getString(R.string.title_my_fastpasses), this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        activity.getMenuInflater().inflate(R.menu.my_fastpass_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position indexes rows directly, so both actions act on the row at that list
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        if(item.getItemId() == R.id.delete) {
            deleteFastpass(position);

            return true;
        }
        else if(item.getItemId() == R.id.convert_to_generic) {
            convertToGeneric(position);

            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void createFixedContent() {
        nextAvailable = 0;
        rows.clear();

        // Columns read below: 0 attraction id, 1 start time, 2 end time, 3 the time at which
        // another Fastpass becomes available.
        Cursor c = Database.getCursor(Utilities.USER_DB_ID, R.string.my_fastpasses_query, null);

        if(c != null && c.getCount() > 0) {
            // The loop starts reading at the cursor's current position without moving it first, so
            // it relies on getCursor returning the cursor already on its first row.
            while (!c.isAfterLast()) {
                int id = c.getInt(0);
                AttractionDTO a = AttractionDAO.getAttraction(id);

                int startingTime = c.getInt(1);

                // Keeps the maximum, e.g. column values 600, 660 and 630 leave nextAvailable at
                // 660.
                if(c.getInt(3) > nextAvailable) {
                    // find next time at which ANY fastpass is available to be used
                    nextAvailable = c.getInt(3);
                }

                // The raw start time is kept as id2 because delete and convert use it as the
                // start_time_offset key; the grace-adjusted start and end become the sortable
                // times that createFluidContent reads.
                rows.add(new ListRow(
                        id,
                        startingTime,
                        a.getName(),
                        a.getLocationId(),
                        String.format("%s (%s)", LocationDAO.getLocationDetail(a.getLocationId()), ParkDAO.getParkName(a.getParkId())),
                        null,
                        FastpassTimeUtils.adjustFastpassStartTime(startingTime, ((UserSettings) activity.getControl().getSettings()).applyFastpassGracePeriod()),
                        FastpassTimeUtils.adjustFastpassEndTime(id, c.getInt(2), ((UserSettings) activity.getControl().getSettings()).applyFastpassGracePeriod()),
                        null,
                        -1,
                        -1
                ));

                c.moveToNext();
            }
        }
        // Closed also when it held no rows.
        if (c != null) {
            c.close();
        }

        // With no saved passes the status bar is hidden and createFluidContent skips its text.
        statusBar.setVisibility(rows.size() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void createFluidContent() {
        for(int i=0; i<rows.size(); i++) {
            // Minutes remaining are derived from the row's adjusted start and end times.
            minutesToGo = FastpassTimeUtils.getFastpassMinutesRemaining(rows.get(i).getSortableTime(), rows.get(i).getSortableTime2());

            rows.get(i).setStyleIndex(Utilities.getStyleIndex(minutesToGo, levels, true));
            // A negative index falls back to 0 and the inputs are logged.
            if(rows.get(i).getStyleIndex() < 0) {
                rows.get(i).setStyleIndex(0);
                Log.d("SVT", "MyFastpassesFragment - bad styleIndex: " +
                    "ID " + rows.get(i).getId() +
                    " SortableTime " + rows.get(i).getSortableTime() +
                    " SortableTime2 " + rows.get(i).getSortableTime2() +
                    " minutesToGo " + minutesToGo
                );

            }
            rows.get(i).setReturnTime(
                FastpassTimeUtils.getCountdownText(
                        rows.get(i).getSortableTime(),
                        rows.get(i).getSortableTime2(),
                        activity.getControl().getSettings().showHoursAndMinutes()
            ));
        }

        // For example, nextAvailable 720 and clock 690 give 30, shown as the next-pass time and
        // interval; clock 750 gives -30, shown as available with an interval of 30.
        minutesToGo = nextAvailable - MasterControl.getCurrentTimeInMins();

        if(rows.size() != 0) {
            countdown.setText(minutesToGo > 0
                ? String.format(getString(R.string.next_fastpass_time),
                    BaseTimeUtils.getTimeFromMins(nextAvailable, false),
                    Utilities.getIntervalText(minutesToGo, activity.getControl().getSettings().showHoursAndMinutes(), false)
                )
                : String.format(getString(R.string.fastpass_available),
                        Utilities.getIntervalText(Math.abs(minutesToGo), activity.getControl().getSettings().showHoursAndMinutes(), false))
            );

            // Text color and background both use the style index from the same minute gap.
            countdown.setTextColor(
                    Utilities.getTextColor(Utilities.getStyleIndex(minutesToGo, levels, true))
            );

            statusBar.setBackgroundResource(
                Utilities.getBackground(Utilities.getStyleIndex(minutesToGo, levels, true))
            );
        }

        adapter.notifyDataSetChanged();

        // "Look Ahead" not relevant if user currently has an available fastpass
        lookAhead.setVisibility(minutesToGo <= 0 ? View.GONE : View.VISIBLE);
        ((ImageView) lookAhead).setColorFilter(Utilities.getTextColor(Utilities.getStyleIndex(minutesToGo, levels, true)));
    }

    protected void deleteFastpass(int position) {
        // Rows are matched on attraction id and the raw start time kept in id2; onDataChange then
        // refreshes the screen.
        Utilities.dbMgr[Utilities.USER_DB_ID].getDB().delete(
                "my_fastpasses",
                "attraction_id = ? AND start_time_offset = ?",
                new String[] {String.valueOf(rows.get(position).getId()), String.valueOf(rows.get(position).getId2())}
        );

        onDataChange();
    }

    /**
     * Replaces the row's attraction id with the park's generic Fastpass id and sets its end to the
     * park's closing time, matching the old row by its original id and start time.
     */
    private void convertToGeneric(int position) {
        ContentValues cv = new ContentValues();
        int parkId = AttractionDAO.getAttraction(rows.get(position).getId()).getParkId();

        cv.put("attraction_id", FastpassDAO.getGenericFastpassId(parkId, rows.get(position).getId()));
        cv.put("end_time_offset", ParkDAO.getClosingTime(parkId));

        Utilities.dbMgr[Utilities.USER_DB_ID].getDB().update(
                "my_fastpasses",
                cv,
                "attraction_id = ? AND start_time_offset = ?",
                new String[] {String.valueOf(rows.get(position).getId()), String.valueOf(rows.get(position).getId2())}
        );

        onDataChange();
    }
}
