/*
 * Exercises the History page against reports made the way a user makes them. Each test starts the
 * app, connects an Oximeter through the Home page's Bluetooth pop-up, streams readings and
 * disconnects, then checks what the History tab, the all-data pop-up and export show. record()
 * makes one report per call and keeps lastSecond, so no two reports share a wall-clock second. ox
 * is created by a test's first record() and reused by later calls. Pop-ups are reached through
 * latestPopup(), and list rows are clicked by building them from their adapters with tap().
 */
package com.garratec.oxicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.utils.chart.MaxAndMinValue;
import com.garratec.oxicare.utils.date_utils.DateUtil;
import com.garratec.oxicare.utils.file.FileUtil;
import com.garratec.oxicare.utils.file.du.DataUtil;
import com.garratec.oxicare.utils.fp.FileProviderUtil;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import oximeter.Oximeter;

/** The History page, with reports recorded through the Home page. */
public class HistoryPageTest extends AppTestBase {
    private static final String GUEST = "SHANG-HAI-BERRY-MED";
    private Oximeter ox;
    private long lastSecond;

    @Before
    public void skipNotice() {
        RuntimeEnvironment.getApplication().getSharedPreferences("per", Context.MODE_PRIVATE)
                .edit().putBoolean("Permission", true).commit();
    }

    /** Connects, streams each (spo2, pr) pair for the given seconds, disconnects (one report). */
    private void record(int seconds, int... spo2pr) throws InterruptedException {
        // JUnit makes a new instance for each test, so ox starts null in every test. Only the
        // first record() creates and advertises it, and later reports reuse the same device.
        if (ox == null) {
            ox = new Oximeter("BerryMed", "00:A0:50:11:22:33", -48);
            ox.advertise();
        }
        // Opens the Bluetooth pop-up from the Home page, lets 300 ms of looper time pass, then
        // presses the connect button on row 0 of its device list.
        click(R.id.home_bluetooth);
        run(300);
        tap(latestPopup().getContentView().findViewById(R.id.ble_listView), 0, R.id.ble_connect);
        // Arguments are read in pairs: record(6, 96, 70, 99, 75) streams 96/70 for 6 s and then
        // 99/75 for 6 s, making a 12 s report. 35 is passed as the third stream value each time,
        // and the tests below expect it to show as PI 3.
        for (int i = 0; i < spo2pr.length; i += 2) {
            ox.stream(spo2pr[i], spo2pr[i + 1], 35);
            run(seconds * 1000L);
        }
        ox.stopStream();
        // Reports are named and dated by the real second: one report a second.
        while (System.currentTimeMillis() / 1000 <= lastSecond) Thread.sleep(20);
        ox.disconnect();
        run(300);
        // Remembers the second in which this report ended, so the wait loop in the next record()
        // spins until the clock has passed it.
        lastSecond = System.currentTimeMillis() / 1000;
    }

    /**
     * Adds a user through the User page's add pop-up and ends on the History tab, so callers can
     * click its controls at once.
     */
    private void addUser(String name) {
        click(R.id.radio_report);
        click(R.id.user_add);
        View add = latestPopup().getContentView();
        ((EditText) add.findViewById(R.id.add_name)).setText(name);
        add.findViewById(R.id.add_save).performClick();
        run(100);
        click(R.id.radio_monitor);
    }

    private View openAllData() {
        click(R.id.radio_monitor);
        click(R.id.history_all_data);
        return latestPopup().getContentView();
    }

    /**
     * Builds a fresh row view for the position (no convertView) and clicks its child rowId. The
     * click works through listeners the adapter set on that child, without the row being laid out
     * in the list. The 50 ms of looper time then lets the result arrive.
     */
    private static void tap(ListView list, int position, int rowId) {
        list.getAdapter().getView(position, null, list).findViewById(rowId).performClick();
        run(50);
    }

    private LineChart chart(int id) {
        return find(id);
    }

    /**
     * Returns the entry count of the chart's first data set, one entry per charted sample.
     */
    private static int points(LineChart c) {
        return c.getData().getDataSetByIndex(0).getEntryCount();
    }

    private static void assertYRange(LineChart c, float min, float max) {
        assertEquals(min, c.getAxisLeft().getAxisMinimum(), 0);
        assertEquals(max, c.getAxisLeft().getAxisMaximum(), 0);
    }

