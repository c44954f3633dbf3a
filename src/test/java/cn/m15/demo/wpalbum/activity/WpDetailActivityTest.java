/*
 * Opens the wallpaper pager from a grid cell of the main screen and checks the pager's start page
 * and counter. It also checks the download button's chain from store app to browser to toast, the
 * banner hidden when no ad loads, and the page kept across recreation. openFromGrid turns a grid
 * tap into the Intent that the main activity started and builds the pager activity from it.
 */
package cn.m15.demo.wpalbum.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.AlbumServerTest;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WpDetailActivityTest extends AlbumServerTest {

    /**
     * Must match AppUtil's referrer suffix exactly, since the test compares whole data strings.
     */
    private static final String REFERRER = "&referrer=utm_source%3Dcom.gau.go.launcherex_theme"
            + "%26utm_medium%3DHyperlink%26utm_campaign%3Dcom.gau.go.launcherex_theme";

    /** Taps the first album's grid cell at the position and opens the pager that it starts. */
    private ActivityController<WpDetailActivity> openFromGrid(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.lv_wp_album);
        // Waits until the grid has a laid-out child at the position, so performItemClick gets a
        // real view.
        waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        // Robolectric records the started Intent instead of starting the activity, so it is
        // replayed into a new controller.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WpDetailActivity.class, intent).setup();
    }

    private static String counter(WpDetailActivity activity) {
        // Concatenates the two TextViews with nothing between them, so "2 / 5" covers both texts
        // together.
        return ((TextView) activity.findViewById(R.id.tv_wp_current_index)).getText().toString()
                + ((TextView) activity.findViewById(R.id.tv_wp_amount)).getText();
    }

    @Test
    public void tappedCellOpensPagerAtThatWallpaperAndCounterFollowsSwipes() throws Exception {
        // the cell after the header row's two is the first album's second wallpaper
        WpDetailActivity activity = openFromGrid(3).get();
        ViewPager pager = activity.findViewById(R.id.vp_wallpaper);
        // Grid position 3 minus the two header cells is wallpaper index 1, the page the pager
        // opens on.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> activity.findViewById(R.id.tv_wp_amount) != null);
        assertEquals("2 / 5", counter(activity));

        pager.setCurrentItem(4);
        // Page 4 is the last of five, so the counter reads 5 / 5, showing it follows page changes.
        assertEquals("5 / 5", counter(activity));
    }

    /** Installs an activity in the package that views links of the scheme. */
    private static void answerView(ShadowPackageManager pm, String packageName, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void downloadOpensStoreElseBrowserElseToast() throws Exception {
        WpDetailActivity activity = openFromGrid(2).get();
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // matches, which drives AppUtil's fallbacks.
        shadowOf(activity.getApplication()).checkActivities(true);
        View download = activity.findViewById(R.id.btn_download);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());

        // No store app and no browser yet: both attempts fail and the toast appears.
        download.performClick();
        assertEquals(activity.getString(R.string.wpa_no_google_play_or_browser),
                ShadowToast.getTextOfLatestToast());

        // Once an https handler exists, the browser fallback succeeds.
        answerView(pm, "org.example.browser", "https");
        download.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wallpaper.ocean"
                + REFERRER, shadowOf(activity).getNextStartedActivity().getDataString());

        // With the store package answering market links, the first attempt succeeds and the Intent
        // is pinned to that package.
        answerView(pm, "com.android.vending", "market");
        download.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.wallpaper.ocean" + REFERRER,
                intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void bannerIsHiddenWhenNoAdLoads() throws Exception {
        WpDetailActivity activity = openFromGrid(2).get();
        waitFor(() -> activity.findViewById(R.id.ad_view).getVisibility() == View.GONE);
    }

    @Test
    public void recreatedActivityStaysOnItsPage() throws Exception {
        ActivityController<WpDetailActivity> controller = openFromGrid(2);
        ((ViewPager) controller.get().findViewById(R.id.vp_wallpaper)).setCurrentItem(3);
        // recreate runs the destroy and create cycle with saved state, as after a rotation.
        WpDetailActivity recreated = controller.recreate().get();
        assertEquals(3, ((ViewPager) recreated.findViewById(R.id.vp_wallpaper)).getCurrentItem());
        waitFor(() -> recreated.findViewById(R.id.tv_wp_amount) != null);
        // The pager is zero-based and the counter one-based, so page 3 reads 4 / 5.
        assertEquals("4 / 5", counter(recreated));
    }
}
