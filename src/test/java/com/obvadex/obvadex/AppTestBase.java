/*
 * Base for the app tests. A static block starts one NewsApiServer with a flash, routes the app's
 * HTTP through it as a proxy, and collects whatever the app's threads throw. Helpers let tests
 * step time (waitFor runs the paused main looper in 100 ms slices), find and wake the news-flash
 * thread, swap the proxy port, restart the application and draw swipes. endTest restores the
 * proxy, clears Picasso's singleton and fails on anything thrown uncaught, so each test leaves the
 * JVM ready for the next.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvadex.newsapi.NewsApiServer;
import com.obvadex.obvadex.tool.HttpHelper;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import okio.Okio;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the news API stand-in, started once on data written here:
 * DTV has 7 articles (ids 1-7, only 1 with a video), 首页 6 (11-16; 11 and 14 weigh 8, the rest 3),
 * 大公司 6 (21-26), 创业 3 (31-33); one news flash. What the app's threads throw and don't catch
 * fails the test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the JVM. Field initializers run in textual
     * order, so it exists before the static block below uses it.
     */
    protected static final NewsApiServer SERVER = startServer(true);
    /**
     * Copy-on-write because the handler adds from app threads while endTest copies and clears on
     * the test thread.
     */
    private static final List<Throwable> UNCAUGHT = new CopyOnWriteArrayList<>();

    static {
        // The app's requests keep their own host names, so they reach this server only through the
        // proxy set-up; pointAt later swaps just the http.proxyPort property.
        SERVER.useAsProxy();
        // Replaces the default handler for the whole JVM, so an exception on any thread without
        // its own handler is recorded and then checked in endTest.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> UNCAUGHT.add(e));
    }

    /** Starts a stand-in on fresh test data, with or without a news flash. */
    protected static NewsApiServer startServer(boolean withFlash) {
        try {
            File folder = Files.createTempDirectory("news-api").toFile();
            new File(folder, "pic").mkdir();
            // A solid blue 60 by 40 PNG served as every article's picture, so image loads have
            // real bytes to decode.
            BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.BLUE);
            graphics.fillRect(0, 0, 60, 40);
            ImageIO.write(image, "png", new File(folder, "pic/1.png"));
            StringBuilder articles = new StringBuilder();
            String[] channels = {"DTV", "首页", "大公司", "创业"};
            int[] counts = {7, 6, 6, 3};
            for (int c = 0; c < channels.length; c++) {
                for (int i = 0; i < counts[c]; i++) {
                    // Example: the third article of 大公司 (c = 2, i = 2) gets id 2*10+2+1 = 23. The
                    // tens digit keeps the channels apart as long as none has more than nine
                    // articles.
                    int id = c * 10 + i + 1;
                    // The doubled %% prints a single percent sign in the content, and %02d pads
                    // the day, so article 5 gets the time 12-05.
                    articles.append(articles.length() == 0 ? "" : ",").append(String.format(
                            "{\"id\":%d,\"colname\":\"%s\",\"title\":\"%s 新闻 %d\",\"description\":\"描述 %d\","
                                    + "\"content\":\"<p>正文 %d 100%% #</p>\",\"author\":\"作者 %d\",\"time\":\"12-%02d\","
                                    + "\"pic\":\"http://mobile.api.obvadex.com/pic/1.png\",\"weight\":\"%d\","
                                    + "\"share_url\":\"http://mobile.api.obvadex.com/share/%d\",\"letv_url\":\"%s\"}",
                            id, channels[c], channels[c], id, id, id, id, id, id == 11 || id == 14 ? 8 : 3, id,
                            id == 1 ? "http://mobile.api.obvadex.com/video/1.html" : ""));
                }
            }
            // Without a flash, the flashes array is written empty.
            String flashes = withFlash ? "{\"time\":\"1\",\"title\":\"快讯标题\",\"description\":\"快讯内容\"}" : "";
            File data = new File(folder, "news.json");
            Files.write(data.toPath(), ("{\"articles\":[" + articles + "],\"flashes\":[" + flashes + "]}")
                    .getBytes(StandardCharsets.UTF_8));
            return new NewsApiServer(data, 0);
        } catch (IOException e) {
            // Rethrown as AssertionError, so a failed write fails the calling test or the class's
            // static set-up directly.
            throw new AssertionError(e);
        }
    }

    /** Starts a server on 127.0.0.1 that answers every request with handler; returns its port. */
    protected static int serve(HttpHandler handler) throws IOException {
        // Port 0 asks the system for a free port, and binding to loopback keeps the server local.
        // The cached pool lets slow handlers run side by side.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", handler);
        server.start();
        return server.getAddress().getPort();
    }

    /** A port on 127.0.0.1 where nothing listens. */
    protected static int closedPort() throws IOException {
        // The socket closes on return, so connections to the port are refused for as long as
        // nothing else takes it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** A proxy that answers everything with 200 and a page that is not JSON, as a captive portal does. */
    protected static int htmlServer() throws IOException {
        return serve(exchange -> {
            byte[] page = "<html>请先登录</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with a non-JSON body: the app's HTTP call succeeds and only parsing can
            // fail.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
    }

    /** A proxy that hands each request on to the stand-in, those whose body holds slowBody after 2 s. */
    protected static int slowProxy(String slowBody) throws IOException {
        return serve(exchange -> {
            // Read first, both to look for slowBody and to resend it, since the exchange's stream
            // can be read only once.
            byte[] request = Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray();
            if (new String(request, StandardCharsets.UTF_8).contains(slowBody)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // A request sent to a proxy carries the full URL, so the URI becomes a URL and is
            // forwarded through the news server, used as the next proxy.
            HttpURLConnection forward = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVER.port())));
            forward.setRequestMethod(exchange.getRequestMethod());
            if ("POST".equals(exchange.getRequestMethod())) {
                forward.setDoOutput(true);
                forward.getOutputStream().write(request);
            }
            // Reading the whole body before sendResponseHeaders gives its exact length. A status
            // of 400 or more makes getInputStream throw, which ends the exchange without a reply.
            byte[] body = Okio.buffer(Okio.source(forward.getInputStream())).readByteArray();
            exchange.sendResponseHeaders(forward.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Example: a condition that turns true on the third check returns after about two 100 ms
        // looper steps; one still false after 10 s fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // The looper is paused, so posted UI work runs only here. idleFor also moves the
                // clock on 100 ms, firing delayed posts; the real sleep gives the app's threads
                // time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the host does: the launcher activity that the manifest names. */
    protected static Activity launch() throws ClassNotFoundException {
        // Reads the launcher intent, so the test follows the manifest instead of naming an
        // activity class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obvadex.obvadex");
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    protected static TextView findText(View root, String text) {
        // isShown rules out views that are hidden themselves or under a hidden parent. The search
        // is depth-first, so the first match in child order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drawn across the activity's window from (x1, y1) to (x2, y2) in five steps. */
    protected static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // Every event shares the down time, and they are 10 ms apart. Example: from x 0 to 500,
        // the moves land at 100, 200, 300, 400 and 500 before the up.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs whatever the gesture posted to the paused main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A news-flash loop started after before, once it sleeps (10 minutes, or 10 s while a flash shows). */
    protected static Thread newsFlashLoop(Set<Thread> before) {
        // A one-element array lets the lambda hand the thread out.
        Thread[] loop = new Thread[1];
        waitFor(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // A loop thread is one that is new, sleeping (TIMED_WAITING), and has
                // startNewsFlashLoop on its stack. Waiting for the sleep means a later interrupt
                // hits the sleep rather than a request.
                if (!before.contains(thread.getKey()) && thread.getKey().getState() == Thread.State.TIMED_WAITING
                        && Arrays.stream(thread.getValue()).anyMatch(f -> f.getMethodName().equals("startNewsFlashLoop"))) {
                    loop[0] = thread.getKey();
                    return true;
                }
            }
            return false;
        });
        return loop[0];
    }

    /** Cuts short the sleep of a news-flash loop started after before. */
    protected static void wakeNewsFlashLoop(Set<Thread> before) {
        newsFlashLoop(before).interrupt();
    }

    protected static boolean logged(String tag, String message) {
        // Exact match on the whole message, over all logs since the last ShadowLog.clear.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /** What NetworkHelper asks says there is no network. */
    protected static void goOffline() {
        // A null active network is what a disconnected device reports.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static Intent nextStartedActivity() {
        // Each call consumes one started intent, in start order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Points the app at another proxy port once its threads are done, and closes its pooled
     * connections, so that its next request goes there.
     */
    protected static void pointAt(int port) {
        // Waits until no other thread has app code on its stack, except news-flash loops, which
        // never end; a request still in flight would otherwise reach the old port.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith("com.obvadex.obvadex."))
                && Arrays.stream(thread.getValue()).noneMatch(f -> f.getMethodName().equals("startNewsFlashLoop"))));
        // The default proxy selector reads this property for each new connection.
        System.setProperty("http.proxyPort", String.valueOf(port));
        waitFor(() -> {
            // Pooled connections stay tied to the old proxy. evictAll leaves busy ones in place,
            // so it repeats until the pool is empty.
            HttpHelper.getClient().connectionPool().evictAll();
            return HttpHelper.getClient().connectionPool().connectionCount() == 0;
        });
    }

    /** A new start of the application, as after the app was killed. */
    protected static void restartApplication() throws Exception {
        // Cleared first because onCreate sets the singleton again.
        clearPicassoSingleton();
        // infoList is static and survives the restart, so it is emptied as a killed process would
        // empty it.
        MyApplication.infoList.clear();
        // Calling onCreate on the same instance reruns the start-up code without making a new
        // Application.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * MyApplication sets Picasso's singleton, which Picasso takes only once, and Robolectric starts the
     * application anew for every test in one JVM: once the app's threads are done (else what they
     * post would make a default singleton again), the singleton is cleared. A test that pointed the
     * app elsewhere is undone. Then nothing the app's threads threw may be left uncaught.
     */
    @After
    public void endTest() throws Exception {
        try {
            // Inside try, so the singleton is cleared even when the wait times out.
            pointAt(SERVER.port());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            clearPicassoSingleton();
        }
        // Copied and cleared before the assert, so a failure here does not carry over into the
        // next test.
        List<Throwable> uncaught = new ArrayList<>(UNCAUGHT);
        UNCAUGHT.clear();
        assertEquals("uncaught in the app's threads", Collections.emptyList(), uncaught);
    }

    private static void clearPicassoSingleton() throws Exception {
        // Picasso keeps its singleton in a private static field; setting it to null lets the next
        // start install one again.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
