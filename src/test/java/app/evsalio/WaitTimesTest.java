/*
 * Covers the Wait Times screen and what hangs off it: level styles, sort menus with sticky group
 * headers, the favorites filter, the park popup, the per-attraction alert dialog with its
 * two-attraction limit, alerts turning into messages and one summary notification, the
 * performances list, settings that change the list and open Favorites and Upgrades, and the plain
 * core start-up path. The tests work on the inherited main activity. Before each test the sort is
 * set to time order, because the sort selection is static and the menu tests change it.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.base.fragment.FavoritesFragment;
import app.evsalio.base.fragment.ProductFragment;
import app.evsalio.disneybase.CustomAlertHandler;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.CustomAlertDTO;
import app.evsalio.disneybase.dto.CustomDownloadDTO;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 4 (Wait Times), 5 (attraction alerts), 9 (Performances) and 12 (Settings, Favorites). */
@RunWith(RobolectricTestRunner.class)
public class WaitTimesTest extends AppTest {
    @Before
    public void sortByTime() {
        RowSorter.setSortSelection(RowSorter.SortType.TIME_ASC);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // Reads titles in adapter order, so assertions see exactly the order and filtering the
        // list shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((ListRow) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void waitTimesShowsLevelsSortsAndFiltersFavorites() {
        ListRow pirates = rowFor(main, "Pirate Cove Cruise");
        assertEquals("10", pirates.getTimeString());
        // A wait of 10 gets level 1, and the return time is a range with " - " in it.
        assertEquals(1, pirates.getStyleIndex());
        assertTrue(pirates.getReturnTime().contains(" - "));
        assertTrue(titles().size() >= 9);

        // The menu item ids are the sort types' ids; clicking one both reorders the list and
        // changes the stored selection.
        shadowOf(main).clickMenuItem(RowSorter.SortType.ALPHA_ASC.getId());
        List<String> sorted = new ArrayList<>(titles());
        assertEquals("Castle Walkthrough", sorted.get(0));
        assertEquals(RowSorter.SortType.ALPHA_ASC, RowSorter.getSortSelection());

        shadowOf(main).clickMenuItem(RowSorter.SortType.GROUP_AND_NAME.getId());
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // In group order, the header built for the first position shows that row's subtitle and is
        // visible.
        TextView header = ((se.emilsjolander.stickylistheaders.StickyListHeadersAdapter) list.getAdapter()).getHeaderView(0, null, list).findViewById(R.id.text);
        assertEquals(((ListRow) list.getAdapter().getItem(0)).getSubtitle(), header.getText().toString());
        assertEquals(android.view.View.VISIBLE, header.getVisibility());

        app.evsalio.base.dao.FavoritesDAO.updateFavorite(104, 1);
        // Once 104 is marked as favorite, menu item 99 narrows the list down to that one
        // attraction.
        shadowOf(main).clickMenuItem(99);
        assertEquals(List.of("Haunted Manor"), titles());
    }

    @Test
    public void parkPopupShowsParkAndItsButtonsSwitchPark() {
        main.findViewById(R.id.park_abbr).performClick();
        android.view.View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(ParkDAO.getParkName(1), ((TextView) popup.findViewById(R.id.park_name)).getText().toString());
        TextView park0 = popup.findViewById(R.id.park0);
        // The popup shows the current park and buttons for the others; clicking one switches the
        // park, updates the popup's name and fills the list with the new park's attractions.
        assertEquals("Go to DP", park0.getText().toString());
        park0.performClick();
        assertEquals(2, ParkDAO.getPark());
        assertEquals(ParkDAO.getParkName(2), ((TextView) popup.findViewById(R.id.park_name)).getText().toString());
        assertTrue(titles().contains("Rocket Mission"));
        // Park 1 is restored before the test ends.
        ParkDAO.switchPark(1);
    }

