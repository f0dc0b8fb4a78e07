/*
 * Tests the history tab. ShowFragment lists a chosen day's readings newest first, charts the day,
 * week or month with one entry per day, marks calendar days that have readings and pages between
 * months. All of this is fed by BloodGlucoseDao queries run on the background thread. Each test
 * seeds the database through the DAO, opens the tab with history, then waits on the main looper
 * for the list, chart data or calendar to update. Further cases cover redrawing in a comma-decimal
 * locale, a reload that finishes after the screen closes, day placement in week and month ranges,
 * and the DAO's day, week and month boundaries.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ShowFragmentTest {

    private MainActivity activity;
    private BloodGlucoseDao dao;

    @Before
    public void setUp() {
        Host.reset();
        activity = Host.startManual();
        dao = BloodGlucoseDao.getInstance(activity);
    }

    /**
     * Builds a local timestamp from a 1-based month, with seconds and milliseconds zeroed so
     * stored times compare exactly; at(2026, 12, 14, 8, 0) is 14 December 2026 08:00 local time.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Only time, mode, glucose in mg/dl, mood and note vary in these tests; the other arguments
     * stay fixed.
     */
    private static MeasureRecord record(long time, float glucose, int mode, int mood, String note) {
        return new MeasureRecord(time, "", mode, glucose, 0, mood, note, 0);
    }

    /**
     * Checks the history tab and commits the fragment transaction at once so the ShowFragment can
     * be found.
     */
    private ShowFragment history() throws Exception {
        ((RadioGroup) activity.findViewById(R.id.main_tabs)).check(R.id.tab_show);
        activity.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ShowFragment) {
                return (ShowFragment) f;
            }
        }
        throw new AssertionError("no history tab");
    }

    /**
     * Returns the first calendar cell whose text is the day number, failing the test when none
     * matches.
     */
    private View dayCell(ShowFragment show, int day) {
        ViewGroup grid = show.calendarView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (String.valueOf(day).contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void historyListsChartsAndMarksTheStoredReadings() throws Exception {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        // A second day in the same month that is never today.
        int other = d == 1 ? 2 : 1;
        dao.save(record(at(y, m, d, 0, 10), 100, 0, 0, "early"));
        dao.save(record(at(y, m, d, 0, 20), 150, 1, 3, "later"));
        dao.save(record(at(y, m, other, 9, 0), 90, 2, 1, "other day"));
        final ShowFragment show = history();
        // Waiting for cachedRecords as well ensures the chart data has loaded, not only the list.
        Host.until(() -> show.recordList.getChildCount() == 2 && show.cachedRecords != null);
        View newest = show.recordList.getChildAt(0);
        // The list is newest first: the 00:20 reading, type 1, 150 mg/dl shown as 8.3 mmol/l, mood
        // 3.
        assertEquals("00:20", ((TextView) newest.findViewById(R.id.text_time)).getText().toString());
        assertEquals("餐后", ((TextView) newest.findViewById(R.id.text_type)).getText().toString());
        assertEquals("8.3", ((TextView) newest.findViewById(R.id.text_glucose_value)).getText().toString());
        assertEquals("口渴", ((TextView) newest.findViewById(R.id.text_status)).getText().toString());
        assertEquals(View.GONE, show.rootView.findViewById(android.R.id.empty).getVisibility());

        // day range: the day's two readings padded to seven; the chart is redrawn for each range
        assertEquals(7, show.cachedRecords.size());
        assertTrue(show.chartContainer.getChildAt(0) instanceof GraphicalView);
        show.rangeGroup.check(R.id.show_month);
        // The month range holds one entry per day of the current month, e.g. 31 for December.
        Host.until(() -> show.cachedRecords.size() == today.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The chart is replaced, not added, so the container still holds a single view.
        assertEquals(1, show.chartContainer.getChildCount());

        Host.until(() -> dayCell(show, d).isActivated() && dayCell(show, other).isActivated());
        // Day 3, or 4 when today is 3, has no readings and stays unmarked; it can be neither today
        // nor the other day, which is 1 or 2.
        assertFalse(dayCell(show, d == 3 ? 4 : 3).isActivated());

        // Clicking a row opens a dialog with its type, value, mood and note.
        show.recordList.getChildAt(0).performClick();
        String message = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("餐后") && message.contains("8.3") && message.contains("口渴") && message.contains("later"));

        // Choosing a day shows its date in the summary and reloads the list with that day's one
        // reading.
        dayCell(show, other).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(at(y, m, other, 9, 0)),
                show.summaryText.getText().toString());
        Host.until(() -> show.recordList.getChildCount() == 1);

        TextView label = (TextView) show.rootView.findViewById(R.id.chosen_date);
        Calendar previous = (Calendar) today.clone();
        previous.set(Calendar.DAY_OF_MONTH, 1);
        previous.add(Calendar.MONTH, -1);
        // The label shows month then year; one step back and then two forward end one month after
        // the current one.
        show.rootView.findViewById(R.id.date_prev).performClick();
        assertEquals(new SimpleDateFormat("MM月yyyy年", Locale.getDefault()).format(previous.getTime()), label.getText().toString());
        show.rootView.findViewById(R.id.date_next).performClick();
        show.rootView.findViewById(R.id.date_next).performClick();
        previous.add(Calendar.MONTH, 2);
        assertEquals(new SimpleDateFormat("MM月yyyy年", Locale.getDefault()).format(previous.getTime()), label.getText().toString());
    }

    @Test
    public void eachRangeIsChartedInACommaDecimalLocale() throws Exception {
        dao.save(record(System.currentTimeMillis(), 100, 0, 0, ""));
        ShowFragment show = history();
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes numbers with a decimal comma; the locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Each loader runs synchronously here and must replace the chart view, so none of the
            // three ranges fails under comma formatting.
            for (Runnable loader : new Runnable[]{new ShowDailyLoader(show), new ShowWeeklyLoader(show), new ShowMonthlyLoader(show)}) {
                View chart = show.chartContainer.getChildAt(0);
                loader.run();
                assertNotSame(chart, show.chartContainer.getChildAt(0));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reloadKeepsTheShownListUntilRedrawnAndEndsQuietlyOnceTheScreenCloses() throws Exception {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        dao.save(record(at(y, m, d, 0, 10), 100, 0, 0, "first"));
        dao.save(record(at(y, m, d, 0, 20), 120, 0, 0, "second"));
        final ShowFragment show = history();
        Host.until(() -> show.recordList.getChildCount() == 2);
        // Choosing a day without readings queues a reload. drain finishes the query, but the
        // looper has not run, so the old two rows are still shown.
        dayCell(show, d == 1 ? 2 : 1).performClick();
        Host.drain();
        // Row 1 is the older reading, first, because the newest is on top; the list still answers
        // clicks before it is redrawn.
        show.recordList.getChildAt(1).performClick();
        String message = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("first"));
        // Idling the looper applies the empty result.
        Host.until(() -> show.recordList.getChildCount() == 0);

        // The gate task occupies the background thread, so the loads queued next wait behind it
        // until after the activity is destroyed.
        final CountDownLatch gate = new CountDownLatch(1);
        final Thread[] worker = new Thread[1];
        ExecutorServiceUtil.getInstance().execute(() -> {
            worker[0] = Thread.currentThread();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Switching to week and picking today queue loads that can run only after destroy.
        show.rangeGroup.check(R.id.show_week);
        dayCell(show, d).performClick();
        Host.controller.destroy();
        gate.countDown();
        Host.drain();
        worker[0].join(500);
        // join(500) returns after its timeout because the thread keeps running. Its being alive
        // shows that the loads finished on the destroyed screen without ending that thread.
        assertTrue(worker[0].isAlive());
    }

    @Test
    public void weekAndMonthRangesGetOneEntryPerDay() throws Exception {
        ShowFragment show = history();
        // The checked range decides how arrangeRecords lays out entries: week here, month below.
        show.rangeGroup.check(R.id.show_week);
        MeasureRecord monday = record(at(2026, 12, 14, 8, 0), 100, 0, 0, "");
        MeasureRecord tuesday = record(at(2026, 12, 15, 9, 0), 110, 0, 0, "");
        MeasureRecord tuesdayLater = record(at(2026, 12, 15, 18, 0), 120, 0, 0, "");
        MeasureRecord sunday = record(at(2026, 12, 20, 20, 0), 130, 0, 0, "");
        MeasureRecord sundayBefore = record(at(2026, 12, 13, 20, 0), 140, 0, 0, "");
        List list = new ArrayList();
        list.add(sundayBefore);
        list.add(monday);
        list.add(tuesday);
        list.add(tuesdayLater);
        list.add(sunday);
        // The reference day, Wednesday 16 December 2026, gives the week Monday 14 to Sunday 20.
        // The record of 13 December falls outside it, and of the two Tuesday records only the
        // first one listed is kept.
        List week = ShowFragment.arrangeRecords(show, list, at(2026, 12, 16, 12, 0));
        assertEquals(7, week.size());
        assertEquals(monday, week.get(0));
        assertEquals(tuesday, week.get(1));
        // A day without a record gets a placeholder with time 0, here Wednesday at index 2.
        assertEquals(0, ((MeasureRecord) week.get(2)).time);
        assertEquals(sunday, week.get(6));
        // An empty list still yields seven placeholders.
        assertEquals(7, ShowFragment.arrangeRecords(show, new ArrayList(), at(2026, 12, 16, 12, 0)).size());

        show.rangeGroup.check(R.id.show_month);
        list.clear();
        MeasureRecord fifteenth = record(at(2026, 2, 15, 8, 0), 100, 0, 0, "");
        list.add(fifteenth);
        List month = ShowFragment.arrangeRecords(show, list, at(2026, 2, 3, 12, 0));
        // February 2026 has 28 days; the 15th sits at index 14, and the 14th is a placeholder.
        assertEquals(28, month.size());
        assertEquals(fifteenth, month.get(14));
        assertEquals(0, ((MeasureRecord) month.get(13)).time);
    }

    @Test
    public void daoListsTheLocalDayMondayToSundayWeekAndCalendarMonth() {
        // Each pair straddles a boundary: end of November and start of December, the Sunday before
        // and the Monday of the week 14 to 20 December, that week's last minute and the next
        // Monday, and the end of 2026 and the start of 2027.
        long[] times = {at(2026, 11, 30, 23, 59), at(2026, 12, 1, 0, 0), at(2026, 12, 13, 23, 59),
                at(2026, 12, 14, 0, 0), at(2026, 12, 20, 23, 59), at(2026, 12, 21, 0, 0),
                at(2026, 12, 31, 23, 59), at(2027, 1, 1, 0, 0)};
        for (long time : times) {
            dao.save(record(time, 100, 0, 0, ""));
        }
        // Noon on 1 December covers only that local day, so the 23:59 reading on 30 November is
        // left out.
        assertEquals(1, dao.listByDay("time ASC", at(2026, 12, 1, 12, 0)).size());
        assertEquals(times[1], ((MeasureRecord) dao.listByDay("time ASC", at(2026, 12, 1, 12, 0)).get(0)).time);
        // Thursday 17 December falls in the week Monday 14 to Sunday 20, so only times[3] and
        // times[4] match.
        List week = dao.listByWeek("time ASC", at(2026, 12, 17, 12, 0));
        assertEquals(2, week.size());
        assertEquals(times[3], ((MeasureRecord) week.get(0)).time);
        assertEquals(times[4], ((MeasureRecord) week.get(1)).time);
        // The month query keeps the six December readings, newest first with time DESC.
        List month = dao.listByMonth("time DESC", at(2026, 12, 17, 12, 0));
        assertEquals(6, month.size());
        assertEquals(times[6], ((MeasureRecord) month.get(0)).time);
        assertEquals(times[1], ((MeasureRecord) month.get(5)).time);
        // listDates gives one entry per distinct day, eight here, starting with the oldest.
        assertEquals("2026-11-30", dao.listDates().get(0));
        assertEquals(8, dao.listDates().size());
    }
}