    /** The visible x window, as setVisibleXRange set it on the chart stand-in. */
    private static float window(LineChart c) throws Exception {
        // The field is private to the chart class, so it is read by reflection. Its value is
        // compared with 10 for Slide and 12 for All in the tests below.
        java.lang.reflect.Field f = LineChart.class.getDeclaredField("mVisibleXRangeMaximum");
        f.setAccessible(true);
        return f.getFloat(c);
    }

    private String exportToast() {
        // Clears earlier toasts first, so a null result means export showed none.
        ShadowToast.reset();
        click(R.id.history_export);
        return latestToast();
    }

    private List<ReportHistory> reports(String uuid) {
        // A new PublicImpl on each call reads the database as it is now. With two guest reports,
        // index 0 is the older one, which the date checks below rely on.
        return new PublicImpl(activity).findAllReportHistoryByUuid(uuid);
    }

    @Test
    public void historyTabAfterRecordingChartsLatestReportWithAllAndSlide() throws Exception {
        start();
        record(2, 90, 60);
        record(6, 96, 70, 99, 75);
        // Tapping the tab raises a new loading dialog at once, and the charts are read only after
        // a further 600 ms.
        Dialog before = ShadowDialog.getLatestDialog();
        find(R.id.radio_monitor).performClick();
        run(20);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(before, loading);
        assertTrue(loading.isShowing());
        run(600);
        LineChart spo2 = chart(R.id.spo2_chart), pr = chart(R.id.pr_chart);
        assertEquals(12, points(spo2));
        assertEquals(12, points(pr));
        assertYRange(spo2, 95, 100);
        assertYRange(pr, 69, 76);
        assertEquals(10f, window(spo2), 0);
        click(R.id.rb_all);
        assertEquals(12f, window(spo2), 0);
        assertEquals(12f, window(pr), 0);
        click(R.id.rb_slide);
        assertEquals(10f, window(pr), 0);
    }

    @Test
    public void allDataListsUsersAndReportsAndChartsTheChosenOne() throws Exception {
        start();
        record(3, 96, 70, 98, 72);
        record(2, 90, 60);
        List<ReportHistory> guest = reports(GUEST);
        ListView dates = openAllData().findViewById(R.id.all_date_listView);
        // The date list shows newest first: row i holds guest.get(1 - i), so row 0 is the 2-sample
        // report, which tapping charts.
        for (int i = 0; i < 2; i++) {
            TextView shown = dates.getAdapter().getView(i, null, dates).findViewById(R.id.data_adapter_title);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(guest.get(1 - i).get_StartTime() * 1000L), shown.getText().toString());
        }
        tap(dates, 0, R.id.his_rl);
        assertEquals(2, points(chart(R.id.spo2_chart)));