    private AlertDialog openAlertDialog(String title) {
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // indexOf gives -1 if the title is not listed, so the title must be in the current list.
        int position = titles().indexOf(title);
        list.getWrappedList().performItemClick(null, position, position);
        // The dialog is shown on a later pass of the loop, so it is only fetched after pumping.
        pump(() -> false, 100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertDialogSavesAlertsAndHoldsTheTwoAttractionLimit() {
        AlertDialog dialog = openAlertDialog("Pirate Cove Cruise");
        assertEquals("Pirate Cove Cruise", ((TextView) dialog.findViewById(R.id.attraction_name)).getText().toString());
        ((ToggleButton) dialog.findViewById(R.id.btn_wait_times)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> false, 50);
        CustomAlertHandler handler = (CustomAlertHandler) main.getControl().getAlertHandler();
        // Saving the toggle sets a wait limit of 5. A new handler sees the same value, so the
        // alert is stored outside this one handler object.
        assertEquals(5, handler.getAttractionAlerts(101).getWaitMax());
        assertEquals(5, new CustomAlertHandler().getAttractionAlerts(101).getWaitMax());

        // With alerts now on 101 and 103, opening a third attraction hides the save button; this
        // is the two-attraction limit.
        handler.updateAlerts(103, new CustomAlertDTO('C', 0, 0));
        AlertDialog third = openAlertDialog("Jungle River Boats");
        assertEquals(android.view.View.GONE, third.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        third.dismiss();

        AlertDialog again = openAlertDialog("Pirate Cove Cruise");
        // The neutral button removes the attraction's alert.
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        pump(() -> false, 50);
        assertFalse(handler.attractionHasAlert(101));
    }

    @Test
    public void metAlertsBecomeMessagesAndOneSummaryNotification() throws Exception {
        CustomAlertHandler handler = (CustomAlertHandler) main.getControl().getAlertHandler();
        // 102 has one reading so far, open since 6:00.
        handler.updateAlerts(102, new CustomAlertDTO('O', 0, 0));
        // 102 is open, so the 'O' alert is met straight away: checkAlerts returns one and adds a
        // "Now open" message.
        assertEquals(1, handler.checkAlerts(main));
        assertTrue(MessageDAO.getMessages().stream().anyMatch(m -> (m.getHeader() + ": " + m.getBody()).equals("Mountain Mine Train: Now open, as of 6:00")));
        handler.updateAlerts(103, new CustomAlertDTO('C', 0, 0));
        // 103 now waits for a closure, and 101 gets a wait target of 15 with no status.
        handler.updateAlerts(101, new CustomAlertDTO('\0', 15, 0));
        assertTrue(tick(main, 3, () -> true));
        // Once 103 closes, its alert is met, so it is removed and leaves a "Now closed, as of
        // 6:08" message.
        assertTrue(tick(main, 4, () -> !handler.attractionHasAlert(103)));
        assertFalse(handler.attractionHasAlert(103));
        List<String> bodies = new ArrayList<>();
        for (MessageDTO message : MessageDAO.getMessages()) bodies.add(message.getHeader() + ": " + message.getBody());
        assertTrue(bodies.toString(), bodies.contains("Space Orbit Coaster: Now closed, as of 6:08"));
        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // However many messages come in, only one summary notification is posted, counting them as
        // new messages.
        assertEquals(1, shown.size());
        assertEquals("Attraction alerts", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TEXT).endsWith("new messages"));
    }

    @Test
    public void performancesListUpcomingShowsWithVenueAndArea() {
        // The cap of 1439 keeps the start time within the day's last minute.
        int soon = Math.min(app.evsalio.base.MasterControl.getCurrentTimeInMins() + 30, 1439);
        main.getControl().processDownload(main, new Gson().fromJson(
                "{'performanceTimes':[{'id':1,'st':" + soon + "},{'id':4,'st':" + soon + "}],'asOf':1}", CustomDownloadDTO.class));
        open(main, R.id.fragment_performance);
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // Times are sent for performances 1 and 4, but only performance 1 appears in the list,
        // with a return time.
        assertEquals(1, list.getAdapter().getCount());
        ListRow show = (ListRow) list.getAdapter().getItem(0);
        assertEquals(app.evsalio.base.dao.PerformanceDAO.getPerformance(1).getName(), show.getTitle());
        assertNotNull(show.getReturnTime());
    }

    @Test
    public void settingsTakeEffectAndOpenFavoritesAndUpgrades() {
        Fragment settings = open(main, R.id.fragment_settings);
        // The setting is read when it is used, so the control sees hide-no-wait right after the
        // preference is written.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.pref_hide_nowait_key), true).commit();
        assertTrue(main.getControl().getSettings().hideNoWaitAttractions());

        ((PreferenceFragmentCompat) settings).findPreference(main.getString(R.string.pref_favorites_key)).performClick();
        pump(() -> false, 200);
        FavoritesFragment favorites = (FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        StickyListHeadersListView list = favorites.getView().findViewById(R.id.list);
        ((ListRow) list.getAdapter().getItem(0)).setSortableTime(1);
        int first = ((ListRow) list.getAdapter().getItem(0)).getId();
        // Options item 2 saves, shows the saved toast and goes back to the settings screen.
        favorites.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(2));
        pump(() -> false, 200);
        assertEquals(main.getString(R.string.favorites_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(app.evsalio.base.dao.FavoritesDAO.isFavorite(first));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreferenceFragmentCompat);

        ((PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference(main.getString(R.string.pref_upgrades_key)).performClick();
        pump(() -> false, 200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductFragment);

        open(main, R.id.fragment_times);
        // With hide-no-wait on, Castle Walkthrough, the first name in alphabetical order earlier,
        // is left out of the list.
        assertFalse(titles().contains("Castle Walkthrough"));
    }

    @Test
    public void coreDefaultsRunThroughTheCoreSplash() throws Exception {
        main.finish();
        // The core SplashActivity with an empty intent builds the base control and base
        // TimesFragment instead of the fastpass ones.
        start(app.evsalio.base.activity.SplashActivity.class, new Intent());
        MainActivity core = next(MainActivity.class, 15000);
        assertEquals(app.evsalio.base.MasterControl.class, core.getControl().getClass());
        assertEquals(app.evsalio.base.fragment.TimesFragment.class, core.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // main is pointed at the new activity because openAlertDialog reads its list from main.
        main = core;
        AlertDialog dialog = openAlertDialog("Haunted Manor");
        ((ToggleButton) dialog.findViewById(R.id.btn_status)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> false, 50);
        // Saving with the status toggle on stores a closure alert, 'C', for 104.
        assertEquals('C', core.getControl().getAlertHandler().getAttractionAlerts(104).getOperatingStatus());
    }
}
