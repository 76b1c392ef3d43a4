/*
 * Robolectric tests of the two screen hops around the documents grid, each run against a fresh
 * CabServer started by StandInTest. The first checks that the home button launches
 * VehicalDetailsActivity. The second taps a grid tile and checks the intent it produces. It then
 * starts EditPhotoActivity with that intent and waits for the photo to arrive over HTTP.
 */
package com.galmevan.phpcabsdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends StandInTest {

    @Test
    public void manageVehicleOpensFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.manage).performClick();
        assertEquals(VehicalDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnSecondTileShowsItsPhoto() throws Exception {
        VehicalDetailsActivity activity = loaded(open());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        View tile = grid.getChildAt(1);
        // Aims at the tile's centre: getX and getY are relative to the parent, which is the grid
        // the events are dispatched to.
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down followed by up 50 ms later is a short tap, well under the long-press timeout, so it
        // is read as a click.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("lback", intent.getStringExtra("key"));
        // Child 1 is the second document, lback, and the expected URL follows CabServer's
        // userid_key.png naming for driver 1 seeded in StandInTest.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/uploads/1_lback.png";
        assertEquals(url, intent.getStringExtra("img_url"));

        EditPhotoActivity photo = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        ImageView img = photo.findViewById(R.id.img);
        await(() -> img.getDrawable() != null);
        assertEquals("lback", photo.getSupportActionBar().getTitle());
        // Compares the first pixel of the loaded bitmap with the colour expected from the served
        // file, which proves the real file was drawn and not a placeholder.
        assertEquals(Color.rgb(76, 175, 80), ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
