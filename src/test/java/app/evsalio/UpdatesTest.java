/*
 * Follows the data the app downloads into its tables and on to the screen. It checks wait-time
 * readings being moved into their current and previous columns, a new day resetting park state and
 * asking for schedules again, park hours marking a park as done, and down or back-up changes
 * becoming messages. The tests work on the inherited main activity: tick moves the app forward
 * until a condition holds, and processDownload feeds JSON straight into the control.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;

import android.database.Cursor;

import app.evsalio.base.BaseTimeUtils.TimeLabel;
import app.evsalio.base.Database;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.MessageDTO;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dto.CustomDownloadDTO;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3 (updates) and job 6 (wait-time messages). */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends AppTest {
    @Test
    public void waitTimesDownloadUpdatesTablesCachesAndList() throws Exception {
        assertEquals(10, WaitTimeDAO.getWaitTime(101));
        // The reading starts at 10 and must reach 15 within three ticks.
        assertTrue(tick(main, 3, () -> WaitTimeDAO.getWaitTime(101) == 15));

        // The new reading goes into wait_units and the one before it moves to wait_units1, so the
        // query shows 15 and 10.
        Cursor row = Utilities.dbMgr[1].getDB().rawQuery("select wait_units, wait_units1 from wait_times where attraction_id = 101", null);
        row.moveToFirst();
        assertEquals(15, row.getInt(0));
        assertEquals(10, row.getInt(1));
        row.close();
        assertEquals("15", rowFor(main, "Pirate Cove Cruise").getTimeString());
    }

    @Test
    public void newDayResetsParksAndAsksForSchedulesAgain() throws Exception {
        long today = Utilities.recallLong(main.getString(R.string.key_current_date_code), 0);
        ParkDAO.setDone(2, true);
        // A stored date code one day behind makes the next launch treat it as a new day.
        Utilities.saveLong(main.getString(R.string.key_current_date_code), today - 1);
        main.finish();

        launch();
        // The new day clears the done flag on park 2 and sets waits back to scheduled to open; the
        // stored date code then returns to today once the schedules are requested again.
        assertFalse(ParkDAO.isDone(2));
        assertEquals(TimeLabel.SCHEDULED_TO_OPEN.getTimeCode(), WaitTimeDAO.getWaitTime(101));
        assertTrue(pump(() -> Utilities.recallLong(main.getString(R.string.key_current_date_code), 0) == today, 10000));
    }

    @Test
    public void parkClosingMarksItDone() {
        // Gson reads leniently by default, so the single-quoted JSON is accepted. A park whose
        // start and end are both 0 is marked done after the next time update, and its attractions
        // show finished for the day.
        main.getControl().processDownload(main, new Gson().fromJson(
                "{'parkHours':[{'id':3,'st':0,'et':0}],'asOf':1}", CustomDownloadDTO.class));
        main.getControl().updateCurrentTime(main);
        assertTrue(ParkDAO.isDone(3));
        assertFalse(ParkDAO.isDone(1));
        assertEquals(TimeLabel.FINISHED_FOR_THE_DAY.getTimeCode(), WaitTimeDAO.getWaitTime(301));
    }

    @Test
    public void hoursForANewParkLeaveTheOtherParksRows() {
        // Storing hours for park 4 must not remove other rows: park 1 keeps its row, now with end
        // 1200, alongside the new park 4 row.
        main.getControl().processDownload(main, new Gson().fromJson(
                "{'parkHours':[{'id':4,'st':60,'et':600},{'id':1,'st':0,'et':1200}],'asOf':1}", CustomDownloadDTO.class));
        List<String> rows = new ArrayList<>();
        Cursor cursor = Utilities.dbMgr[1].getDB().rawQuery("select park_id, end_time_offset from park_hours where park_id in (1, 4) order by park_id", null);
        while (cursor.moveToNext()) rows.add(cursor.getInt(0) + ":" + cursor.getInt(1));
        cursor.close();
        assertEquals(List.of("1:1200", "4:600"), rows);
    }

    @Test
    public void attractionGoingDownAndComingBackUpAddsTwoMessages() throws Exception {
        // Attraction 103 reads 25 by tick 3, is down by tick 4 and is back up at 30 by tick 8.
        assertTrue(tick(main, 3, () -> WaitTimeDAO.getWaitTime(103) == 25));
        assertTrue(tick(main, 4, () -> WaitTimeDAO.isAttractionDown(103)));
        assertTrue(tick(main, 8, () -> WaitTimeDAO.getWaitTime(103) == 30));
        List<String> bodies = new ArrayList<>();
        // Messages are matched by header, which is the attraction name, so only 103's messages are
        // collected. The down time 6:08 and back-up time 6:16 give the 8 minutes down.
        for (MessageDTO message : MessageDAO.getMessages()) {
            if (message.getHeader().equals(AttractionDAO.getAttraction(103).getName())) bodies.add(message.getBody());
        }
        assertEquals(List.of("Down at 6:08", "Back up at 6:16 after 8 min down"), bodies);
    }
}
