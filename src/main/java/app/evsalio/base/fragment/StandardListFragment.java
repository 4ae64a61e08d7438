/*
 * Base screen for the app's lists: it inflates a sticky-header list with an optional ad and builds
 * rows through two hooks that subclasses supply. createFixedContent runs on start and on every
 * data change, and createFluidContent runs on resume, on each clock tick and after every data
 * change. The options menu holds a park switch button, sort choices and a favorites toggle, and
 * each selection updates the static sort choice or the settings before onDataChange rebuilds the
 * list. The park switch opens a popup with park details and buttons for the other parks; popupView
 * is non-null only while that popup is open, so data changes refresh it and pausing closes it.
 */
package app.evsalio.base.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.R;
import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.adapter.CommonAdapter;
import app.evsalio.base.dao.CapacityDAO;
import app.evsalio.base.dao.EventDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.IdWithTimeRangeDTO;
import app.evsalio.base.dto.ListRow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base class for list fragments
 */
public abstract class StandardListFragment extends Fragment implements CommonFragment {

    /**
     * Set in onAttach, so every method that uses it relies on the fragment already being attached.
     */
    protected MainActivity activity;

    /**
     * Subclasses must assign this before onCreateView runs, because the list is bound to it there;
     * TimesFragment does so in onCreate.
     */
    protected CommonAdapter adapter;

    /**
     * Filled by subclasses and passed to their own styling; nothing in this class reads it.
     */
    protected int[] levels;

    protected StickyListHeadersListView list;

    protected RowSorter comparator;

    /**
     * Shared with the adapter, which subclasses build over this same list; content hooks clear and
     * refill it in place so notifyDataSetChanged picks up the changes.
     */
    protected ArrayList<ListRow> rows = new ArrayList<>();

    // Park switch buttons
    ArrayList<TextView> buttons = new ArrayList<>(3);
    /**
     * Holds the open popup's view; the popup's dismiss listener sets it back to null.
     */
    private View popupView = null;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setParkSwitcher checks it first.
     */
    private TextView parkAbbrText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host activity is a MainActivity; any other host fails here.
        activity = (MainActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the park switcher and sort
        // items never appear.
        this.setHasOptionsMenu(true);
        comparator = new RowSorter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_fragment, container, false);

        list = (StickyListHeadersListView)rootView.findViewById(R.id.list);
        list.setDividerHeight(0);
        list.setAdapter(adapter);

