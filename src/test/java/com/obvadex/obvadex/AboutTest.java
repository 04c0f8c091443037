/*
 * Runs the about screen under Robolectric against the shared news server. It checks the version
 * text, the usage lines StatsReporter logs, the back button and the news-flash loop. Each flash
 * test records the threads alive before the screen starts, so it can find the new loop thread and
 * interrupt its sleep, stepping the loop on demand instead of waiting minutes. The last test
 * starts three screens in turn and checks that tearing each one down ends its loop thread.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obvadex.obvadex.activity.AboutActivity;
import com.obvadex.obvadex.activity.CollectionActivity;
import com.obvadex.obvadex.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AppTestBase {
    /** Robolectric ends each test with onTerminate, which stops the flash loops for the rest of this JVM. */
    @Before
    public void letFlashLoopsRun() throws Exception {
        // The flag is a private static field of MyApplication, so it is set back by reflection
        // before every test.
        Field running = MyApplication.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, true);
    }

    @Test
    public void aboutShowsTheInstalledVersionAndReportsUsage() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        Activity about = controller.get();
        assertEquals("版本号：1.0.7", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(logged("StatsReporter", "startup AboutActivity"));
        assertTrue(logged("StatsReporter", "event 关于Donews"));
        controller.pause();
        assertTrue(logged("StatsReporter", "shutdown AboutActivity"));
        about.findViewById(R.id.iv_back_activity_about).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void newsFlashShowsForTenSecondsAndHidesOnATap() {
        // Threads already running belong to earlier screens, so only a loop started after this
        // snapshot is woken.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View flash = about.findViewById(R.id.ll_item_news_flash);
        assertEquals(View.GONE, flash.getVisibility());

        // The first wake lets the loop fetch the flash; the second cuts the ten-second display
        // short so the flash hides again.
        wakeNewsFlashLoop(before);
        waitFor(() -> flash.getVisibility() == View.VISIBLE);
        assertEquals("快讯标题", ((TextView) about.findViewById(R.id.tv_title_item_news_flash)).getText().toString());
        assertEquals("快讯内容", ((TextView) about.findViewById(R.id.tv_description_item_news_flash)).getText().toString());
        wakeNewsFlashLoop(before);
        waitFor(() -> flash.getVisibility() == View.GONE);

        wakeNewsFlashLoop(before);
        waitFor(() -> flash.getVisibility() == View.VISIBLE);
        // A tap hides the flash at once on the UI thread, without waiting for the loop.
        flash.performClick();
        assertEquals(View.GONE, flash.getVisibility());
    }

    @Test
    public void noFlashWhenTheServerAnswersAnotherCode() {
        // With no flash on this server, the loop logs code 1, which the test waits for before
        // checking that nothing was shown.
        pointAt(startServer(false).port());
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        wakeNewsFlashLoop(before);
        waitFor(() -> logged("MyApplication", "newsFlashEntity.getCode()---->>1"));
        assertEquals(View.GONE, about.findViewById(R.id.ll_item_news_flash).getVisibility());
    }

    @Test
    public void leavingAScreenEndsItsFlashLoop() throws Exception {
        for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(AboutActivity.class),
                Robolectric.buildActivity(CollectionActivity.class),
                Robolectric.buildActivity(DetailActivity.class, DetailTest.openDetailIntent("DTV", 4)))) {
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            screen.setup();
            Thread loop = newsFlashLoop(before);
            // pause, stop and destroy end the screen; join then gives the loop at most 5 s to
            // notice and exit.
            screen.pause().stop().destroy();
            loop.join(5000);
            assertFalse(loop.isAlive());
        }
    }
}
