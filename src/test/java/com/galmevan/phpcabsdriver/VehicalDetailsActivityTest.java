/*
 * Behaviour tests for the vehicle details screen against CabServer. They cover a new driver's
 * blank form and four document tiles, and a save that comes back on reopening. They also cover the
 * cases that stop a load or a save: an empty field, no network, licence status zero and an
 * unreachable server. The last two check Up and Back navigation and the grid's column count.
 */
package com.galmevan.phpcabsdriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;

public class VehicalDetailsActivityTest extends StandInTest {

    static String text(VehicalDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * FORM and VALUES pair up by index. etseats is left out because the tests expect it to show
     * the picked cab type's name.
     */
    static final int[] FORM = {R.id.etbrand, R.id.etmodel, R.id.etcolor, R.id.etyear, R.id.etno};
    static final String[] VALUES = {"Toyota", "Etios", "White", "2019", "KA 01 AB 1234"};

    /**
     * Needs at least FORM.length values: any extra values are ignored, and too few throw
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(VehicalDetailsActivity activity, String... values) {
        for (int i = 0; i < FORM.length; i++) {
            ((EditText) activity.findViewById(FORM[i])).setText(values[i]);
        }
    }

    @Test
    public void opensNewDriverWithBlankFormAndFourDocuments() throws Exception {
        // A request whose body never comes holds the stand-in, so that the screen is laid out before
        // the driver's row arrives, as on a phone.
        Socket held = new Socket("127.0.0.1", server.getAddress().getPort());
        // With Content-Length 1 and no body byte, CabServer's handler stays blocked reading the
        // body. The JDK server's default single dispatcher thread therefore cannot answer the
        // activity's request until held is closed.
        held.getOutputStream().write("POST / HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes());
        VehicalDetailsActivity activity = open();
        // 100 ms of looper time lets the first layout pass run while the request is still stuck.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        held.close();
        loaded(activity);
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertEquals("Manage Vehicle", bar.getTitle());
        assertEquals("Save", bar.getMenu().findItem(R.id.save).getTitle());
        // A blank field is expected here, even though CabServer returns year 0000 and seats 0 for
        // a driver with no saved row.
        assertEquals("", text(activity, R.id.etyear));
        assertEquals("", text(activity, R.id.etseats));

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals("Driver's License (front)", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText());
        assertEquals("Certificate of registration", ((TextView) grid.getChildAt(3).findViewById(R.id.name)).getText());
    }

    @Test
    public void savesPickedCabTypeAndValuesThenShowsThemOnReopen() throws Exception {
        VehicalDetailsActivity activity = loaded(open());
        Spinner spinner = activity.findViewById(R.id.spincat);
        // Three entries, one for each name in the seeded allcabs preference.
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        // idle() runs the pending selection callback, so etseats should then hold the picked name,
        // Sedan.
        assertEquals("Sedan", text(activity, R.id.etseats));

        fill(activity, VALUES);
        shadowOf(activity).clickMenuItem(R.id.save);
        await(() -> "Vehicle details saved".equals(ShadowToast.getTextOfLatestToast()));

        VehicalDetailsActivity reopened = loaded(open());
        for (int i = 0; i < FORM.length; i++) {
            assertEquals(VALUES[i], text(reopened, FORM[i]));
        }
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spincat)).getSelectedItemPosition());
        // Position 1 is Sedan, and the id at the same position in allcabsId is 5, so 5 is the
        // expected cabtype.
        assertEquals("5", reopened.cabtype);
    }

    @Test
    public void saveWithAnEmptyFieldPostsNothing() throws Exception {
        VehicalDetailsActivity activity = loaded(open());
        // The dialog left by loading is kept so the test can prove the refused save opened no new
        // one.
        Dialog loading = ShadowDialog.getLatestDialog();
        fill(activity, "Toyota", "Etios", "", "2019", "KA 01 AB 1234");
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("Please provide all values", ShadowToast.getTextOfLatestToast());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void upAndBackOpenHome() {
        VehicalDetailsActivity activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkOpenAndSaveSayNetworkError() {
        ActivityController<VehicalDetailsActivity> controller = Robolectric.buildActivity(VehicalDetailsActivity.class);
        // The shadow must report no active network before setup, because the first toast is
        // expected during creation.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VehicalDetailsActivity activity = controller.setup().get();
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());

        fill(activity, VALUES);
        shadowOf(activity).clickMenuItem(R.id.save);
        // Two toasts in all: one from opening and one from the refused save.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void licenceStatusZeroBlocksTheScreen() throws Exception {
        prefs().edit().putString("lstatus", "0").putString("lvalue", "Your licence has expired").apply();
        VehicalDetailsActivity activity = open();
        assertEquals("Your licence has expired", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownSaysCannotConnect() throws Exception {
        // With the server stopped, every request fails. The loading dialog is expected to be
        // dismissed once the error toast appears.
        server.stop(0);
        open();
        await(() -> "Cannot connect to Internet...Please check your connection!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w440dp")
    public void gridSpanCountRoundsScreenWidthOverTileWidth() {
        assertEquals(3, VehicalDetailsActivity.getGridSpanCount(open()));
    }
}