        // The ad view is made visible and loaded only when the suppress-ads feature is not
        // enabled; otherwise it keeps the visibility set in the layout.
        if (!activity.getControl().getFeatureManager().isEnabled(R.string.feature_suppress_ads, true)) {
            AdView adView = (AdView) rootView.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStart precedes onResume, the rows already exist by the time createFluidContent
        // updates them.
        createFixedContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        createFluidContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pressing the close button dismisses the popup, and its dismiss listener then clears
        // popupView, so no popup outlives the paused screen.
        if (popupView != null) {
            popupView.findViewById(R.id.close_button).callOnClick();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // Id 100 marks the park switch item, and onOptionsItemSelected tests for it. An action
        // view takes over the item's clicks, so the label's own listener forwards the tap to
        // onOptionsItemSelected.
        final MenuItem item = menu.add(Menu.NONE, 100, Menu.NONE, "Hop").setActionView(R.layout.park_switch_button);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        parkAbbrText = (TextView)item.getActionView().findViewById(R.id.park_abbr);
        parkAbbrText.setOnClickListener(view -> onOptionsItemSelected(item));

        // Added without an id, so it sits in the menu as a plain heading.
        menu.add("Sort Options");
        // Each sort item uses its SortType id and is checked against the static current selection,
        // so the menu rebuilt after invalidateOptionsMenu shows the new check.
        menu.add(Menu.NONE, RowSorter.SortType.TIME_ASC.getId(), Menu.NONE, R.string.sort_time).setCheckable(true).setChecked(RowSorter.getSortSelection() == RowSorter.SortType.TIME_ASC);
        menu.add(Menu.NONE, RowSorter.SortType.ALPHA_ASC.getId(), Menu.NONE, R.string.sort_name).setCheckable(true).setChecked(RowSorter.getSortSelection() == RowSorter.SortType.ALPHA_ASC);
        menu.add(Menu.NONE, RowSorter.SortType.GROUP_TIME_ASC.getId(), Menu.NONE, R.string.sort_area_time).setCheckable(true).setChecked(RowSorter.getSortSelection() == RowSorter.SortType.GROUP_TIME_ASC);
        menu.add(Menu.NONE, RowSorter.SortType.GROUP_AND_NAME.getId(), Menu.NONE, R.string.sort_area_name).setCheckable(true).setChecked(RowSorter.getSortSelection() == RowSorter.SortType.GROUP_AND_NAME);

        menu.add("* * * * * *");
        // Id 99 marks the favorites toggle, and onOptionsItemSelected tests for it.
        menu.add(Menu.NONE,99, Menu.NONE, R.string.favorites_only)
                .setCheckable(true)
                .setChecked(activity.getControl().getSettings().showFavoritesOnly());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setParkSwitcher();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Park info popup
        if (item.getItemId() == 100) {

            // The layout is inflated with no parent because the PopupWindow holds it, not the
            // fragment's view tree.
            View rootView = getLayoutInflater().inflate(R.layout.park_info, null, false);
            rootView.setAlpha(0.95f); // make transparent
            // Stored before the popup is shown so that onDataChange and onPause can reach it.
            popupView = rootView;
            displayParkInfo(rootView); // set up Info window
            // Dips become pixels through the display density; at a density of 2.0, 300 dp gives
            // 600 px and 420 dp gives 840 px.
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, getResources().getDisplayMetrics());
            PopupWindow popupWindow = new PopupWindow(rootView, width, height);

            rootView.findViewById(R.id.close_button).setOnClickListener(view -> popupWindow.dismiss());
            // This listener runs on every dismissal, whether from the close button or an outside
            // touch, so popupView is always cleared.
            popupWindow.setOnDismissListener(() -> popupView = null);
            popupWindow.setOutsideTouchable(true);
            // Making the popup focusable lets outside touches and the back key dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(this.getView(), Gravity.CENTER, 0, 0);

            // Returns early, so opening the popup neither rebuilds the menu nor reloads the list.
            return true;
        }

        // Favorites only
        else if (item.getItemId() == 99) {
            activity.getControl().getSettings().toggleShowFavoritesOnly();
        }

        // Rearrange existing rows based on sort criteria chosen
        else {
            // Every id other than 100 and 99 is treated as a sort type id.
            RowSorter.setSortSelection(RowSorter.SortType.getTypeForId(item.getItemId()));
        }

        // Rebuilding the menu updates the check marks, and onDataChange then reapplies the filter
        // or sort to the rows.
        activity.invalidateOptionsMenu();
        onDataChange();
        return true;
    }

    /**
     * Construct content to display when user taps Park Switch button
     */
    private void displayParkInfo(final View rootView) {

        // Switching park refreshes the popup in place for the new park, then the toolbar label and
        // the list.
        View.OnClickListener buttonListener = (View view) -> {
            ParkDAO.switchPark((int) view.getTag());
            displayParkInfo(rootView);
            setParkSwitcher();
            onDataChange();
        };

        // Assign the other parks to switcher buttons
        int b = 0;
        // Cleared first so that repeated calls do not pile up buttons. Buttons are bound in order
        // to ids park0, park1 and so on, one per other park; for parks [1, 2, 3] with 2 current,
        // park0 gets tag 1 and park1 gets tag 3.
        buttons.clear();
        for (int p : ParkDAO.getParkList()) {

            if (p != ParkDAO.getPark()) {
                // The id is looked up by its resource name, so the layout must define a parkN view
                // for each other park.
                buttons.add((TextView)rootView.findViewById(getResources().getIdentifier("park" + b, "id", getContext().getPackageName())));
                buttons.get(b).setVisibility(View.VISIBLE);
                buttons.get(b).setTag(p);
                buttons.get(b).setOnClickListener(buttonListener);
                b++;
            }
        }

        updatePopupData(rootView);
    }

