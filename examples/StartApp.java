import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garratec.oxicare.MainActivity;
import com.garratec.oxicare.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (an example, not a test): under Robolectric, which plays Android here, it creates the
 * application and MainActivity from the manifest as Android does, runs the main looper through the
 * start-up messages (guest user at 500 ms, first-start clean-up at 1000 ms), prints what the screen
 * shows and saves a screenshot of the window to target/start.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String[] PAGES = {"Home", "History", "User"};

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_information).getParent();
        RadioButton checked = activity.findViewById(tabs.getCheckedRadioButtonId());
        System.out.println("Page shown:   " + PAGES[pager.getCurrentItem()]);
        System.out.println("Tab checked:  " + checked.getText());
        System.out.println("Current user: " + text(activity, R.id.user_name));
        System.out.println("SpO2 " + text(activity, R.id.home_spo2_s) + "  PR " + text(activity, R.id.home_pr_s)
                + "  PI " + text(activity, R.id.home_pi_s));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:   " + png.getAbsolutePath());
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
