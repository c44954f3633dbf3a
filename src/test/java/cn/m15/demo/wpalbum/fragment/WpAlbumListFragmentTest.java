/*
 * Checks the album list fragment in MainActivity against the album server. It covers the first
 * page, paging near the end through the footer row, the retry hint after a failed page, opening an
 * album, and what survives recreating the view or the activity. start() builds the activity, keeps
 * its controller in mController and waits until the list turns visible, which marks the first
 * page's arrival. Counts go through albums(), which leaves out footer rows. The numbers follow
 * from the server's six albums a page and the eight albums the tests expect in all.
 */
package cn.m15.demo.wpalbum.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.AlbumServerTest;
import cn.m15.demo.wpalbum.activity.MainActivity;
import cn.m15.demo.wpalbum.model.WpAlbum;
import cn.m15.demo.wpalbum.views.LoadNextListView;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WpAlbumListFragmentTest extends AlbumServerTest {

    /**
     * Held so tests can reach the activity and its fragment manager, and can recreate the
     * activity.
     */
    private ActivityController<MainActivity> mController;

    /** Starts the app and waits for the list's first page. */
    private ListView start() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = mController.get().findViewById(R.id.rv_album);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static int albums(ListView list) {
        // Once a footer is added, ListView wraps its adapter so that getCount includes footer
        // rows; six albums plus one footer give 7 - 1 = 6.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        return ((WpAlbum) list.getItemAtPosition(position)).mName;
    }

    @Test
    public void nextPageComesNearTheEndAndEmptyPageRemovesFooter() throws Exception {
        ListView list = start();
        // The first page holds six albums, and the footer stays while more pages may follow.
        assertEquals(6, albums(list));
        assertEquals(1, list.getFooterViewsCount());

        // Selecting the last album asks for page 1, and the server answers with albums at indexes
        // 6 and 7, giving 8.
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
        assertEquals("Glacier", name(list, 6));
        // Reaching the new end asks for page 2, which lies past the data; the server returns [],
        // and the list then drops its footer.
        list.setSelection(7);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(8, albums(list));
    }

    @Test
    public void enablingPagingKeepsTheFooter() throws Exception {
        LoadNextListView list = (LoadNextListView) start();
        // Turning paging on while it is already on, or off and then on again, must leave exactly
        // one footer.
        list.setLoadNextEnable(true);
        assertEquals(1, list.getFooterViewsCount());
        list.setLoadNextEnable(false);
        list.setLoadNextEnable(true);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void failedFirstPageShowsHintAndTapRetries() throws Exception {
        stopServer();
        // The list is not waited on here, since with the server stopped the first page never
        // arrives; the footer's text shows the failure instead.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = mController.get().findViewById(R.id.rv_album);
        TextView footer = mController.get().findViewById(R.id.tv_footer);
        // The footer row is the TextView's parent, and a tap on that row is the retry.
        View row = (View) footer.getParent();
        String hint = mController.get().getString(R.string.wpa_error_request_hint);
        waitFor(() -> hint.equals(footer.getText().toString()));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, row.getVisibility());
        // The footer's progress_bar is hidden while the hint shows.
        assertEquals(View.GONE, mController.get().findViewById(R.id.progress_bar).getVisibility());

        startServer();
        row.performClick();
        // Any count of at least one page shows that the tap reloaded the first page.
        waitFor(() -> albums(list) >= 6);
    }

    @Test
    public void failedPageShowsRetryHintUntilScrolledAwayAndBack() throws Exception {
        ListView list = start();
        TextView footer = mController.get().findViewById(R.id.tv_footer);
        // The server is stopped only after the first page, so it is the page-1 request set off at
        // position 5 that fails.
        stopServer();
        list.setSelection(5);
        String hint = mController.get().getString(R.string.wpa_error_request_hint);
        waitFor(() -> hint.equals(footer.getText().toString()));
        assertEquals(View.GONE, mController.get().findViewById(R.id.progressbar).getVisibility());

        startServer();
        // Scrolling back to the top clears the hint, and returning to the end asks for page 1
        // again, which the running server now answers, giving 8.
        list.setSelection(0);
        waitFor(() -> !hint.equals(footer.getText().toString()));
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
    }

    @Test
    public void tappedAlbumOpensItsStorePage() throws Exception {
        ListView list = start();
        // The album at position 1 must open an intent whose URI carries its package name as the id
        // query parameter.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("com.example.wallpaper.forest", shadowOf(mController.get())
                .getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void viewRecreatedFromKeptFragmentStartsAtTheFirstPage() throws Exception {
        ListView list = start();
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
        FragmentManager fm = mController.get().getSupportFragmentManager();
        // Index 1 of the support fragment list is taken to be WpAlbumListFragment; if it is not,
        // the cast throws and the test fails.
        Fragment fragment = (WpAlbumListFragment) fm.getFragments().get(1);
        // Detaching and then attaching destroys the fragment's view and builds a new one on the
        // same fragment instance; commitNow runs each step at once.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        ListView newList = mController.get().findViewById(R.id.rv_album);
        waitFor(() -> newList.getVisibility() == View.VISIBLE);
        // The old list held 8 albums, yet the new one starts again at page 0, so the two lists'
        // first albums match.
        assertEquals(name(list, 0), name(newList, 0));
    }

    @Test
    public void recreatedActivityKeepsAlbumsAndAsksForTheNextPage() throws Exception {
        start();
        // Six albums are there straight after recreation, without any wait, so they come from
        // saved state rather than from a new request.
        ListView list = mController.recreate().get().findViewById(R.id.rv_album);
        assertEquals(6, albums(list));
        // The restored list still knows that page 1 comes next, so the end brings albums 7 and 8,
        // with Glacier first.
        list.setSelection(5);
        waitFor(() -> albums(list) == 8);
        assertEquals("Glacier", name(list, 6));
    }
}
