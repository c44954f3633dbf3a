/*
 * Tests BaseRequest through its two subclasses against the album server: missing network, server
 * down, cancellation, and a detail answer passed through a Parcel. Both listeners append to one
 * list, so each test reads whatever was delivered, result or ApiError, from its first element.
 */
package cn.m15.demo.wpalbum.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Parcel;

import cn.m15.demo.wpalbum.AlbumServerTest;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest extends AlbumServerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Filled by both result and error listeners, in delivery order.
     */
    private final List<Object> mDelivered = new ArrayList<>();

    private GetAlbumsRequest albumsRequest() {
        return new GetAlbumsRequest(mApp, mDelivered::add, (tag, error) -> mDelivered.add(error));
    }

    @Test
    public void noActiveNetworkGivesNoConnectionWithoutRequest() throws Exception {
        // A null active network makes doInBackground return before any URL is built.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        albumsRequest().setRequestParams(0).execute();
        waitFor(() -> !mDelivered.isEmpty());
        // the server is up: a request that was sent would have brought albums
        assertEquals(ApiError.NO_CONNECTION, ((ApiError) mDelivered.get(0)).mErrorCode);
    }

    @Test
    public void failingServerGivesOtherCode() throws Exception {
        // With the server stopped the connection fails, and the catch block turns that into
        // REQUEST_FAILED.
        stopServer();
        albumsRequest().setRequestParams(0).execute();
        waitFor(() -> !mDelivered.isEmpty());
        assertEquals(ApiError.REQUEST_FAILED, ((ApiError) mDelivered.get(0)).mErrorCode);
    }

    @Test
    public void cancelledRequestDeliversNothing() throws Exception {
        GetAlbumsRequest request = albumsRequest().setRequestParams(0);
        request.execute();
        // Cancelled right after execute, so onPostExecute is skipped whether or not the HTTP call
        // completed.
        request.cancel();
        // Waiting for FINISHED makes sure the background work has ended before checking that
        // nothing arrived.
        waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(0, mDelivered.size());
    }

    @Test
    public void albumDetailWithWallpapersSurvivesParcel() throws Exception {
        ChangeWpAlbumReq.Params params = new ChangeWpAlbumReq.Params();
        // last_id 1 asks for the album after id 1, and the server answers with id 2.
        params.mLastId = 1;
        new ChangeWpAlbumReq(mApp, mDelivered::add, (tag, error) -> mDelivered.add(error))
                .setRequestParams(params).execute();
        waitFor(() -> !mDelivered.isEmpty());
        Parcel parcel = Parcel.obtain();
        // writeParcelable writes the class name and then the fields; reading back goes through
        // WpAlbumDetail.CREATOR.
        parcel.writeParcelable((WpAlbumDetail) mDelivered.get(0), 0);
        parcel.setDataPosition(0);
        WpAlbumDetail album = parcel.readParcelable(WpAlbumDetail.class.getClassLoader());

        assertEquals(2, album.mId);
        assertEquals("com.example.wallpaper.forest", album.mPackageName);
        assertEquals("Green light through the leaves.", album.mDetail);
        assertEquals(4, album.mWallpapers.size());
        // The second wallpaper's address is the cover address with one substring replaced, as the
        // server data defines it; this checks that strings in the nested list survived the parcel.
        assertEquals(album.mCover.replace("2e7d32", "388e3c"), album.mWallpapers.get(1).mSource);
    }
}
