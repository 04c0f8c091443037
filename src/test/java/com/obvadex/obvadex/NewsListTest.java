/*
 * Tests for the channel lists inside the main pager: which adapter each channel uses, row layouts
 * chosen by weight, pull-to-refresh, tapping rows, bad list replies, and adapters built directly
 * with an ad object. The pager keeps neighbouring pages alive, each with its own lv_news_list, so
 * showChannel and visibleList pick the list on the page actually on screen.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvadex.obvadex.activity.DetailActivity;
import com.obvadex.obvadex.adapter.DTVAdapter;
import com.obvadex.obvadex.adapter.NewsAdapter;
import com.obvadex.obvadex.bean.NewsEntity;
import com.obvadex.obvadex.tool.RefreshableView;
import com.obvadex.view.NativeAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NewsListTest extends AppTestBase {
    private static ListView showChannel(Activity main, int page) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        // smoothScroll false jumps straight to the page; the wait then holds until the page is
        // laid out and its list has rows.
        pager.setCurrentItem(page, false);
        waitFor(() -> visibleList(pager) != null && visibleList(pager).getChildCount() > 0);
        return visibleList(pager);
    }

    private static ListView visibleList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scrollX. The
            // width check skips pages not yet measured, and null is returned when no page matches.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return page.findViewById(R.id.lv_news_list);
            }
        }
        return null;
    }

    @Test
    public void channelListsShowServerRowsInTheirLayouts() throws Exception {
        Activity main = launch();
        ListView dtv = showChannel(main, 0);
        assertTrue(dtv.getAdapter() instanceof DTVAdapter);
        // The DTV channel's adapter holds 7 rows.
        assertEquals(7, dtv.getAdapter().getCount());
        assertNotNull(findText(dtv, "DTV 新闻 1"));

        ListView home = showChannel(main, 1);
        assertTrue(home.getAdapter() instanceof NewsAdapter);
        waitFor(() -> findText(home, "首页 新闻 12") != null);
        // weight 8 (id 11) takes the special row, weight 3 (id 12) the normal one
        assertNotNull(home.getChildAt(0).findViewById(R.id.tv_title_other_item_special));
        assertNotNull(home.getChildAt(1).findViewById(R.id.tv_comcon_news_title));

        // 商业 asks the server for 大公司
        ListView business = showChannel(main, 2);
        waitFor(() -> findText(business, "大公司 新闻 21") != null);
        // Showing the channel also logs an "event 商业" line under the StatsReporter tag.
        assertTrue(logged("StatsReporter", "event 商业"));
    }

    @Test
    public void pullToRefreshReloadsUntilTheChannelHoldsMoreThanFive() throws Exception {
        Activity main = launch();
        ListView dtv = showChannel(main, 0);
        RefreshableView refreshable = main.findViewById(R.id.refreshable_view);
        ListAdapter before = dtv.getAdapter();
        // Dragging down 200 px from y 150 to y 350 pulls out the refresh header, child 0 of the
        // refreshable view.
        swipe(main, 160, 150, 160, 350);
        View header = refreshable.getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        ListAdapter afterFirst = dtv.getAdapter();
        // The first refresh replaces the list's adapter.
        assertNotSame(before, afterFirst);

        swipe(main, 160, 150, 160, 350);
        waitFor(() -> header.getVisibility() == View.GONE);
        // The second refresh leaves the same adapter in place.
        assertSame(afterFirst, dtv.getAdapter());
    }

    @Test
    public void tappingARowOpensTheArticlesFromThatRowOn() throws Exception {
        Activity main = launch();
        ListView dtv = showChannel(main, 0);
        // Tapping position 2 passes the ids from that row to the end of the channel: 3, 4, 5, 6,
        // 7. Position p yields ids p+1 through 7.
        dtv.performItemClick(dtv.getChildAt(2), 2, 2);
        Intent detail = nextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList(3, 4, 5, 6, 7), detail.getIntegerArrayListExtra("id"));
        assertEquals("DTV", detail.getStringExtra("colname"));

        goOffline();
        // Offline, a row tap starts nothing and shows the network_error toast.
        dtv.performItemClick(dtv.getChildAt(0), 0, 0);
        assertNull(nextStartedActivity());
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListReplyThatIsNotJsonLeavesTheListEmpty() throws Exception {
        pointAt(htmlServer());
        ListView dtv = launch().findViewById(R.id.lv_news_list);
        // The working server is restored right after launch, yet the list stays empty, so a list
        // reply that is not JSON binds no rows.
        pointAt(SERVER.port());
        assertEquals(0, dtv.getAdapter().getCount());
    }

    /** Row 3 of four, of the given weight. */
    private static List<NewsEntity.List> rows(String weight) {
        // Gson builds four rows, three of them empty, so position 3 is the only filled one. Its
        // weight string decides which layout the adapter uses.
        return new Gson().fromJson("[{},{},{},{\"title\":\"行 3\",\"weight\":\"" + weight
                + "\",\"pic\":\"http://mobile.api.obvadex.com/pic/1.png\"}]", new TypeToken<List<NewsEntity.List>>() {
                }.getType());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adRowWhoseAdHasNoClickAddressShowsItsNews() throws Exception {
        Activity main = launch();
        ListView parent = main.findViewById(R.id.lv_news_list);
        // networkReady is a static flag shared by all tests. It is set only for these calls and
        // cleared in finally, so later tests start with it false.
        MyApplication.networkReady = true;
        try {
            // At position 3, weight "3" gives the normal title view, "8" the special one, and
            // DTVAdapter its own title view. In each case a NativeAd with nothing set still shows
            // the news title.
            assertEquals("行 3", text(new NewsAdapter(main, rows("3"), new NativeAd()).getView(3, null, parent), R.id.tv_comcon_news_title));
            assertEquals("行 3", text(new NewsAdapter(main, rows("8"), new NativeAd()).getView(3, null, parent), R.id.tv_title_other_item_special));
            assertEquals("行 3", text(new DTVAdapter(main, rows("3"), new NativeAd()).getView(3, null, parent), R.id.tv_dtv_title));
        } finally {
            MyApplication.networkReady = false;
        }
    }
}
