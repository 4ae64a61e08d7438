/*
 * Checks the app's pure rules against fixed inputs: how rows are ordered under three sort types,
 * how minutes map onto colour-level indexes, how typed times and waits are parsed and formatted,
 * and how fastpass windows and countdown text are worked out. Before each test, setUp starts the
 * local server at 06:02, launches the app and waits until the app clock reads minute 2. The
 * countdown results depend on that current minute. tearDown stops the server, so every test starts
 * its own.
 */
package app.evsalio;

import static app.evsalio.AppDriver.*;
import static org.junit.Assert.*;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.MasterControl;
import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: sorting, level colours, time entry and fastpass windows. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        startServer("06:02");
        launch();
        // The app counts minutes from 6:00, so the clock reads 2 once launch has taken the 06:02
        // time; the countdown assertions in fastpassWindowsRoundCapAndCountDown subtract this 2.
        pump(() -> MasterControl.getCurrentTimeInMins() == 2, 2000);
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /**
     * Only title, area and time vary, and every other constructor argument is the same for all
     * rows, so any difference in order comes from those three values alone.
     */
    private static ListRow row(String title, String area, int time) {
        return new ListRow(1, -1, title, 1, area, null, time, -1, null, -1, -1);
    }

    @Test
    public void sortingSkipsLeadingTheAndAAndGroupsByArea() {
        List<ListRow> rows = new ArrayList<>(Arrays.asList(row("The Zephyr", "B", 5), row("Theater Show", "A", 20),
                row("A Boat", "B", 30), row("\"Carousel\"", "A", 10)));
        // The leading word "The" and "A" and a leading quote are skipped when comparing titles,
        // which gives Boat, Carousel, Theater, Zephyr; "Theater Show" keeps its "The" because it
        // is not a separate word.
        rows.sort(new RowSorter(RowSorter.SortType.ALPHA_ASC));
        assertEquals(List.of("A Boat", "\"Carousel\"", "Theater Show", "The Zephyr"), titles(rows));
        // Rows are grouped by area, then ordered by time within the group: area A gives Carousel
        // (10) and Theater (20), then area B gives Zephyr (5) and Boat (30).
        rows.sort(new RowSorter(RowSorter.SortType.GROUP_TIME_ASC));
        assertEquals(List.of("\"Carousel\"", "Theater Show", "The Zephyr", "A Boat"), titles(rows));
        // Time alone decides the order here: 5, 10, 20, 30.
        rows.sort(new RowSorter(RowSorter.SortType.TIME_ASC));
        assertEquals(List.of("The Zephyr", "\"Carousel\"", "Theater Show", "A Boat"), titles(rows));
    }

    /**
     * Turns rows into their titles, so the whole order can be compared with a single assertEquals.
     */
    private static List<String> titles(List<ListRow> rows) {
        List<String> titles = new ArrayList<>();
        for (ListRow row : rows) titles.add(row.getTitle());
        return titles;
    }

    @Test
    public void levelIndexPicksThresholdsAndLeavesStatusCodesNeutral() {
        int[] waits = app().getResources().getIntArray(R.array.wait_times_levels_std);
        // Each wait is placed against the thresholds in the standard wait array: 0 gives level 0,
        // 15 gives 1, 20 gives 2 and 90 gives the top level 4.
        assertEquals(0, Utilities.getStyleIndex(0, waits, false));
        assertEquals(1, Utilities.getStyleIndex(15, waits, false));
        assertEquals(2, Utilities.getStyleIndex(20, waits, false));
        assertEquals(4, Utilities.getStyleIndex(90, waits, false));
        // A status code such as temporarily closed is not treated as a wait, so it gets neutral
        // index 0 instead of a threshold level.
        assertEquals(0, Utilities.getStyleIndex(BaseTimeUtils.TimeLabel.TEMPORARILY_CLOSED.getTimeCode(), waits, false));
        int[] use = app().getResources().getIntArray(R.array.use_fastpass_levels_std);
        // With the last argument true, the fastpass-use array is read: -5 gives 1 and 0 gives 2,
        // while 2001 (the value getFastpassMinutesRemaining returns below) drops to neutral 0.
        assertEquals(1, Utilities.getStyleIndex(-5, use, true));
        assertEquals(2, Utilities.getStyleIndex(0, use, true));
        assertEquals(0, Utilities.getStyleIndex(2001, use, true));
        // There must be seven text colours, enough for every index the level arrays can produce.
        assertEquals(app().getResources().obtainTypedArray(R.array.text_colors).length(), 7);
    }

    @Test
    public void typedTimesBecomeMinutesAfterSixAndWaitsFormat() {
        // Typed digits without a colon are read as clock times and turned into minutes after 6:00.
        // "300" is 3:00 PM, 9 hours on, so 540. "0300" is 3:00 AM the next night, 21 hours on, so
        // 1260. "1515" is 9 h 15 after six, so 555.
        assertEquals(540, BaseTimeUtils.convertTimeToOffset("300"));
        assertEquals(1260, BaseTimeUtils.convertTimeToOffset("0300"));
        assertEquals(555, BaseTimeUtils.convertTimeToOffset("1515"));
        // A typed colon is rejected with -1 by this entry path.
        assertEquals(-1, BaseTimeUtils.convertTimeToOffset("3:00"));
        // Clock strings with am/pm are also measured from 6:00: 2:35 PM is 8 h 35 on, so 515, and
        // midnight is 18 h on, so 1080.
        assertEquals(515, BaseTimeUtils.convertTimeToMins("2:35PM"));
        assertEquals(1080, BaseTimeUtils.convertTimeToMins("12:00am"));
        // With hours on, 75 minutes is shown as 1:15; with hours off it stays 75, and the status
        // code 985 is shown as the word "down".
        assertEquals("1:15", BaseTimeUtils.getWaitText(75, true, false));
        assertEquals("75", BaseTimeUtils.getWaitText(75, false, false));
        assertEquals("down", BaseTimeUtils.getWaitText(985, true, false));
        assertEquals("2h 15 min", Utilities.getIntervalText(135, true, false));
    }

    @Test
    public void fastpassWindowsRoundCapAndCountDown() {
        // These pin the rounding and end-time results for the given inputs, so any change to the
        // window arithmetic shows up here.
        assertEquals(602, FastpassTimeUtils.roundMinutes(23, 600));
        assertEquals(600, FastpassTimeUtils.roundMinutes(25, 600));
        assertEquals(60, FastpassTimeUtils.calcFastpassEndTime(101, 0));
        assertEquals(840, FastpassTimeUtils.calcFastpassEndTime(107, 800));
        assertEquals(845, FastpassTimeUtils.adjustFastpassEndTime(101, 830, true));
        assertEquals(595, FastpassTimeUtils.adjustFastpassStartTime(600, true));
        // Countdowns are taken from the current minute 2: start 10 is 8 minutes away, end 70
        // leaves 68, shown as 1 hour 8 minutes, and 0 lies 2 minutes in the past.
        assertEquals("in 8 minutes", FastpassTimeUtils.getCountdownText(10, 100, false));
        assertEquals("1 hour 8 minutes left", FastpassTimeUtils.getCountdownText(0, 70, true));
        assertEquals("2 minutes ago", FastpassTimeUtils.getCountdownText(0, 0, false));
        assertEquals(2001, FastpassTimeUtils.getFastpassMinutesRemaining(0, 0));
    }
}
