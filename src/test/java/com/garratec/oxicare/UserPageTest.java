/*
 * Drives the user page of the running app under Robolectric. Each test clicks through its popups
 * and then checks four things: the shown labels, the static selection in ConstUtil, the "per"
 * preferences, and the rows and report files the database layer keeps. The helpers below open
 * popups, add users and record reports. Tests that need preset guest settings call guestSettings()
 * before start(), so the app reads them while it starts. Most steps end with run(50) so that
 * posted UI work finishes before the asserts.
 */
package com.garratec.oxicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.delete_user.DeleteUserListAdapter;
import com.garratec.oxicare.utils.chart.LineChartInViewPager;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class UserPageTest extends AppTestBase {
    /**
     * Key under which the built-in guest user is stored. The same string is also the guest's
     * database uuid and the key of its settings in the "per" preferences.
     */
    private static final String GUEST = "SHANG-HAI-BERRY-MED";

    /**
     * The same preferences file that guestSettings writes through the application and that
     * assertCurrent reads for "current_user".
     */
    private SharedPreferences per() {
        return activity.getSharedPreferences("per", Context.MODE_PRIVATE);
    }

    /**
     * A fresh database accessor on each call, so every read sees what the app has committed so
     * far.
     */
    private PublicImpl dao() {
        return new PublicImpl(activity);
    }

    /**
     * The report tab holds the user controls (user_name, user_add, user_select, the settings list)
     * that every test works with.
     */
    private void startOnUserPage() {
        start();
        click(R.id.radio_report);
    }

    private PopupWindow addUser(String name) {
        click(R.id.user_add);
        return save(latestPopup(), name);
    }

    /**
     * Does not check the result itself. A blank name leaves the popup open with a toast, and a
     * valid one closes it, so callers inspect the returned popup.
     */
    private static PopupWindow save(PopupWindow pop, String name) {
        ((EditText) pop.getContentView().findViewById(R.id.add_name)).setText(name);
        pop.getContentView().findViewById(R.id.add_save).performClick();
        run(50);
        return pop;
    }

    /** Records a report for the current user as the app does; the History page charts it. */
    private String report() throws Exception {
        // The file is created for whichever user ConstUtil marks as selected, so the report
        // belongs to the current user.
        try (FileOutputStream out = FileUtil.createDataFiles(activity, ConstUtil.SELECT_USER_UUID, ConstUtil.SELECT_USER_NAME)) {
            out.write("97-72-35-1700000000-98-73-36-1700000001-".getBytes(StandardCharsets.UTF_8));
        }
        // The compressed file is the zip whose path the newest report-history row stores. Tests
        // later check that path to see whether the file still exists.
        FileUtil.compress(activity);
        // The monitor tab holds spo2_chart. The 600 ms wait lets it load the new report before the
        // chart is asserted non-null.
        click(R.id.radio_monitor);
        run(600);
        assertNotNull(chart().getData());
        // Returns to the report tab so the caller is back on the user page.
        click(R.id.radio_report);
        return dao().findReportHistoryByMaxId(ConstUtil.SELECT_USER_UUID).get_DataPath();
    }

    private LineChartInViewPager chart() {
        return find(R.id.spo2_chart);
    }

    /**
     * Opens the select-user popup and returns its list.
     */
    private RecyclerView userList() {
        click(R.id.user_select);
        RecyclerView list = latestPopup().getContentView().findViewById(R.id.select_user_listView);
        // Gives the list an exact 1000 by 2000 size and lays it out so its rows are created and
        // bound. Without this layout pass, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Swipes a row left through the ItemTouchHelper the app attached. */
    private static void swipe(RecyclerView list, int position) {
        // ItemTouchHelper registers itself as an item decoration, so it is found among the
        // decorations. If none is attached, helper stays null and the reflective read below fails.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // Calls the helper's private callback directly with a left swipe. This skips the touch
        // gesture but runs the app's own swipe handling.
        ItemTouchHelper.Callback cb = ReflectionHelpers.getField(helper, "mCallback");
        cb.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        run(50);
    }

    /**
     * The resource id the drawable was inflated from, so tests can compare it with R.mipmap ids.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Presets guest settings before the activity starts. commit() writes synchronously, and the
     * later assert that spo2_upper_limit shows 95 proves the app loads these values.
     */
    private void guestSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("per", Context.MODE_PRIVATE).edit()
                .putString(GUEST, "{\"heart_sound\":false,\"warning_sound\":false,\"spo2_max\":95,"
                        + "\"spo2_min\":85,\"pr_max\":120,\"pr_min\":50}").commit();
    }

    private String uuidOf(String name) {
        return dao().findUserByName(name).get_UserUuid();
    }

    /**
     * The current user must agree in three places: the name label, the static uuid in ConstUtil,
     * and the persisted "current_user" preference.
     */
    private void assertCurrent(String uuid, String name) {
        assertEquals(name, text(R.id.user_name));
        assertEquals(uuid, ConstUtil.SELECT_USER_UUID);
        assertEquals(uuid, per().getString("current_user", null));
    }

    /** Taps entry position of the list listId under root; returns the newest pop. */
    private PopupWindow item(int listId, View root, int position) {
        ListView list = root.findViewById(listId);
        // Builds the row view from the adapter and uses the position as both position and id. This
        // fires the list's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(50);
        return latestPopup();
    }

    private PopupWindow settings(int position) {
        // Entry 1 of the user-settings list opens the settings popup. Entry position of that
        // popup's own list then opens the page under test.
        View root = item(R.id.user_set_listView, activity.getWindow().getDecorView(), 1).getContentView();
        return item(R.id.settings_listView, root, position);
    }

    private Intent started(Runnable tap) {
        // Clears earlier starts so that the returned intent can only come from this tap. The
        // result is null if the tap started nothing.
        shadowOf(activity).clearNextStartedActivities();
        tap.run();
        run(50);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent started(View root, int id) {
        return started(() -> root.findViewById(id).performClick());
    }

    private void grantAndReturn(Runnable grant) {
        // The help page starts settings screens for a result. The pending request is taken here so
        // it can be answered below.
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        // The grant must happen before the result is delivered, because the app checks the
        // permission again when the result returns.
        grant.run();
        int shown = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        run(50);
        // Exactly one new toast must appear, and it must carry the granted text.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.granted), latestToast());
    }

    @Test
    public void userPageShowsGuestThenSavedCurrentUserAfterRestart() {
        startOnUserPage();
        assertEquals("Guest", text(R.id.user_name));
        assertEquals("Guest", dao().findUserByUuid(GUEST).get_UserName());
        addUser("Ann");
        // Destroying the activity and starting a new process proves the selected user comes back
        // from storage, not from memory.
        controller.pause().stop().destroy();
        newProcess();
        startOnUserPage();
        assertEquals("Ann", text(R.id.user_name));
        assertEquals(uuidOf("Ann"), ConstUtil.SELECT_USER_UUID);
    }

    @Test
    public void addUserNeedsNameThenBecomesCurrentUser() throws Exception {
        guestSettings();
        startOnUserPage();
        assertEquals("95", text(R.id.spo2_upper_limit));
        report();
        // Three spaces count as no name. The toast appears, the popup stays open, and only the
        // guest row exists.
        PopupWindow pop = addUser("   ");
        assertEquals(activity.getString(R.string.enter_name), latestToast());
        assertTrue(pop.isShowing());
        assertEquals(1, dao().findAllUsers().size());

        assertFalse(save(pop, "Ann").isShowing());
        String uuid = uuidOf("Ann");
        // A round trip through UUID.fromString only gives back the same text for a canonical
        // lower-case UUID string.
        assertEquals(uuid, java.util.UUID.fromString(uuid).toString());
        assertCurrent(uuid, "Ann");
        assertEquals("Ann", ConstUtil.SELECT_USER_NAME);
        // A new user starts with default limits of 100 and 60 and both sounds on, not the guest's
        // 95. Its chart is empty because the report belongs to the guest.
        assertEquals("100", text(R.id.spo2_upper_limit));
        assertEquals("60", text(R.id.pr_lower_limit));
        assertEquals(R.mipmap.ic_sound, icon(find(R.id.home_sound)));
        assertEquals(R.mipmap.warning1, icon(find(R.id.spo2_sound)));
        assertNull(chart().getData());
    }

    @Test
    public void selectPopListsUsersAndTapSelects() {
        startOnUserPage();
        addUser("Ann");
        addUser("Bob");
        RecyclerView list = userList();
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows list the newest user first. The guest is added at start and is therefore last.
        String[] names = {"Bob", "Ann", "Guest"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((DeleteUserListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(i)).delete_user_name.getText().toString());
        }
        // The popup is captured before the tap, to check afterwards that selecting a row closes
        // it.
        PopupWindow pop = latestPopup();
        ((DeleteUserListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(1)).delete_user_layout.performClick();
        run(50);
        assertFalse(pop.isShowing());
        assertCurrent(uuidOf("Ann"), "Ann");
    }

    @Test
    public void deleteRefusesGuestAndRemovesUserReportsFilesAndSettings() throws Exception {
        guestSettings();
        startOnUserPage();
        String guestZip = report();
        addUser("Ann");
        String ann = uuidOf("Ann");
        // Tapping the sound toggle makes the app save a settings entry under Ann's uuid. The
        // asserts later check that deletion removes this entry.
        click(R.id.home_sound);
        assertNotNull(per().getString(ann, null));
        String annZip = report();

        RecyclerView list = userList();
        // The rows are Ann then Guest. Swiping the guest row is refused with a toast and leaves
        // both rows and the current user unchanged.
        swipe(list, 1);
        assertEquals(activity.getString(R.string.not_delete_current_user), latestToast());
        assertNotNull(dao().findUserByUuid(GUEST));
        assertEquals(2, list.getAdapter().getItemCount());
        assertCurrent(ann, "Ann");

        // Deleting the current user removes Ann's row, reports, zip file and settings. Guest
        // becomes current again, and its 95 limit returns.
        swipe(list, 0);
        assertNull(dao().findUserByUuid(ann));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(dao().findAllReportHistoryByUuid(ann).isEmpty());
        assertFalse(new File(annZip).exists());
        assertNull(per().getString(ann, null));
        assertCurrent(GUEST, "Guest");
        assertEquals("Guest", ConstUtil.SELECT_USER_NAME);
        assertNotNull(per().getString(GUEST, null));
        assertEquals("95", text(R.id.spo2_upper_limit));
        // The guest's own report row and zip file must survive Ann's deletion.
        assertEquals(1, dao().findAllReportHistoryByUuid(GUEST).size());
        assertTrue(new File(guestZip).exists());
        assertNull(chart().getData());
    }

    @Test
    public void disclaimerOpensAndClosesFromItsIcon() {
        startOnUserPage();
        // Entry 0 of the user-settings list is the disclaimer popup.
        PopupWindow pop = item(R.id.user_set_listView, activity.getWindow().getDecorView(), 0);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.disclaimer_iv).performClick();
        run(50);
        assertFalse(pop.isShowing());
    }

    @Test
    public void wipeDeletesFilesAndHistoryOnlyFromWipeButton() throws Exception {
        startOnUserPage();
        String zip = report();
        PopupWindow pop = settings(0);
        // The button with id wipe_data_ok_btn only closes the popup. The zip file and the history
        // row stay.
        pop.getContentView().findViewById(R.id.wipe_data_ok_btn).performClick();
        run(50);
        assertFalse(pop.isShowing());
        assertTrue(new File(zip).exists());
        assertEquals(1, dao().findAllReportHistory().size());

        pop = settings(0);
        // The button with id wipe_data_cancel_btn is the one that performs the wipe. It deletes
        // the whole data folder and all history, shows the cleaned-up toast and empties the chart.
        pop.getContentView().findViewById(R.id.wipe_data_cancel_btn).performClick();
        run(50);
        assertFalse(new File(FileUtil.PARENT_FILE_PATH).exists());
        assertTrue(dao().findAllReportHistory().isEmpty());
        assertEquals(activity.getString(R.string.cleaned_up), latestToast());
        assertNull(chart().getData());
    }

    @Test
    public void aboutHelpAndPrivacyPolicy() {
        startOnUserPage();
        // Settings entry 1 is the about page, which shows the app version.
        assertEquals("1.2.8", ((TextView) settings(1).getContentView().findViewById(R.id.app_version)).getText().toString());

        View help = settings(2).getContentView();
        String pkg = "package:" + activity.getPackageName();
        // Both of these rows open the app-details screen for this package.
        for (int id : new int[]{R.id.app_location, R.id.storage}) {
            Intent i = started(help, id);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
            assertEquals(pkg, i.getDataString());
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(help, R.id.gps_location).getAction());

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // With notifications off, the notification row opens the system notification settings.
        // grantAndReturn then turns them on and returns.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started(help, R.id.notification).getAction());
        grantAndReturn(() -> shadowOf(nm).setNotificationsEnabled(true));
        // The install row works the same way, using the permission to request package installs.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started(help, R.id.install_apk).getAction());
        grantAndReturn(() -> shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true));

        // Settings entry 3 starts an ACTION_VIEW intent for the privacy policy page directly,
        // without opening a popup.
        Intent i = started(() -> settings(3));
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://privacy-policy.example/policy", i.getDataString());
    }
}
