/*
 * Base class for the app's Robolectric tests. Before each test it starts CabServer on a free port,
 * points the JVM's HTTP proxy at that server and seeds the shared preferences the screens read.
 * After each test it stops the server. Subclasses create screens with open, wait for the grid with
 * loaded, and poll for asynchronous results with await, which advances the main looper while real
 * network threads run.
 */
package com.galmevan.phpcabsdriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import stubs.CabServer;

/** Runs the app against the stand-in server, which the JVM's proxy setting points it at, signed in as driver 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
    HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the OS choose a free port, so the real port is read back from the server's
        // address.
        server = CabServer.start(0, Paths.get("stubs/uploads"));
        // These must be set before any activity sends a request, because plain HTTP requests to
        // any host are then routed to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The tests rely on these values: the three cab names in allcabs line up by position with
        // the ids 4, 5 and 6 in allcabsId.
        prefs().edit().putString("did", "1").putString("allcabs", "Mini,Sedan,SUV").putString("allcabsId", "4,5,6").apply();
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("olxclone", Context.MODE_PRIVATE);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper's clock forward 20 ms and sleeps 10 ms of real time so that
        // background requests can finish. After 500 rounds the final assertion fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the documents grid shows its four tiles, each with its photo. */
    static VehicalDetailsActivity loaded(VehicalDetailsActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() == 4
                && IntStream.range(0, 4).allMatch(i -> ((ImageView) grid.getChildAt(i).findViewById(R.id.img)).getDrawable() != null));
        return activity;
    }

    static VehicalDetailsActivity open() {
        return Robolectric.buildActivity(VehicalDetailsActivity.class).setup().get();
    }
}