    /**
     * Update content of (open) Info Box whenever live data changes
     */
    private void updatePopupData(View rootView) {
        // Relabels the switch buttons built by displayParkInfo, using the latest capacity levels.
        setParkButtons();

        TextView parkName = (TextView)rootView.findViewById(R.id.park_name);
        parkName.setText(ParkDAO.getParkName());
        // Text and background colors follow the current park's capacity level.
        parkName.setTextColor(Utilities.getTextColor(CapacityDAO.getLevel(ParkDAO.getPark())));
        parkName.setBackgroundResource(Utilities.getBackground(CapacityDAO.getLevel(ParkDAO.getPark())));

        ((TextView)rootView.findViewById(R.id.park_hours)).setText(String.format(getString(R.string.park_hours), BaseTimeUtils.getTimeFromMins(ParkDAO.getOpeningTime(), true), BaseTimeUtils.getTimeFromMins(ParkDAO.getClosingTime(), true)));

        TextView[] eventDesc = new TextView[] {(TextView)rootView.findViewById(R.id.event_desc), (TextView)rootView.findViewById(R.id.event_desc2)};
        TextView[] eventHours = new TextView[] {(TextView)rootView.findViewById(R.id.event_hours), (TextView)rootView.findViewById(R.id.event_hours2)};
        List<IdWithTimeRangeDTO> events = EventDAO.getParkEvents(ParkDAO.getPark());

        // At most two events are shown; with one event, slot 0 is filled and slot 1 is hidden, and
        // with none both are hidden.
        for (int i = 0; i < 2; i++) {
            if (i < events.size()) {
                eventDesc[i].setText(EventDAO.getEvent(events.get(i).getId()).getDescription());
                eventHours[i].setText(String.format("%s - %s", BaseTimeUtils.getTimeFromMins(events.get(i).getStartTime(), true), BaseTimeUtils.getTimeFromMins(events.get(i).getEndTime(), true)));
            }
            eventDesc[i].setVisibility(i < events.size() ? View.VISIBLE : View.GONE);
            eventHours[i].setVisibility(i < events.size() ? View.VISIBLE : View.GONE);
        }

        TextView operatingDate = (TextView)rootView.findViewById(R.id.operating_date);
        // The underline flag is OR-ed in, so the text view's existing paint flags are kept.
        operatingDate.setPaintFlags(operatingDate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        operatingDate.setText(activity.getControl().getOperatingDate());

        TextView downAttractions = (TextView)rootView.findViewById(R.id.down_attraction_count);
        int downAttractionCount = WaitTimeDAO.getDownAttractionCount();
        if (downAttractionCount > 0) {
            // The count serves both to pick the plural form and as the format argument.
            downAttractions.setText(getResources().getQuantityString(R.plurals.down_attraction_count, downAttractionCount, downAttractionCount));
            downAttractions.setVisibility(View.VISIBLE);
        }
        else {
            downAttractions.setVisibility(View.GONE);
        }

        ((TextView)rootView.findViewById(R.id.last_update)).setText(String.format(getString(R.string.last_update), activity.getControl().getLastUpdateTime()));

        // Forecasts are shown as placeholders
        TextView weatherForecast = (TextView)rootView.findViewById(R.id.weather_forecast);
        TextView weatherCurrent = (TextView)rootView.findViewById(R.id.weather_current);
        TextView crowdForecast = (TextView)rootView.findViewById(R.id.crowd_forecast);

        // The weather fields are filled with "--", and the crowd forecast is only styled.
        weatherForecast.setText(String.format(getString(R.string.weather_forecast), "--", "--"));
        weatherCurrent.setText(String.format(getString(R.string.weather_current), "--"));
        crowdForecast.setBackgroundResource(R.color.gray);
        crowdForecast.setTextColor(getResources().getColor(R.color.red));
    }

    private void setParkSwitcher() {
        // Skipped until the menu exists.
        if (parkAbbrText != null) {
            parkAbbrText.setText(ParkDAO.getParkLabel());
            parkAbbrText.setTextColor(Utilities.getTextColor(CapacityDAO.getLevel(ParkDAO.getPark())));
            parkAbbrText.setBackgroundResource(Utilities.getBackground(CapacityDAO.getLevel(ParkDAO.getPark())));
        }
    }

    /**
     * Set closed/open status and assign display value to park switcher button in popup menu
     */
    private void setParkButtons() {

        for (int b = 0; b < buttons.size(); b++) {
            int p = (int)buttons.get(b).getTag();
            // When exactly one other park exists its button shows the full name; otherwise each
            // button shows the park's short label.
            buttons.get(b).setText(String.format(getString(R.string.park_switch), buttons.size() == 1 ? ParkDAO.getParkName(p) : ParkDAO.getParkLabel(p)));
            buttons.get(b).setTextColor(Utilities.getTextColor(CapacityDAO.getLevel(p)));
            buttons.get(b).setBackgroundResource(Utilities.getBackground(CapacityDAO.getLevel(p)));
        }
    }

    @Override
    public void onClockTick() {
        // A clock tick refreshes only the fluid content; the rows themselves are not rebuilt.
        createFluidContent();
    }

    @Override
    public void onDataChange() {
        // The fixed rebuild must come first so that the fluid pass updates the new rows.
        createFixedContent();
        createFluidContent();
        setParkSwitcher();
        if (popupView != null) {
            updatePopupData(popupView); // refresh data displayed in parkInfo
        }
    }

    /**
     * Define content that changes infrequently and does not need to be refreshed unless app data changed
     */
    protected abstract void createFixedContent();

    /**
     * Define content that frequently changes and should be refreshed every time UI is displayed
     */
    protected abstract void createFluidContent();
}
