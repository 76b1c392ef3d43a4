/*
 * Runs the real screens once, without assertions. It requires http.proxyPort to be set and copies
 * the did, allcabs and allcabsId system properties into shared preferences. It then follows the
 * home button into VehicalDetailsActivity and lets it load. Finally it prints the latest toast and
 * each form field, and saves a PNG screenshot of the window.
 */
package com.galmevan.phpcabsdriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/** The app's start command (README), left out of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Fails early when no proxy is configured, before any preference is written or any
        // activity is created.
        if (System.getProperty("http.proxyPort") == null) {
            throw new IllegalStateException("No proxy setting");
        }
        // A system property that is not set gives null here, and putString with a null value
        // removes that key from SharedPreferences.
        StandInTest.prefs().edit().putString("did", System.getProperty("did")).putString("allcabs", System.getProperty("allcabs"))
                .putString("allcabsId", System.getProperty("allcabsId")).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.manage).performClick();
        VehicalDetailsActivity activity = Robolectric.buildActivity(VehicalDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Always runs the first 50 rounds, about 1 s of looper time. After that it continues only
        // while the grid has no adapter, up to 200 rounds in total.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || i < 50); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.etbrand, R.id.etmodel, R.id.etcolor, R.id.etyear, R.id.etno, R.id.etseats}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h760dp qualifier
        // fixes, so the screenshot always has the same size.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/manage-vehicle.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