        // Once Ann is added, the user list holds Ann then Guest, and the date list starts empty.
        // Tapping Guest shows both reports, and tapping Ann empties the list again.
        addUser("Ann");
        View content = openAllData();
        PopupWindow pop = latestPopup();
        ListView users = content.findViewById(R.id.all_user_listView);
        dates = content.findViewById(R.id.all_date_listView);
        assertEquals("Ann", users.getAdapter().getItem(0));
        assertEquals("Guest", users.getAdapter().getItem(1));
        assertEquals(0, dates.getAdapter().getCount());
        tap(users, 1, R.id.user_rl);
        assertEquals(2, dates.getAdapter().getCount());
        tap(users, 0, R.id.user_rl);
        assertEquals(0, dates.getAdapter().getCount());
        tap(users, 1, R.id.user_rl);
        // Choosing the older, 6-sample report closes the pop-up. Its SpO2 of 96..98 gives an axis
        // of 95..99.
        tap(dates, 1, R.id.his_rl);
        assertFalse(pop.isShowing());
        LineChart spo2 = chart(R.id.spo2_chart);
        assertEquals(6, points(spo2));
        assertYRange(spo2, 95, 99);
        JSONArray time = DataUtil.getJsData(guest.get(0).get_DataPath()).getJSONArray("timeArray");
        // A touch at i/6 of the content width, measured from the left padding, picks sample i: i =
        // 0 lands on the left edge and i = 5 five sixths across. The marker then shows that
        // sample's time from timeArray and its readings: 96/70 in the report's first half, 98/72
        // in its second.
        for (int i : new int[]{0, 5}) {
            float x = spo2.getPaddingLeft()
                    + i / 6f * (spo2.getWidth() - spo2.getPaddingLeft() - spo2.getPaddingRight());
            long t = SystemClock.uptimeMillis();
            spo2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, spo2.getHeight() / 2f, 0));
            assertEquals("Time: " + DateUtil.HOUR_MINUTE_SECOND(time.getLongValue(i)) + "\nSpO2: "
                            + (i == 0 ? "96\nPR: 70" : "98\nPR: 72") + "\nPI: 3",
                    ((TextView) spo2.getMarker().findViewById(R.id.tvContent)).getText().toString());
        }
    }

    @Test
    public void exportWritesTheSheetAndSharesItOrSaysNoData() throws Exception {
        start();
        File dir = new File(FileUtil.EXCEL_FILE_PATH, "Guest");
        // Before any report exists, export says No data and makes no Guest folder.
        assertEquals("No data", exportToast());
        assertFalse(dir.exists());
        // Makes one 3 s report at 96/70, charts it after 1.6 s of looper time, then exports it.
        record(3, 96, 70);
        click(R.id.radio_monitor);
        run(1600);
        click(R.id.history_export);
        // Export starts a chooser for a result. The chooser wraps ACTION_SEND, whose stream is a
        // content URI from the app's file provider pointing at the only .xls in excel/Guest.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.garratec.oxicare.fileProvider", uri.getAuthority());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".xls"));
        assertTrue(uri.getPath().endsWith("/OxiCare/excel/Guest/" + files[0].getName()));
        assertEquals(uri.toString(), FileProviderUtil.fpPath(files[0].getPath()));
        // The sheet has a header row and one row per sample, so 3 samples make 4 rows. Row 3 is
        // the last sample, so its sn is 3 and its time is timeArray[2].
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        assertEquals(4, sheet.getRows());
        long time = DataUtil.getJsData(reports(GUEST).get(0).get_DataPath())
                .getJSONArray("timeArray").getLongValue(2);
        String[] expected = {"sn", "name", "spo2", "pr", "pi", "time",
                "3", "Guest", "96", "70", "3", DateUtil.YEAR_MONTH_DAY_HOUR_MINUTE_SECOND(time)};
        for (int c = 0; c < 6; c++) {
            assertEquals(expected[c], sheet.getCell(c, 0).getContents());
            assertEquals(expected[c + 6], sheet.getCell(c, 3).getContents());
        }
        // The fragment's request code 100 comes back through the activity: "Sent".
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Sent", latestToast());

        // The guest's report, charted while Ann is the current user, is exported under the guest.
        addUser("Ann");
        chartGuestReport();
        click(R.id.radio_monitor);
        click(R.id.history_export);
        // The export goes to the Guest folder and its name column reads Guest, even though Ann was
        // added after the report.
        assertFalse(new File(FileUtil.EXCEL_FILE_PATH, "Ann").exists());
        assertEquals("Guest", Workbook.getWorkbook(dir.listFiles()[0]).getSheet(0).getCell(1, 1).getContents());
    }

    /** Charts the guest's newest report through the all-data pop, then goes to the User page. */
    private void chartGuestReport() {
        View pop = openAllData();
        ListView users = pop.findViewById(R.id.all_user_listView);
        // Guest is the last row of the user list once other users exist. Date row 0 is the guest's
        // newest report, the 3-sample one.
        tap(users, users.getAdapter().getCount() - 1, R.id.user_rl);
        tap(pop.findViewById(R.id.all_date_listView), 0, R.id.his_rl);
        assertEquals(3, points(chart(R.id.spo2_chart)));
        click(R.id.radio_report);
    }

    private void assertCleared() {
        // Goes to the History tab, then checks that both charts hold no data and that export
        // reports No data.
        click(R.id.radio_monitor);
        // A range button redraws nothing once the charts are cleared.
        click(this.<RadioButton>find(R.id.rb_all).isChecked() ? R.id.rb_slide : R.id.rb_all);
        assertNull(chart(R.id.spo2_chart).getData());
        assertNull(chart(R.id.pr_chart).getData());
        assertEquals("No data", exportToast());
    }

    private RecyclerView openSelectUser() {
        click(R.id.user_select);
        run(100);
        return latestPopup().getContentView().findViewById(R.id.select_user_listView);
    }

    @Test
    public void userChangesAndWipeClearTheCharts() throws Exception {
        start();
        record(3, 96, 70);
        chartGuestReport();
        addUser("Ann");
        assertCleared();
        chartGuestReport();
        openSelectUser().getChildAt(1).findViewById(R.id.delete_user_layout).performClick();
        run(100);
        assertCleared();
        chartGuestReport();
        swipeLeft(openSelectUser(), 0);
        // The swipe deletes a user, which leaves one in the database.
        assertEquals(1, new PublicImpl(activity).findAllUsers().size());
        assertCleared();
        chartGuestReport();
        ((ListView) find(R.id.user_set_listView)).performItemClick(null, 1, 1);
        run(100);
        ((ListView) latestPopup().getContentView().findViewById(R.id.settings_listView)).performItemClick(null, 0, 0);
        run(100);
        latestPopup().getContentView().findViewById(R.id.wipe_data_cancel_btn).performClick();
        run(100);
        assertCleared();
    }

    private static void swipeLeft(RecyclerView list, int position) {
        // Synthesises a leftward drag across the row's vertical middle: down at 90% of the list
        // width, then eight moves 10 ms apart, each 10% further left. The drag ends with up at
        // 10%, then 1 s of looper time.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        run(1000);
    }

    @Test
    public void dataFileRulesAndUnreadableRecordCleanUp() throws Exception {
        start();
        File raw = File.createTempFile("raw", ".txt");
        raw.deleteOnExit();
        Files.write(raw.toPath(), "98-72-5-100-97-70-4-".getBytes());
        // compress() reads the file named by tempPath, so pointing tempPath at this text makes
        // compress build a guest report from these values.
        FileUtil.tempPath = raw.getPath();
        FileUtil.compress(activity);
        ReportHistory good = reports(GUEST).get(0);
        JSONObject data = DataUtil.getJsData(good.get_DataPath());
        assertEquals("[98,97][72,70][5,4][100]", data.getJSONArray("spo2Array") + ""
                + data.getJSONArray("prArray") + data.getJSONArray("piArray") + data.getJSONArray("timeArray"));
        // maxAndMinValue returns the maximum first, then the minimum.
        assertEquals("[9,3]", MaxAndMinValue.maxAndMinValue(JSONArray.parseArray("[3,9,5]")).toJSONString());
        assertEquals("[7,7]", MaxAndMinValue.maxAndMinValue(JSONArray.parseArray("[7]")).toJSONString());
        assertEquals(0, MaxAndMinValue.maxAndMinValue(new JSONArray()).size());
        // Adds a second guest report, one second later, whose data path is the raw text file
        // rather than a JSON data file. Its end time is set through an update, which must succeed
        // and leave the good report's path unchanged.
        ReportHistory bad = new ReportHistory();
        bad.set_UserUuid(GUEST);
        bad.set_HistoryUuid("unreadable");
        bad.set_StartTime(good.get_StartTime() + 1);
        bad.set_DataPath(raw.getPath());
        new PublicImpl(activity).addReportHistory(bad);
        bad.set_EndTime(1);
        assertTrue(new PublicImpl(activity).updateReportHistoryByUuid(bad));
        assertEquals(good.get_DataPath(), new PublicImpl(activity)
                .findReportHistoryByHistoryUuid(good.get_HistoryUuid()).get_DataPath());
        // Flat triples of SpO2, PR and PI become one row each: comma-separated lines in the CSV,
        // and right-aligned columns with CRLF line ends in the text file.
        JSONArray triples = JSONArray.parseArray("[98,72,5,97,70,4]");
        assertTrue(new String(Files.readAllBytes(new File(FileUtil.writeCSV("Guest", GUEST, triples)).toPath()))
                .endsWith("SPO2,PR,PI\n98,72,5\n97,70,4\n"));
        assertTrue(new String(Files.readAllBytes(new File(FileUtil.writeTxt("Guest", GUEST, triples)).toPath()))
                .endsWith("  SPO2  PR   PI \r\n  98   72    5\r\n  97   70    4"));
        // Opening the date list drops the unreadable report from both the list and the database,
        // keeping only the good one.
        ListView dates = openAllData().findViewById(R.id.all_date_listView);
        assertEquals(1, dates.getAdapter().getCount());
        assertEquals(1, reports(GUEST).size());
        assertEquals(good.get_HistoryUuid(), reports(GUEST).get(0).get_HistoryUuid());
    }
}
