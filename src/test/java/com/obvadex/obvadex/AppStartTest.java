/*
 * Checks the first-start binding under Robolectric. Before each test, the isFirstRun preferences
 * are reset to a never-started device; the test then restarts the application by hand. A good bind
 * must add one channel on the server and clear the flag, so a second start binds nothing. No reply
 * or a non-JSON reply must leave the flag set.
 */
package com.obvadex.obvadex;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {
    private static SharedPreferences firstRunPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("isFirstRun", Context.MODE_PRIVATE);
    }

    /** Lets the bind of the start Robolectric made end, then sets the device up as never started. */
    @Before
    public void freshDevice() {
        // The application Robolectric created for this test is already binding; waiting for its
        // log line keeps that request from landing after the reset below.
        waitFor(() -> ShadowLog.getLogsForTag("MyApplication").stream().anyMatch(log -> log.msg.startsWith("code---->>")));
        pointAt(SERVER.port());
        // commit writes synchronously, so the flag is stored before the restart reads it.
        firstRunPrefs().edit().putBoolean("isFirseRunBoolean", true).commit();
        ShadowLog.clear();
    }

    @Test
    public void firstStartBindsTheDeviceOnceAndRemembersIt() throws Exception {
        int bound = SERVER.boundChannels().size();
        restartApplication();
        waitFor(() -> !firstRunPrefs().getBoolean("isFirseRunBoolean", true));
        assertEquals(bound + 1, SERVER.boundChannels().size());
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(log -> log.msg.startsWith("init")));

        restartApplication();
        assertFalse(MyApplication.firstRun);
        assertTrue(logged("MyApplication", "isFirstRun---->>false"));
        assertEquals(bound + 1, SERVER.boundChannels().size());
    }

    @Test
    public void noReplyOrAPageThatIsNotJsonKeepsTheFirstRunFlag() throws Exception {
        // Covers both failures in one test: a port where nothing listens, and a proxy that returns
        // an HTML page.
        for (int port : new int[] {closedPort(), htmlServer()}) {
            pointAt(port);
            ShadowLog.clear();
            restartApplication();
            waitFor(() -> logged("MyApplication", "code---->>-555"));
            assertTrue(firstRunPrefs().getBoolean("isFirseRunBoolean", false));
        }
    }
}
