/*
 * Base for tests that need the album server. JUnit starts the server before each test and stops it
 * after. waitFor lets a test pump Robolectric's main looper until answers from background threads
 * have been delivered.
 */
package cn.m15.demo.wpalbum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import albumserver.AlbumServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the album server from stubs/ on the port that the app's base URL names. */
public abstract class AlbumServerTest {

    private HttpServer mServer;

    @Before
    public void startServer() throws IOException {
        mServer = AlbumServer.start(AlbumServer.DEFAULT_PORT, AlbumServer.DEFAULT_DATA);
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            // stop(0) closes at once; clearing the field makes a second call, for example after a
            // test stopped the server itself, do nothing.
            mServer.stop(0);
            mServer = null;
        }
    }

    /** Runs the main looper until the condition holds: answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms looper time plus 10 ms real sleep, about three seconds of
        // wall time, before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
