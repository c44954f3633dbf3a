/*
 * Drives MainActivity under Robolectric against the album server that AlbumServerTest stops and
 * starts, and checks the album detail panel. It covers the change button and its dialog, the
 * no-network dialog, the failure toast, and the album kept across recreation. Each test builds the
 * activity through start(), which keeps the controller in mController so a later step can recreate
 * the same activity. Views are read inside waitFor conditions rather than at once, since the album
 * only shows after its request is answered. The expected texts are the first and second albums of
 * the server's data; the third album has no description.
 */
package cn.m15.demo.wpalbum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.m15.demo.wpalbum.AlbumServerTest;
import cn.m15.demo.wpalbum.activity.MainActivity;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumDetailFragmentTest extends AlbumServerTest {

    /**
     * Kept so recreatedActivityKeepsAlbumWithoutNewRequest can recreate the activity that start()
     * built.
     */
    private ActivityController<MainActivity> mController;

    /**
     * setup() takes the activity through create, start, resume and visible, so the fragment is
     * live and sends its first album request.
     */
    private MainActivity start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    /**
     * Returns null instead of throwing while the view is not in the layout yet, so it can be
     * polled inside waitFor before the fragment has inflated it.
     */
    private static String desc(MainActivity activity) {
        TextView desc = activity.findViewById(R.id.tv_wp_album_desc);
        return desc == null ? null : desc.getText().toString();
    }

    @Test
    public void changeButtonBringsTheNextAlbum() throws Exception {
        MainActivity activity = start();
        // The first album arrives by itself at startup, before any click.
        waitFor(() -> "Deep blues from the open sea.".equals(desc(activity)));
        View button = activity.findViewById(R.id.iv_change_wp_album);

        // A click disables the button and shows a dialog until the next album arrives; the later
        // asserts check that both are undone once it has.
        button.performClick();
        assertFalse(button.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server answers with the album after the current id, so one click moves from the
        // first description to the second.
        waitFor(() -> "Green light through the leaves.".equals(desc(activity)));
        assertTrue(button.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the third album has no description
        button.performClick();
        // The wait is on the button rather than on a text, since the third album has no text to
        // match; the re-enabled button marks that its answer arrived.
        waitFor(button::isEnabled);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_wp_album_desc).getVisibility());
    }

    @Test
    public void noNetworkShowsDialogWhoseSetOpensSettings() throws Exception {
        // The network is removed before start() so that the very first load already finds no
        // connection and shows an AlertDialog.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The change button stays visible, and the second half of the test relies on it to reopen
        // the dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_change_wp_album).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the main looper is
        // idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // where no settings screen answers, a toast asks to connect by hand
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_change_wp_album).performClick();
        // The wait is on the dialog object read earlier, so the click must show that same instance
        // again.
        waitFor(dialog::isShowing);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wpa_connect_network_manually),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFirstRequestShowsToastAndButtonForRetry() throws Exception {
        // The server is stopped before start(), so the very first album request fails.
        stopServer();
        MainActivity activity = start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.wpa_request_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        // After a failed first load, the change button is the retry: once the server is back, a
        // click loads the first album and shows the list.
        startServer();
        activity.findViewById(R.id.iv_change_wp_album).performClick();
        waitFor(() -> "Deep blues from the open sea.".equals(desc(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_wp_album).getVisibility());
    }

    @Test
    public void recreatedActivityKeepsAlbumWithoutNewRequest() throws Exception {
        MainActivity activity = start();
        waitFor(() -> "Deep blues from the open sea.".equals(desc(activity)));
        activity.findViewById(R.id.iv_change_wp_album).performClick();
        waitFor(() -> "Green light through the leaves.".equals(desc(activity)));

        stopServer();
        // recreate() rebuilds the activity through its saved instance state; with the server down,
        // the shown album can only come from that state.
        MainActivity recreated = mController.recreate().get();
        // a request to the stopped server would fail with a toast
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Green light through the leaves.", desc(recreated));
        assertNull(ShadowToast.getTextOfLatestToast());

        // the restored last id leads on to the third album
        startServer();
        // The description-less third album follows only if the second album's id was carried over;
        // from a lost id the server would start again at the first album, whose description shows.
        recreated.findViewById(R.id.iv_change_wp_album).performClick();
        waitFor(() -> recreated.findViewById(R.id.tv_wp_album_desc).getVisibility() == View.GONE);
    }
}
