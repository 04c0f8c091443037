/*
 * Robolectric tests for the two article screens. DetailActivity is a pager opened with a list of
 * article ids, and Detail2Activity shows a single article opened with one id. Both receive the
 * column name as "colname". The static helpers build the launching intents and locate a loaded
 * pager page, and FavouritesTest and ShareTest reuse them. Each test launches a screen, waits for
 * its title text to arrive, then clicks, swipes or cuts the network and checks the started
 * intents, toasts and WebView loads. Tests that point the app at another port or go offline do so
 * just before the step they exercise.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvadex.obvadex.activity.Detail2Activity;
import com.obvadex.obvadex.activity.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {
    /**
     * The varargs order becomes the pager order, so the first id is page 0; with no ids the extra
     * is an empty list.
     */
    static Intent openDetailIntent(String colname, Integer... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // Copied into an ArrayList because putIntegerArrayListExtra takes only that type, and
        // Arrays.asList returns a different List.
        intent.putIntegerArrayListExtra("id", new ArrayList<>(Arrays.asList(ids)));
        intent.putExtra("colname", colname);
        return intent;
    }

    static Activity openDetail(String colname, Integer... ids) {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the caller looks them up.
        return Robolectric.buildActivity(DetailActivity.class, openDetailIntent(colname, ids)).setup().get();
    }

    static Activity openDetail2(String colname, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail2Activity.class);
        // Unlike DetailActivity, this screen takes a single int "id" rather than a list.
        intent.putExtra("id", id);
        intent.putExtra("colname", colname);
        return Robolectric.buildActivity(Detail2Activity.class, intent).setup().get();
    }

    /** The page of the detail pager that holds the given title, once loaded. */
    static View page(Activity detail, String title) {
        ViewPager pager = detail.findViewById(R.id.vp_detail);
        // The title appears only after the article is fetched; without the wait, findText could
        // return null and the parent walk below would throw a NullPointerException.
        waitFor(() -> findText(pager, title) != null);
        View view = findText(pager, title);
        // Climbs from the matching text view to the pager's direct child, which is the whole page,
        // so callers can search that page alone.
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void articlePageShowsTheArticleAndSwipesToTheNext() throws Exception {
        // Ids 1, 2 and 3 give three pages, and page 0 holds article 1.
        Activity detail = openDetail("DTV", 1, 2, 3);
        View first = page(detail, "DTV 新闻 1");
        assertEquals("DTV", ((TextView) detail.findViewById(R.id.tv_detail_toolbar)).getText().toString());
        assertNotNull(findText(first, "作者 1"));
        // handed over as it is, so that '%' and '#' stay text
        assertEquals("<p>正文 1 100% #</p>", shadowOf((WebView) first.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data);
        assertEquals("http://mobile.api.obvadex.com/video/1.html",
                shadowOf((WebView) first.findViewById(R.id.wv_video_detail_fragment)).getLastLoadedUrl());

        ListView related = first.findViewById(R.id.lv_other_news);
        assertEquals(5, related.getAdapter().getCount());
        // Row 0 of the related list opens a fresh DetailActivity holding only id 2, not the
        // remaining ids.
        related.performItemClick(null, 0, 0);
        Intent other = nextStartedActivity();
        assertEquals(DetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(Collections.singletonList(2), other.getIntegerArrayListExtra("id"));

        ViewPager pager = detail.findViewById(R.id.vp_detail);
        View second = page(detail, "DTV 新闻 2");
        // Dragging from x 300 to x 40 at the same height moves the pager forward one page, to item
        // 1.
        swipe(detail, 300, 200, 40, 200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, second.findViewById(R.id.main_content).getVisibility());
        // Article 3, the neighbour of the page now shown, has loaded as well.
        page(detail, "DTV 新闻 3");

        detail.findViewById(R.id.iv_back_detail).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void swipeRightFromTheEdgeGoesBack() throws Exception {
        Activity detail = openDetail("DTV", 4);
        page(detail, "DTV 新闻 4");
        // The drag starts 2 px from the left edge and runs 298 px right, which finishes the
        // activity instead of paging.
        swipe(detail, 2, 200, 300, 200);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void slowFirstLoadFallsBackToTheSingleArticlePage() throws Exception {
        // Port 0 picks a free loopback port. The socket accepts connections into its backlog but
        // never replies, so the first load stalls; try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            pointAt(silent.getLocalPort());
            Activity detail = openDetail("DTV", 5, 6);
            // Instead of the pager, the screen starts Detail2Activity with only the first id, 5,
            // and the same colname, then finishes itself.
            Intent fallback = nextStartedActivity();
            assertEquals(Detail2Activity.class.getName(), fallback.getComponent().getClassName());
            assertEquals(5, fallback.getIntExtra("id", 0));
            assertEquals("DTV", fallback.getStringExtra("colname"));
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void singleArticlePageShowsFiveRelatedArticles() throws Exception {
        Activity detail2 = openDetail2("大公司", 21);
        waitFor(() -> findText(detail2.getWindow().getDecorView(), "大公司 新闻 21") != null);
        // The toolbar shows 商业 even though the screen was opened with 大公司.
        assertEquals("商业", ((TextView) detail2.findViewById(R.id.tv_detail_toolbar)).getText().toString());
        assertNotNull(findText(detail2.getWindow().getDecorView(), "作者 21"));
        assertEquals("<p>正文 21 100% #</p>", shadowOf((WebView) detail2.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data);
        // Opened at id 21, the related slots run on from it: slot other5 shows article 26 and row
        // common0 opens 22.
        assertEquals("大公司 新闻 26", ((TextView) detail2.findViewById(R.id.tv_title_detail_other5)).getText().toString());

        detail2.findViewById(R.id.rl_list_item_common0).performClick();
        Intent other = nextStartedActivity();
        assertEquals(Detail2Activity.class.getName(), other.getComponent().getClassName());
        assertEquals(22, other.getIntExtra("id", 0));
        assertEquals("大公司", other.getStringExtra("colname"));

        // With the network off, a related row starts nothing and shows the network_error toast.
        goOffline();
        detail2.findViewById(R.id.rl_list_item_common1).performClick();
        assertNull(nextStartedActivity());
        assertEquals(detail2.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedArticleOfflineShowsTheErrorAndOpensNothing() throws Exception {
        Activity detail = openDetail("DTV", 7);
        View page = page(detail, "DTV 新闻 7");
        goOffline();
        ((ListView) page.findViewById(R.id.lv_other_news)).performItemClick(null, 0, 0);
        assertNull(nextStartedActivity());
        assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingOnBeforeTheNextArticleHasLoadedShowsEachArticleOnce() throws Exception {
        // Requests go through slowProxy with the text for article 2, so that article is held back
        // while the pager moves.
        pointAt(slowProxy("\"id\":\"2\""));
        Activity detail = openDetail("DTV", 1, 2, 3);
        ViewPager pager = detail.findViewById(R.id.vp_detail);
        // as a screen reader or a keyboard moves on, while article 2 is still on its way
        assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        // Scrolling forward succeeds and reaches item 1 even though its article has not arrived
        // yet.
        assertEquals(1, pager.getCurrentItem());
        page(detail, "DTV 新闻 2");
        page(detail, "DTV 新闻 3");
    }

    @Test
    public void fullscreenVideoOpensInItsOwnPage() throws Exception {
        // With ids 2 then 1, article 1 sits on the second page, so the fullscreen check runs on a
        // page other than page 0.
        Activity detail = openDetail("DTV", 2, 1);
        View second = page(detail, "DTV 新闻 1");
        // A bare View plays the part of the player's fullscreen view.
        View video = new View(detail);
        ((WebView) second.findViewById(R.id.wv_video_detail_fragment)).getWebChromeClient()
                .onShowCustomView(video, () -> { });
        // The chrome client puts the view into fullscreen_custom_content on that same page and
        // hides main_content as INVISIBLE.
        assertSame(second.findViewById(R.id.fullscreen_custom_content), video.getParent());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void singleArticlePageWithFewerRelatedArticlesShowsThose() throws Exception {
        Activity detail2 = openDetail2("创业", 31);
        waitFor(() -> findText(detail2.getWindow().getDecorView(), "创业 新闻 31") != null);
        // Article 31 has fewer related articles, and slot other2 still shows 33.
        assertEquals("创业 新闻 33", ((TextView) detail2.findViewById(R.id.tv_title_detail_other2)).getText().toString());
        // If slots follow the order seen for article 21, where common0 opened 22, slot 2 has no
        // article behind it, so nothing starts.
        detail2.findViewById(R.id.rl_list_item_common2).performClick();
        assertNull(nextStartedActivity());
    }

    @Test
    public void noDetailReplyOrAPageThatIsNotJsonCrashesNoArticlePage() throws Exception {
        // Two failure modes: nothing listening on the port, and a server that answers with a page
        // that is not JSON.
        for (int port : new int[] {closedPort(), htmlServer()}) {
            pointAt(port);
            Activity detail2 = openDetail2("DTV", 1);
            // The paged screen also falls back to Detail2Activity when the reply is unusable.
            openDetail("DTV", 1);
            assertEquals(Detail2Activity.class.getName(), nextStartedActivity().getComponent().getClassName());
            // The working server is restored before asserting, so the next loop pass and later
            // loads see valid data.
            pointAt(SERVER.port());
            // An empty title means the failed reply left the screen unbound but running.
            assertEquals("", ((TextView) detail2.findViewById(R.id.tv_title_activity_detail2)).getText().toString());
        }
    }
}
