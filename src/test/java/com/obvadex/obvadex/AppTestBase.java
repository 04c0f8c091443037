package com.obvadex.obvadex;

import android.content.Intent;
import android.os.Looper;

import com.obvadex.newsapi.NewsApiServer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the news API stand-in, started once on data written here:
 * DTV has 7 articles, 首页 6 (ids 11 and 14 weigh 8, the rest 3), 大公司 6; one news flash.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final NewsApiServer SERVER = startServer(true);

    /** Starts a stand-in on fresh test data, with or without a news flash, and points the app at it. */
    protected static NewsApiServer startServer(boolean withFlash) {
        try {
            File folder = Files.createTempDirectory("news-api").toFile();
            new File(folder, "pic").mkdir();
            BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().setColor(Color.BLUE);
            image.getGraphics().fillRect(0, 0, 60, 40);
            ImageIO.write(image, "png", new File(folder, "pic/1.png"));
            StringBuilder articles = new StringBuilder();
            String[] channels = {"DTV", "首页", "大公司"};
            int[] counts = {7, 6, 6};
            for (int c = 0; c < channels.length; c++) {
                for (int i = 0; i < counts[c]; i++) {
                    int id = c * 10 + i + 1;
                    articles.append(articles.length() == 0 ? "" : ",").append(String.format(
                            "{\"id\":%d,\"colname\":\"%s\",\"title\":\"%s 新闻 %d\",\"description\":\"描述 %d\","
                                    + "\"content\":\"<p>正文 %d</p>\",\"author\":\"作者 %d\",\"time\":\"12-%02d\","
                                    + "\"pic\":\"http://mobile.api.obvadex.com/pic/1.png\",\"weight\":\"%d\","
                                    + "\"share_url\":\"http://mobile.api.obvadex.com/share/%d\"}",
                            id, channels[c], channels[c], id, id, id, id, id, id == 11 || id == 14 ? 8 : 3, id));
                }
            }
            String flashes = withFlash ? "{\"time\":\"1\",\"title\":\"快讯标题\",\"description\":\"快讯内容\"}" : "";
            File data = new File(folder, "news.json");
            Files.write(data.toPath(), ("{\"articles\":[" + articles + "],\"flashes\":[" + flashes + "]}")
                    .getBytes(StandardCharsets.UTF_8));
            NewsApiServer server = new NewsApiServer(data, 0);
            server.useAsProxy();
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** MyApplication sets Picasso's singleton once per application, and Robolectric makes one per test. */
    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        SERVER.useAsProxy();
    }
}
