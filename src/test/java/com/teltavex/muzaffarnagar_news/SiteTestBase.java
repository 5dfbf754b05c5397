package com.teltavex.muzaffarnagar_news;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltavex.muzaffarnagar_news.utils.MyApplication;
import com.teltavex.muzaffarnagar_news.utils.SharedPreference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wpsite.WordPressSite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in WordPress site on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {

    protected static WordPressSite site;

    @BeforeClass
    public static void startSite() throws IOException {
        site = WordPressSite.start();
        System.setProperty("news.site.api", site.apiBase());
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @After
    public void backOnline() {
        System.setProperty("news.site.api", site.apiBase());
    }

    /**
     * Points the app at a loopback port where nothing listens, until the test ends.
     */
    protected static void goOffline() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("news.site.api", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    protected static SharedPreference preferences() {
        return MyApplication.getAppSharedPreference();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, whose clock it moves on, until the condition holds: Volley answers
     * on its own threads and delivers through the main looper.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Moves the main looper on by about the given time, in real time as well.
     */
    protected static void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
