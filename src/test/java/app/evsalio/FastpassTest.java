/*
 * Drives the fastpass screens the way a user would, starting from the main screen that AppTest
 * opens at 06:02, and checks both what the screens show and what reaches the databases. Each test
 * opens a drawer item with open(), then acts on a list row, a dialog button or a context menu
 * item. After each action it runs the main looper briefly with pump, so the click's work is done
 * before anything is read. Rows come from the server's sample schedule or are written straight
 * into the databases behind Utilities.dbMgr, and the alert test moves the park clock with tick.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.evsalio.base.MasterControl;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.disneybase.CustomAlertHandler;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.CustomAlertDTO;
import app.evsalio.disneybase.dto.CustomDownloadDTO;
import app.evsalio.disneybase.fragment.FastpassFragment;
import app.evsalio.disneybase.fragment.MyFastpassesFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 7 (Fastpass Times) and 8 (My Fastpasses, the add-fastpass dialog, fastpass messages). */
@RunWith(RobolectricTestRunner.class)
public class FastpassTest extends AppTest {
    /**
     * Copies every adapter item in order, casting each to ListRow, so an index in the returned
     * list is also that row's adapter position.
     */
    private List<ListRow> rows(StickyListHeadersListView list) {
        List<ListRow> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((ListRow) list.getAdapter().getItem(i));
        return rows;
    }

