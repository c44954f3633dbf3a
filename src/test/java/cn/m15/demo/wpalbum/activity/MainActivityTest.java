/*
 * Starts the main screen against the album server and checks that both pages were filled. The
 * detail page must show its header row, description, cover and wallpapers, and the list page its
 * albums.
 */
package cn.m15.demo.wpalbum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.AlbumServerTest;
import cn.m15.demo.wpalbum.model.WpAlbum;

import com.gau.go.weatherex.systemwidgetskin.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AlbumServerTest {

    @Test
    public void startShowsFirstAlbumAndFirstAlbumsOfList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.lv_wp_album);
        ListView list = activity.findViewById(R.id.rv_album);
        // Both views becoming visible is the sign this test uses that the data has arrived.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
        // the cover comes from the server in the width the screen asks for
        ImageView cover = activity.findViewById(R.id.iv_wp_album_cover);
        waitFor(() -> cover.getDrawable() != null);

        // Once data is shown, the progress bar must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        TextView desc = activity.findViewById(R.id.tv_wp_album_desc);
        assertEquals("Deep blues from the open sea.", desc.getText().toString());
        // the header row's two cells, then the first album's five wallpapers
        assertEquals(2 + 5, grid.getCount());
        // Child 2 is the first wallpaper cell after the two header cells; the test requires it to
        // carry a tag.
        assertNotNull(grid.getChildAt(2).getTag());

        assertEquals("Ocean", ((WpAlbum) list.getItemAtPosition(0)).mName);
        // Footer views are subtracted, so the comparison counts only the six albums of page 0.
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
