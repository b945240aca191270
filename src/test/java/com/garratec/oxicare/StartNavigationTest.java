/*
 * Launches MainActivity in Robolectric and checks what the start does: creating the guest user,
 * asking for permissions, cleaning old data, and the tab and back-key navigation. seed() plants a
 * report, its zip, a temporary_file row and temp files through the app's DAO, raw SQL on
 * DbOpenHelper and plain file creation, so a following start() can be checked for what it deletes
 * and what it keeps. Paths are relative to FileUtil.PARENT_FILE_PATH.
 */
package com.garratec.oxicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garratec.oxicare.db.DbOpenHelper;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.fragment.HistoryFragment;
import com.garratec.oxicare.fragment.HomeFragment;
import com.garratec.oxicare.fragment.UserFragment;
import com.garratec.oxicare.utils.file.FileUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The start, the tabs and the back key, from MainActivity's launch. */
public class StartNavigationTest extends AppTestBase {
    private static final String GUEST = "SHANG-HAI-BERRY-MED";
    /**
     * One file per temp folder, relative to FileUtil.PARENT_FILE_PATH; tempGone() is true only
     * when none of them exist.
     */
    private static final String[] TEMP = {"data/TF/Guest/a.txt", "excel/Guest/a.xls", "txt/Guest/a.txt", "csv/Guest/a.csv"};

    @Test
    public void startCreatesGuestAndAsksPermissions() {
        start();
        List<UserInfo> users = dao().findAllUsers();
        assertEquals(1, users.size());
        assertEquals("Guest", users.get(0).get_UserName());
        assertEquals(GUEST, users.get(0).get_UserUuid());
        // Set during the first start; a later start behaves differently, as the cleanup test
        // shows.
        assertTrue(app().getSharedPreferences("per", 0).getBoolean("init-delete", false));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)));
    }

    @Test
    public void permanentDenialAtStartOpensAppSettingsOnce() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission request as an activity started for a result, with the
        // permission names as an extra.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers every requested permission as denied, so the app treats the denial as permanent.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        int pages = 0;
        // Drains every started activity and counts the app-settings pages; exactly one must be
        // opened.
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) {
            pages += Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void firstStartWipesAllLaterStartsKeepReportsAndCleanTempFiles() throws IOException {
        // Seeded before the first start, so everything is wiped: the report, the temporary_file
        // row, the zip and every temp file.
        seed();
        start();
        assertEquals(0, dao().findAllReportHistory().size());
        assertEquals(0, tempRows());
        assertFalse(new File(FileUtil.PARENT_FILE_PATH, "data/ZD/Guest/r.zip").exists());
        assertTrue(tempGone());

        // Seeded again after the first start, so the next start keeps the report, its row and the
        // zip but still deletes the temp files.
        File zip = seed();
        controller.pause().stop().destroy();
        start();
        assertEquals(1, dao().findAllUsers().size());
        assertEquals(1, dao().findAllReportHistory().size());
        assertEquals(1, tempRows());
        assertTrue(zip.exists());
        assertTrue(tempGone());
    }

    @Test
    public void tabsShowTheirPagesAndThePagerChecksItsTab() {
        start();
        click(R.id.radio_monitor);
        assertPage(HistoryFragment.class, R.id.radio_monitor);
        click(R.id.radio_report);
        assertPage(UserFragment.class, R.id.radio_report);
        ViewPager pager = find(R.id.viewPager);
        // Moving the pager directly must check the matching radio button.
        pager.setCurrentItem(0);
        assertPage(HomeFragment.class, R.id.radio_information);
        pager.setCurrentItem(1);
        assertPage(HistoryFragment.class, R.id.radio_monitor);
    }

    @Test
    public void backWarnsThenExitsWithinTwoSeconds() {
        start();
        // The first back press shows the exit toast and leaves the activity running; a second
        // press soon after finishes it.
        back();
        assertEquals(activity.getString(R.string.exit_app), latestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesOpenMenuAndWarnsAgainAfterTwoSeconds() throws InterruptedException {
        start();
        // The sliding menu wraps the content view, so it is the first child of
        // android.R.id.content.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        menu.toggle();
        int toasts = ShadowToast.shownToastCount();
        // With the menu open, back only closes it and shows no toast.
        back();
        assertFalse(menu.isMenuShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        back();
        // Waits 2100 ms of real time, past the two-second window, so the third press warns again
        // instead of exiting; the toast count rises by two.
        Thread.sleep(2100);
        back();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    private void back() {
        // The assertion requires the activity to consume the back key itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        run(50);
    }

    private void assertPage(Class<? extends Fragment> page, int tab) {
        run(50);
        ViewPager pager = find(R.id.viewPager);
        // Checks the class of the item the adapter returns for the current position, not the
        // fragment already on screen.
        assertTrue(page.isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())));
        assertTrue(((RadioButton) find(tab)).isChecked());
    }

    /** A guest report with its zip, a temporary_file row and a file in each temp folder. */
    private File seed() throws IOException {
        File zip = file("data/ZD/Guest/r.zip");
        ReportHistory r = new ReportHistory();
        r.set_UserUuid(GUEST);
        r.set_DataPath(zip.getPath());
        dao().addReportHistory(r);
        // temporary_file has no DAO method here, so the row is inserted with bound arguments, and
        // the database is closed afterwards.
        try (SQLiteDatabase db = db()) {
            db.execSQL("insert into temporary_file(user_uuid, data_path) values (?, ?)", new Object[]{GUEST, zip.getPath()});
        }
        for (String t : TEMP) {
            file(t);
        }
        return zip;
    }

    private static File file(String path) throws IOException {
        File f = new File(FileUtil.PARENT_FILE_PATH, path);
        // Creates missing parent folders; createNewFile leaves an existing file as it is.
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private static boolean tempGone() {
        for (String t : TEMP) {
            if (new File(FileUtil.PARENT_FILE_PATH, t).exists()) {
                return false;
            }
        }
        return true;
    }

    private int tempRows() {
        // Both the cursor and the database are closed after the count is read.
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("select * from temporary_file", null)) {
            return c.getCount();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static PublicImpl dao() {
        // A fresh DAO on each call, bound to the application context.
        return new PublicImpl(app());
    }

    private static SQLiteDatabase db() {
        return new DbOpenHelper(app()).getWritableDatabase();
    }
}
