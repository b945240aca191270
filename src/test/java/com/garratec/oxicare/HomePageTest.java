/*
 * Drives the app's Home page in Robolectric against an Oximeter device object that advertises,
 * accepts a connection and streams readings. Most tests call start() or connect(), act through
 * clicks, then advance the main looper with run() or runUntil() before asserting on views, popups,
 * dialogs, shared preferences or private HomeFragment fields read by reflection. Popups are
 * reached through latestPopup(), so each helper that uses it acts on whichever popup opened last.
 * Stored settings live in the "per" preferences file under the guest's uuid key, as a JSON object.
 */
package com.garratec.oxicare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.fragment.HomeFragment;
import com.garratec.oxicare.fragment.UserFragment;
import com.garratec.oxicare.utils.file.FileUtil;
import com.garratec.oxicare.utils.file.du.DataUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import oximeter.Oximeter;

/** The Home page from the app's start, with the oximeter stand-in. */
public class HomePageTest extends AppTestBase {
    /**
     * Uuid of the built-in guest user; it also serves as the preferences key for the guest's limit
     * and sound settings.
     */
    private static final String GUEST = "SHANG-HAI-BERRY-MED";

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("per", 0);
    }

    /** Starts the app with the notice seen, taps Bluetooth and connects the first device listed. */
    private Oximeter connect() {
        // Signal strength -48 is the strongest used in these tests, so this device is expected at
        // row 0 of the scan list.
        Oximeter ox = new Oximeter("BerryMed", "00:A0:50:11:22:33", -48);
        ox.advertise();
        // Marks the permission notice as already seen, so the first Bluetooth tap opens the device
        // list rather than the notice.
        prefs().edit().putBoolean("Permission", true).commit();
        start();
        click(R.id.home_bluetooth);
        run(300);
        row(0).findViewById(R.id.ble_connect).performClick();
        run(200);
        return ox;
    }

    /** Runs the main looper until done holds (at most 5 s of its clock). */
    private static void runUntil(BooleanSupplier done) {
        // The deadline uses the looper clock that run() advances, not wall time, so it stays 5000
        // ms however slow the machine is.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            // Checked before each step, so a condition that never comes true fails the test
            // instead of looping forever.
            assertTrue(SystemClock.uptimeMillis() < end);
            run(10);
        }
    }

    /** Streams these readings until the Home page shows them (the timer's next second). */
    private void show(Oximeter ox, int spo2, int pr, int piTenths, String shown) {
        ox.stream(spo2, pr, piTenths);
        // PI arrives in tenths and is shown truncated to whole units: 35 shows as "3", 120 as
        // "12", 42 as "4".
        runUntil(() -> readings().equals(shown));
    }

    private static View row(int i) {
        // Builds each row view fresh from the adapter, so it reflects the list's current contents
        // but is not the view on screen.
        ListView list = latestPopup().getContentView().findViewById(R.id.ble_listView);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Joins every listed device name with single spaces; the expected orders seen in the tests
     * follow signal strength, strongest first (-48, -60, -80).
     */
    private static String names() {
        ListView list = latestPopup().getContentView().findViewById(R.id.ble_listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((TextView) row(i).findViewById(R.id.ble_device_name)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private static <T extends View> T inPop(int id) {
        return latestPopup().getContentView().findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String readings() {
        return text(R.id.home_spo2_s) + " " + text(R.id.home_pr_s) + " " + text(R.id.home_pi_s);
    }

    @SuppressWarnings("unchecked")
    private <T> T home(String field) throws Exception {
        // Reads a private HomeFragment field; if no HomeFragment is attached, the Optional.get()
        // below throws, and a wrong target type fails with ClassCastException where the result is
        // assigned.
        java.lang.reflect.Field f = HomeFragment.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(activity.getSupportFragmentManager().getFragments().stream()
                .filter(HomeFragment.class::isInstance).findFirst().get());
    }

    private boolean alarmed(int id) {
        TextView tv = find(id);
        // An alarmed value must be both red and bold; the assertion fails if colour and boldness
        // ever disagree.
        boolean red = tv.getCurrentTextColor() == ContextCompat.getColor(activity, R.color.colorRed);
        assertEquals(red, tv.getTypeface().getStyle() == Typeface.BOLD);
        return red;
    }

    private static int icon(View v, int id) {
        // Returns the resource id the ImageView's drawable was built from, so icons compare as
        // plain ints.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Heart-sound icon, then the SpO2 and PR alarm icons of both layouts. */
    private String icons() {
        // The _s include belongs to the portrait layout and _h to the landscape one; both are
        // inflated, so both sets of icons can be checked in either orientation.
        View s = find(R.id.include_home_s), h = find(R.id.include_home_h);
        return icon(activity.getWindow().getDecorView(), R.id.home_sound) + " " + icon(s, R.id.spo2_sound)
                + " " + icon(s, R.id.pr_sound) + " " + icon(h, R.id.spo2_sound) + " " + icon(h, R.id.pr_sound);
    }

    /** The guest's stored heart-sound and alarm flags. */
    private String sounds() {
        // A guest with no stored entry parses as an empty object, and getBooleanValue yields false
        // for missing keys, giving "false false".
        JSONObject guest = JSON.parseObject(prefs().getString(GUEST, "{}"));
        return guest.getBooleanValue("heart_sound") + " " + guest.getBooleanValue("warning_sound");
    }

    /**
     * Formats one layout's displayed limits as "spo2Lower-spo2Upper prLower-prUpper", for example
     * "92-99 55-130".
     */
    private String limits(int layout) {
        View v = find(layout);
        return text(v, R.id.spo2_lower_limit) + "-" + text(v, R.id.spo2_upper_limit) + " "
                + text(v, R.id.pr_lower_limit) + "-" + text(v, R.id.pr_upper_limit);
    }

    /**
     * Seek bars count from 50, so a limit of 92 sets progress 42 and a limit of 140 sets progress
     * 90.
     */
    private static void seek(int id, int value) {
        ((SeekBar) inPop(id)).setProgress(value - 50);
    }

    private void rotate(String qualifiers) {
        // The qualifiers must change before the configuration change is dispatched, because the
        // copied Configuration is taken from the resources already updated.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        run(100);
    }

    private int popHeight(float share) {
        // Truncates toward zero; for example, 800 px at share 0.89 gives 712.
        return (int) (activity.getResources().getDisplayMetrics().heightPixels * share);
    }

    @Test
    public void connectFromTheBluetoothButton() {
        // A weaker second device checks the list order, since it must appear after BerryMed.
        new Oximeter("Weak", "00:A0:50:11:22:44", -80).advertise();
        Oximeter ox = new Oximeter("BerryMed", "00:A0:50:11:22:33", -48);
        ox.advertise();
        start();
        click(R.id.home_bluetooth);
        // With nothing stored, the first Bluetooth tap shows the permission notice; closing it
        // records "Permission" as true.
        inPop(R.id.per_back).performClick();
        assertTrue(prefs().getBoolean("Permission", false));

        LocationManager location = activity.getSystemService(LocationManager.class);
        // With GPS off, the Bluetooth button asks the user to enable location rather than
        // scanning.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.home_bluetooth);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.scan_gps), text(gps.getWindow().getDecorView(), R.id.warning_content));
        // Confirming opens the system location settings for a result, which is checked through the
        // next started activity.
        gps.findViewById(R.id.warning_confirm).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.home_bluetooth);
        run(300);
        PopupWindow pop = latestPopup();
        assertEquals("BerryMed Weak", names());
        // The scan ends after 10 s; a device switched on later shows after refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Advertised after the 10 s scan has stopped, so it must not appear until the refresh
        // button starts a new scan.
        new Oximeter("Late", "00:A0:50:11:22:55", -60).advertise();
        run(300);
        assertEquals("BerryMed Weak", names());
        inPop(R.id.device_refresh).performClick();
        run(300);
        assertEquals("BerryMed Late Weak", names());

        long tapped = SystemClock.uptimeMillis();
        // The connect tap time is recorded here so the delay before the first write can be
        // measured below.
        row(0).findViewById(R.id.ble_connect).performClick();
        run(200);
        assertTrue(ox.isSubscribed());
        assertFalse(pop.isShowing());
        // The progress dialog has been shown and already hidden by the time the list popup closes
        // and the subscription is in place.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(ProgressDialog.class::isInstance).findFirst().get();
        assertFalse(progress.isShowing());
        // The first command is written about 3000 ms after the tap; the check allows 100 ms on top
        // for the looper steps.
        runUntil(() -> !ox.getWritten().isEmpty());
        long waited = SystemClock.uptimeMillis() - tapped;
        assertTrue(waited + " ms", waited >= 3000 && waited < 3100);
        assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 0x05, 0x0F, 0x1F, 0x00, (byte) 0xCC}, ox.getWritten().get(0));

        // A Bluetooth tap while connected asks whether to stop monitoring; confirming disconnects
        // the device.
        click(R.id.home_bluetooth);
        Dialog monitoring = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.monitoring),
                text(monitoring.getWindow().getDecorView(), R.id.warning_content));
        monitoring.findViewById(R.id.warning_confirm).performClick();
        run(200);
        assertFalse(ox.isConnected());
    }

    @Test
    public void liveReadingsBeepAndDataFile() throws Exception {
        Oximeter ox = connect();
        show(ox, 97, 60, 35, "97 60 3");
        show(ox, 96, 200, 120, "96 200 12");
        // Invalid values show as "--" on all three readouts, and they stay so with no further
        // data.
        show(ox, Oximeter.INVALID_SPO2, Oximeter.INVALID_PULSE_RATE, Oximeter.INVALID_PI, "-- -- --");
        run(1500);
        assertEquals("-- -- --", readings());
        String data = new String(Files.readAllBytes(Paths.get(FileUtil.tempPath)));
        // The temp file keeps only valid readings, each written as spo2-pr-pi followed by a
        // 13-digit number and a dash; the invalid triple adds nothing.
        assertTrue(data, data.matches("97-60-3-\\d{13}-96-200-12-\\d{13}-"));

        // Sound-pool plays are cleared first so only the beeps during the next 2500 ms are
        // counted: three at pulse rate 60.
        SoundPool beep = home("mBeepSoundPool");
        shadowOf(beep).clearPlayed();
        ox.stream(97, 60, 35);
        run(2500);
        assertEquals(3, shadowOf(beep).getResourcePlaybacks(R.raw.heart).size());
        // Muting the heart sound stops the beeps while the readings still update.
        click(R.id.home_sound);
        shadowOf(beep).clearPlayed();
        run(2000);
        assertEquals("97 60 3", readings());
        assertFalse(shadowOf(beep).wasResourcePlayed(R.raw.heart));
    }

    /** Native graphics measure real text, so a value that does not fit breaks over lines. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmsOutsideTheLimits() throws Exception {
        Oximeter ox = connect();
        MediaPlayer alert = home("mediaPlayer");
        // Alarms start on; this tap turns them off, so out-of-range values (85 < 90, 160 > 150)
        // show neither red nor sound and the alert player stays PREPARED.
        find(R.id.include_home_s).findViewById(R.id.spo2_sound).performClick();
        ox.stream(85, 160, 35);
        run(2000);
        assertFalse(alarmed(R.id.home_spo2_s) || alarmed(R.id.home_pr_s));
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(alert).getState());
        int rowHeight = find(R.id.pr_rl_s).getHeight();

        // The PR alarm button shares the flag with the SpO2 one, so this tap turns both alarms
        // back on.
        find(R.id.include_home_s).findViewById(R.id.pr_sound).performClick();
        run(1500);
        assertTrue(alarmed(R.id.home_spo2_s) && alarmed(R.id.home_pr_s));
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(alert).getState());
        // The alarm style (bold 80 sp) keeps "160" on one line, and its row keeps its height.
        assertEquals(1, this.<TextView>find(R.id.home_pr_s).getLineCount());
        // The row height captured before the alarm must not change once the larger bold style is
        // applied.
        assertEquals(rowHeight, find(R.id.pr_rl_s).getHeight());
        rotate("+land");
        assertEquals(1, this.<TextView>find(R.id.home_pr_h).getLineCount());
        rotate("+port");
        // Only PR is out of range here (55 < 60), so only its readout turns red.
        ox.stream(97, 55, 35);
        run(1500);
        assertFalse(alarmed(R.id.home_spo2_s));
        assertTrue(alarmed(R.id.home_pr_s));
        // The default limits 90–100 and 60–150 are inclusive: values exactly on them raise no
        // alarm.
        for (int[] atLimits : new int[][] {{90, 150}, {100, 60}}) {
            ox.stream(atLimits[0], atLimits[1], 35);
            run(1500);
            assertFalse(alarmed(R.id.home_spo2_s) || alarmed(R.id.home_pr_s));
        }
    }

    @Test
    public void disconnectSavesTheRecording() throws Exception {
        Oximeter ox = connect();
        show(ox, 97, 72, 35, "97 72 3");
        show(ox, 95, 70, 42, "95 70 4");
        // Stopping the stream before disconnecting ends the recording with exactly the two
        // readings shown above.
        ox.stopStream();
        ox.disconnect();
        run(300);
        assertEquals("-- -- --", readings());
        // Disconnecting stores one report row for the guest, and its zip sits in the guest's ZD
        // folder.
        List<ReportHistory> rows = new PublicImpl(activity).findAllReportHistoryByUuid(GUEST);
        assertEquals(1, rows.size());
        File zip = new File(rows.get(0).get_DataPath());
        File files = new File(activity.getExternalFilesDir(null), "OxiCare/data");
        assertEquals(new File(files, "ZD/Guest"), zip.getParentFile());
        JSONObject data = DataUtil.getJsData(zip.getPath());
        // The arrays hold the recorded readings in order, with PI already reduced to whole units.
        assertEquals("[97,95] [72,70] [3,4]", data.getString("spo2Array") + " " + data.getString("prArray")
                + " " + data.getString("piArray"));
        // The TF temp folder is removed once its data has been zipped.
        assertFalse(new File(files, "TF").exists());

        // Closing the app ends the parse thread and releases the alert sound.
        Thread parse = home("mParseThread");
        // Both fields are read before the activity is destroyed, because the fragment is gone
        // afterwards.
        MediaPlayer alert = home("mediaPlayer");
        controller.pause().stop().destroy();
        // The join bounds the wait, so a parse thread that does not stop fails the assertion that
        // follows instead of hanging.
        parse.join(1000);
        assertFalse(parse.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alert).getState());
    }

    @Test
    public void limitsPopSavesPerUserAndSurvivesRestart() {
        // Preloads guest limits so the popup must read them from preferences instead of using
        // defaults.
        prefs().edit().putString(GUEST, "{\"spo2_max\":99,\"spo2_min\":88,\"pr_max\":140,\"pr_min\":55}").commit();
        start();
        find(R.id.include_home_s).findViewById(R.id.spo2_limits).performClick();
        run(50);
        // The progress values are the stored limits minus 50: 88 gives 38 and 140 gives 90.
        assertEquals(38, ((SeekBar) inPop(R.id.spo2_seekbar1)).getProgress());
        assertEquals(90, ((SeekBar) inPop(R.id.pr_seekbar2)).getProgress());
        View pop = latestPopup().getContentView();
        assertEquals("88 99 55 140", text(pop, R.id.spo2_limit_min) + " " + text(pop, R.id.spo2_limit_max)
                + " " + text(pop, R.id.pr_limit_min) + " " + text(pop, R.id.pr_limit_max));

        // A lower SpO2 limit equal to the upper one (99) is rejected with the SpO2 alert, and the
        // popup stays open.
        seek(R.id.spo2_seekbar1, 99);
        inPop(R.id.limit_save).performClick();
        assertEquals(activity.getString(R.string.spo2_limit_alert),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.limit_content));
        assertTrue(latestPopup().isShowing());

        seek(R.id.spo2_seekbar1, 92);
        seek(R.id.pr_seekbar2, 130);
        inPop(R.id.limit_save).performClick();
        run(50);
        assertFalse(latestPopup().isShowing());
        // A saved pair updates both orientations' limit displays and the guest's stored JSON.
        assertEquals("92-99 55-130", limits(R.id.include_home_s));
        assertEquals("92-99 55-130", limits(R.id.include_home_h));
        JSONObject stored = JSON.parseObject(prefs().getString(GUEST, ""));
        assertEquals(92, stored.getIntValue("spo2_min"));
        assertEquals(130, stored.getIntValue("pr_max"));

        // After a full teardown and restart, the limits are still read back from preferences.
        controller.pause().stop().destroy();
        start();
        assertEquals("92-99 55-130", limits(R.id.include_home_h));
    }

    @Test
    public void limitPopChecksEachPair() {
        start();
        find(R.id.include_home_h).findViewById(R.id.pr_limits).performClick();
        run(50);
        // Each case gives the SpO2 lower and upper limits, the PR lower and upper limits, then the
        // expected alert. Lower above upper (95 > 94) or equal to it (120 = 120) is rejected,
        // while a gap of 1 is accepted.
        String[][] cases = {{"95", "94", "60", "150", "spo2"}, {"90", "100", "120", "120", "pr"},
                {"99", "100", "149", "150", null}};
        for (String[] c : cases) {
            seek(R.id.spo2_seekbar1, Integer.parseInt(c[0]));
            seek(R.id.spo2_seekbar2, Integer.parseInt(c[1]));
            seek(R.id.pr_seekbar1, Integer.parseInt(c[2]));
            seek(R.id.pr_seekbar2, Integer.parseInt(c[3]));
            // Clearing recorded dialogs makes getLatestDialog() return null when a save raises no
            // alert.
            ShadowDialog.reset();
            inPop(R.id.limit_save).performClick();
            run(50);
            Dialog alert = ShadowDialog.getLatestDialog();
            if (c[4] == null) {
                assertEquals(null, alert);
                assertEquals("99-100 149-150", limits(R.id.include_home_s));
            } else {
                int msg = c[4].equals("spo2") ? R.string.spo2_limit_alert : R.string.pr_limit_alert;
                assertEquals(activity.getString(msg), text(alert.getWindow().getDecorView(), R.id.limit_content));
                assertTrue(latestPopup().isShowing());
            }
        }
    }

    @Test
    public void togglesStoredPerUserAndFollowTheUser() {
        start();
        // The heart-sound icon comes first, then the four alarm icons, which all follow one shared
        // flag.
        String on = R.mipmap.ic_sound + " " + (R.mipmap.warning1 + " ").repeat(4).trim();
        String off = R.mipmap.ic_mute + " " + (R.mipmap.warning2 + " ").repeat(4).trim();
        assertEquals(on, icons());
        click(R.id.home_sound);
        assertEquals("false true", sounds());
        // Muting alarms from the landscape layout also switches the portrait icons and stores
        // warning_sound false.
        find(R.id.include_home_h).findViewById(R.id.pr_sound).performClick();
        assertEquals(off, icons());
        assertEquals("false false", sounds());

        // Adding a user switches to that user, who starts with both sounds on.
        click(R.id.radio_report);
        click(R.id.user_add);
        ((EditText) inPop(R.id.add_name)).setText("Anna");
        inPop(R.id.add_save).performClick();
        run(50);
        assertEquals(on, icons());
        UserFragment users = (UserFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(UserFragment.class::isInstance).findFirst().get();
        // Selecting the guest again reloads the guest's stored flags, both off.
        users.selectUser(GUEST, "Guest");
        run(50);
        assertEquals(off, icons());
    }

    @Test
    public void explanationPops() {
        start();
        // Each row gives the panel to tap, the expected title, the explanation text and the
        // table's visibility; only PI shows the table.
        int[][] panels = {{R.id.spo2_rl_s, R.string.rl_spo2, R.string.spo2_introduce, View.INVISIBLE},
                {R.id.pr_rl_h, R.string.rl_pr, R.string.pr_introduce, View.INVISIBLE},
                {R.id.pi_rl_s, R.string.rl_si, R.string.pi_introduce, View.VISIBLE}};
        for (int[] p : panels) {
            click(p[0]);
            View pop = latestPopup().getContentView();
            assertEquals(activity.getString(p[1]), text(pop, R.id.explain_title));
            assertEquals(activity.getString(p[2]), text(pop, R.id.content_explain));
            assertEquals(p[3], pop.findViewById(R.id.my_table).getVisibility());
            // Closes the popup so the next panel's popup becomes the latest one.
            pop.findViewById(R.id.explain_iv).performClick();
            run(50);
        }
    }

    @Test
    public void rotationSwitchesViewsAndResizesPops() {
        start();
        click(R.id.pi_rl_s);
        PopupWindow explain = latestPopup();
        // Rotation keeps open popups and resizes them to 89% of the screen height in landscape and
        // 94% in portrait.
        rotate("+land");
        assertEquals(View.GONE, find(R.id.layout_home_s).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.layout_home_h).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.real_time_lineChart_h).getVisibility());
        assertEquals(popHeight(0.89f), explain.getHeight());
        rotate("+port");
        assertEquals(View.VISIBLE, find(R.id.layout_home_s).getVisibility());
        assertEquals(View.GONE, find(R.id.layout_home_h).getVisibility());
        assertEquals(popHeight(0.94f), explain.getHeight());
        explain.dismiss();

        // The same sizing applies to popups opened from the other tabs, checked with one rotation
        // each way.
        click(R.id.radio_monitor);
        click(R.id.history_all_data);
        PopupWindow history = latestPopup();
        rotate("+land");
        assertEquals(popHeight(0.89f), history.getHeight());
        history.dismiss();
        click(R.id.radio_report);
        click(R.id.user_add);
        PopupWindow add = latestPopup();
        rotate("+port");
        assertEquals(popHeight(0.94f), add.getHeight());
    }
}
