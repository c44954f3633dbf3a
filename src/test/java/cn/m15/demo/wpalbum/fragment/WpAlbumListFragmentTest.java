package cn.m15.demo.wpalbum.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.AlbumServerTest;
import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.model.WpAlbum;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumListFragmentTest extends AlbumServerTest {

    private ActivityController<MainActivity> mController;

    /** Starts the app and waits for the list's first page. */
    private ListView start() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = mController.get().findViewById(R.id.rv_album);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static int albums(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        return ((WpAlbum) list.getItemAtPosition(position)).mName;
    }

    @Test
    public void nextPageComesNearTheEndAndEmptyPageRemovesFooter() throws Exception {
        ListView list = start();
        assertEquals(6, albums(list));
        assertEquals(1, list.getFooterViewsCount());

        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
        assertEquals("Glacier", name(list, 6));
        list.setSelection(7);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(8, albums(list));
    }

    @Test
    public void failedPageShowsRetryHintUntilScrolledAwayAndBack() throws Exception {
        ListView list = start();
        TextView footer = mController.get().findViewById(R.id.tv_footer);
        stopServer();
        list.setSelection(5);
        String hint = mController.get().getString(R.string.wpa_error_request_hint);
        waitFor(() -> hint.equals(footer.getText().toString()));
        assertEquals(View.GONE, mController.get().findViewById(R.id.progressbar).getVisibility());

        startServer();
        list.setSelection(0);
        waitFor(() -> !hint.equals(footer.getText().toString()));
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
    }

    @Test
    public void tappedAlbumOpensItsStorePage() throws Exception {
        ListView list = start();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("com.example.wallpaper.forest", shadowOf(mController.get())
                .getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void recreatedActivityKeepsAlbumsAndAsksForTheNextPage() throws Exception {
        start();
        ListView list = mController.recreate().get().findViewById(R.id.rv_album);
        assertEquals(6, albums(list));
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
        assertEquals("Glacier", name(list, 6));
    }
}
