package com.garratec.oxicare;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.FileUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Starts the app as Android does (application, then MainActivity) and drives its main looper.
 * Robolectric keeps static state from test to test, so what a new process would start with is
 * set back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** FileUtil fixes its folders when it loads, so every test keeps one external files dir. */
    private static final Path EXTERNAL = tempDir();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void newProcess() {
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL);
        ConstUtil.SELECT_USER_UUID = "SHANG-HAI-BERRY-MED";
        ConstUtil.SELECT_USER_NAME = "Guest";
        ConstUtil.isLoading = false;
        FileUtil.tempPath = "";
        // Lets MediaPlayer.create load the alert sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Launches MainActivity and runs the start-up messages (guest at 500 ms, clean-up at 1 s). */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        run(1500);
        return activity;
    }

    /** Runs the main looper through ms of its clock, giving the parse thread time to post back. */
    protected static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        find(id).performClick();
        run(50);
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("oxicare-external");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
