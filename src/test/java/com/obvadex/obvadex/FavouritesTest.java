/*
 * Tests for saving articles as favourites from the paged screen, the single-article screen and a
 * DTV list row, and for opening them from CollectionActivity. Favourites live in
 * MyApplication.infoList in memory and as JSON in the "normalListApp" preferences under
 * "normalListAppJson". The tests check both stores. restartApplication shows that the list is
 * rebuilt from the saved JSON and that screens opened afterwards bind the checked icon.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvadex.obvadex.activity.CollectionActivity;
import com.obvadex.obvadex.activity.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTestBase {
    /**
     * Reads which drawable resource the ImageView was built from, through Robolectric's drawable
     * shadow, so the checked and unchecked icons can be compared with R.drawable ids.
     */
    private static int shownResource(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * The "" default makes contains() return false when nothing has been saved yet.
     */
    private static String savedJson() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("normalListApp", Context.MODE_PRIVATE)
                .getString("normalListAppJson", "");
    }

    @Test
    public void articleFavouriteIsSavedOnceAndSurvivesARestart() throws Exception {
        Activity detail = DetailTest.openDetail("DTV", 1);
        View page = DetailTest.page(detail, "DTV 新闻 1");
        View collect = page.findViewById(R.id.iv_collection_detail);
        collect.performClick();
        // A second click neither removes nor duplicates the favourite: the list still holds one
        // entry and the icon stays checked.
        collect.performClick();
        assertEquals(R.drawable.ic_collection_checked, shownResource(collect));
        assertEquals(1, MyApplication.infoList.size());
        assertTrue(savedJson().contains("DTV 新闻 1"));

        restartApplication();
        // The reloaded list comes only from the saved JSON, since memory was reset by the restart.
        assertEquals(1, MyApplication.infoList.size());
        assertEquals("DTV 新闻 1", MyApplication.infoList.get(0).getTitle());
        // an article page opened again shows it checked
        View again = DetailTest.page(DetailTest.openDetail("DTV", 1), "DTV 新闻 1");
        assertEquals(R.drawable.ic_collection_checked, shownResource(again.findViewById(R.id.iv_collection_detail)));
    }

    @Test
    public void singleArticlePageSavesItsArticle() throws Exception {
        Activity detail2 = DetailTest.openDetail2("大公司", 23);
        waitFor(() -> findText(detail2.getWindow().getDecorView(), "大公司 新闻 23") != null);
        detail2.findViewById(R.id.iv_collection_detail).performClick();
        // The saved tag is the colname 大公司, not the toolbar text 商业.
        assertEquals("大公司", MyApplication.infoList.get(0).getTag());
        assertTrue(savedJson().contains("大公司 新闻 23"));
    }

    @Test
    public void dtvRowCollectsThroughTheDetailAndShowsChecked() throws Exception {
        Activity main = launch();
        ListView dtv = main.findViewById(R.id.lv_news_list);
        waitFor(() -> findText(dtv, "DTV 新闻 2") != null);
        // Child 1 is the row for article 2.
        View row = dtv.getChildAt(1);
        assertEquals(R.drawable.ic_collection_unchecked, shownResource(row.findViewById(R.id.iv_collection_dtv_item)));
        row.findViewById(R.id.iv_collection_dtv_item).performClick();
        // Saving from a row is asynchronous, so the test waits for the JSON. The saved content is
        // the article body, so the row must fetch the article before saving.
        waitFor(() -> savedJson().contains("DTV 新闻 2"));
        assertEquals("<p>正文 2 100% #</p>", MyApplication.infoList.get(0).getContent());

        // a main screen opened afterwards binds the saved row as checked, and only that one
        ListView again = launch().findViewById(R.id.lv_news_list);
        waitFor(() -> findText(again, "DTV 新闻 2") != null);
        assertEquals(R.drawable.ic_collection_checked,
                shownResource(again.getChildAt(1).findViewById(R.id.iv_collection_dtv_item)));
        // Only the saved row is checked; row 0 stays unchecked.
        assertEquals(R.drawable.ic_collection_unchecked,
                shownResource(again.getChildAt(0).findViewById(R.id.iv_collection_dtv_item)));
    }

    @Test
    public void dtvRowSavesNothingWithoutAReadableDetail() throws Exception {
        ListView dtv = launch().findViewById(R.id.lv_news_list);
        waitFor(() -> findText(dtv, "DTV 新闻 1") != null);
        // Same two failure modes as in DetailTest: a closed port and a reply that is not JSON.
        for (int port : new int[] {closedPort(), htmlServer()}) {
            pointAt(port);
            dtv.getChildAt(0).findViewById(R.id.iv_collection_dtv_item).performClick();
            // The server is restored after each click so the next pass and later tests load
            // normally. The list staying empty shows that a failed fetch saves nothing.
            pointAt(SERVER.port());
            assertTrue(MyApplication.infoList.isEmpty());
        }
    }

    @Test
    public void favouritesScreenListsAndOpensSavedArticles() throws Exception {
        Activity detail2 = DetailTest.openDetail2("大公司", 24);
        waitFor(() -> findText(detail2.getWindow().getDecorView(), "大公司 新闻 24") != null);
        detail2.findViewById(R.id.iv_collection_detail).performClick();

        // CollectionActivity needs no extras; it lists what infoList holds.
        Activity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = collection.findViewById(R.id.lv_collection_activity_collection);
        assertNotNull(findText(list, "大公司 新闻 24"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        // Opening a favourite passes just its id, 24, and its tag as colname.
        assertEquals(Collections.singletonList(24), opened.getIntegerArrayListExtra("id"));
        assertEquals("大公司", opened.getStringExtra("colname"));

        goOffline();
        // With the network off, tapping a favourite starts nothing and shows the network_error
        // toast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(nextStartedActivity());
        assertEquals(collection.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        collection.findViewById(R.id.iv_back_activity_collection).performClick();
        assertTrue(collection.isFinishing());
    }
}