    @Test
    public void fastpassTimesListsClosedEndWindowsAndOpensAddDialog() {
        open(main, R.id.fragment_fastpass_times);
        StickyListHeadersListView list = main.findViewById(R.id.list);
        List<Integer> ids = new ArrayList<>();
        for (ListRow row : rows(list)) ids.add(row.getId());
        assertTrue(ids.containsAll(List.of(101, 102, 103)));
        assertFalse(ids.contains(104));
        // The time string of row 102 holds entries separated by '|', and the split must give
        // exactly three parts.
        ListRow row = rows(list).get(ids.indexOf(102));
        assertEquals(3, row.getTimeString().split("\\|").length);

        // The row's index in the adapter is passed as both the position and the id of the click.
        // The add dialog that opens must already have 102 chosen in its attraction spinner.
        int position = ids.indexOf(102);
        list.getWrappedList().performItemClick(null, position, position);
        // The pump lets the dialog opened by the click be in place before getLatestDialog is read.
        pump(() -> false, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(102, ((ListRow) ((Spinner) dialog.findViewById(R.id.attraction)).getSelectedItem()).getId());
    }

    @Test
    public void addFastpassDialogChecksTheTimesAndSaves() {
        Fragment mine = open(main, R.id.fragment_my_fastpasses);
        mine.getView().findViewById(R.id.fab).performClick();
        pump(() -> false, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner attraction = dialog.findViewById(R.id.attraction);
        // The spinner is searched for attraction 101 and set to it; the pump after lets the
        // selection take effect before any time is typed.
        for (int i = 0; i < attraction.getCount(); i++) {
            if (((ListRow) attraction.getItemAtPosition(i)).getId() == 101) attraction.setSelection(i);
        }
        pump(() -> false, 50);
        EditText returnTime = dialog.findViewById(R.id.return_value);
        EditText nextTime = dialog.findViewById(R.id.next_value);
        // The earliest time the test uses: fifty minutes before now, floored at 0 and rounded up
        // to a multiple of 5. A current time of 2 gives max(-48, 0) = 0, which typed12 writes as
        // "600"; a current time of 73 gives (23 + 4) / 5 * 5 = 25.
        int start = (Math.max(MasterControl.getCurrentTimeInMins() - 50, 0) + 4) / 5 * 5;

        // A failing Save leaves the dialog open and puts the error on the return-time field, so
        // three bad inputs are tried in turn on the same dialog: text that is no time, a time one
        // minute off a multiple of 5, and a time past the attraction's last fastpass window.
        returnTime.setText("noon");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.error_invalid_time), returnTime.getError().toString());
        returnTime.setText(typed12(start + 1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.error_multiple_of_5), returnTime.getError().toString());
        returnTime.setText("0535");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.error_beyond_last_fastpass), returnTime.getError().toString());

        // Valid input closes the dialog. The saved row must hold 101, the return time, an end one
        // hour later capped at 1439, and the next time; a start of 0 gives 0, 60, 0.
        returnTime.setText(typed12(start));
        nextTime.setText(typed12(start));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(() -> false, 200);
        assertFalse(dialog.isShowing());
        Cursor saved = Utilities.dbMgr[2].getDB().rawQuery("select attraction_id, start_time_offset, end_time_offset, next_time_offset from my_fastpasses", null);
        saved.moveToFirst();
        assertEquals(List.of(101, start, Math.min(start + 60, 1439), start), List.of(saved.getInt(0), saved.getInt(1), saved.getInt(2), saved.getInt(3)));
        saved.close();
        // Saving keeps My Fastpasses in the container rather than moving to another screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFastpassesFragment);
    }

    /**
     * Acts like a long press followed by a context menu pick: the menu item carries the chosen id,
     * and its menu info names the row position, with no target view.
     */
    private void choose(MyFastpassesFragment mine, int item, int position) {
        mine.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        pump(() -> false, 100);
    }

    @Test
    public void myFastpassesDeleteConvertAndLookAhead() {
        int now = MasterControl.getCurrentTimeInMins();
        // Two fastpasses go straight into my_fastpasses without the dialog. Each value is set
        // relative to now, so the rows fit whatever time the test reaches this step.
        Utilities.dbMgr[2].getDB().execSQL("insert into my_fastpasses values (101, ?, ?, ?)", new Object[]{now - 10, now + 50, now + 30});
        Utilities.dbMgr[2].getDB().execSQL("insert into my_fastpasses values (102, ?, ?, ?)", new Object[]{now - 20, now + 40, now + 20});
        MyFastpassesFragment mine = (MyFastpassesFragment) open(main, R.id.fragment_my_fastpasses);
        ListView list = mine.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // With fastpasses on record, the status bar is expected to show.
        assertEquals(android.view.View.VISIBLE, mine.getView().findViewById(R.id.status_bar).getVisibility());

        // Delete on the first row leaves one row; converting the row that is then first gives it
        // id 190.
        choose(mine, R.id.delete, 0);
        assertEquals(1, list.getAdapter().getCount());
        choose(mine, R.id.convert_to_generic, 0);
        assertEquals(190, ((ListRow) list.getAdapter().getItem(0)).getId());

        // The look-ahead button must open FastpassFragment with a reference time of now + 30, the
        // third value stored for 101. The fragment also needs a visible floating button, and that
        // button leads back to My Fastpasses.
        mine.getView().findViewById(R.id.look_ahead).performClick();
        pump(() -> false, 200);
        Fragment planning = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(planning instanceof FastpassFragment);
        assertEquals(now + 30, planning.getArguments().getInt(FastpassFragment.REFERENCE_TIME_KEY));
        assertEquals(android.view.View.VISIBLE, planning.getView().findViewById(R.id.fab).getVisibility());
        planning.getView().findViewById(R.id.fab).performClick();
        pump(() -> false, 200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyFastpassesFragment);
    }

    @Test
    public void fastpassJumpAndReachedReturnTimeBecomeMessages() {
        CustomAlertHandler handler = (CustomAlertHandler) main.getControl().getAlertHandler();
        // Because done is always true, tick returns as soon as both clocks have moved and the
        // minute tick was delivered; it only moves time three minutes on.
        assertTrue(tick(main, 3, () -> true));
        // The alert for 101 is set relative to the clock after that first move. The next tick then
        // pumps until the handler no longer holds an alert for 101, for at most 10 seconds of real
        // time, and each message is read back as header and body.
        handler.updateAlerts(101, new CustomAlertDTO('\0', 0, MasterControl.getCurrentTimeInMins() + 15));
        assertTrue(tick(main, 12, () -> !handler.attractionHasAlert(101)));
        List<String> bodies = new ArrayList<>();
        for (MessageDTO message : MessageDAO.getMessages()) bodies.add(message.getHeader() + ": " + message.getBody());
        assertTrue(bodies.toString(), bodies.contains("Mountain Mine Train: Fastpass return times jumped by 30 min"));
        assertTrue(bodies.toString(), bodies.stream().anyMatch(b -> b.startsWith("Pirate Cove Cruise: Return time ")));

        // A jump for an attraction the app no longer knows is skipped, and the rest of the update goes on.
        main.getControl().processDownload(main, new Gson().fromJson("{'fastpassTimes':[{'id':999,'t0':20,'l0':1}],'asOf':1}", CustomDownloadDTO.class));
        main.getControl().processDownload(main, new Gson().fromJson(
                "{'fastpassTimes':[{'id':999,'t0':25,'l0':9,'t1':20,'l1':1},{'id':104,'t0':25,'l0':4}],'asOf':1}", CustomDownloadDTO.class));
        // The lead_units value for 104 is read from fastpass_times, and it must be 20 after the
        // second download.
        Cursor lead = Utilities.dbMgr[1].getDB().rawQuery("select lead_units from fastpass_times where attraction_id = 104", null);
        lead.moveToFirst();
        assertEquals(20, lead.getInt(0));
        lead.close();
    }
}
