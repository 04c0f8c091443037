/*
 * Tests the share popup from the paged screen, the single-article screen and a DTV list row, all
 * through shareAndCheck. The popup shows the title and a fetched picture, and its share button
 * sends a chooser wrapping an ACTION_SEND text, then closes. Native graphics mode is set for the
 * whole class.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {
    /** Taps the share button, waits for the popup with the fetched picture, shares from it. */
    private static void shareAndCheck(View shareButton, int id, String title) {
        shareButton.performClick();
        // The popup appears only once the picture has been fetched, so the test waits for it
        // before reading its views.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals(title, ((TextView) content.findViewById(R.id.tv_title_pop_share)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(R.id.iv_pic_pop_share)).getDrawable());

        content.findViewById(R.id.tv_share_pop_share).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // For id 3 the text is the title, a newline, "描述 3", a newline, and the share address
        // ending in 3.
        assertEquals(title + "\n描述 " + id + "\nhttp://mobile.api.obvadex.com/share/" + id,
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void articlePageSharesItsArticle() throws Exception {
        View page = DetailTest.page(DetailTest.openDetail("DTV", 3), "DTV 新闻 3");
        shareAndCheck(page.findViewById(R.id.iv_share_detail), 3, "DTV 新闻 3");
    }

    @Test
    public void singleArticlePageSharesItsArticle() throws Exception {
        Activity detail2 = DetailTest.openDetail2("大公司", 25);
        waitFor(() -> findText(detail2.getWindow().getDecorView(), "大公司 新闻 25") != null);
        shareAndCheck(detail2.findViewById(R.id.iv_share_detail), 25, "大公司 新闻 25");
    }

    @Test
    public void dtvRowSharesItsArticle() throws Exception {
        ListView dtv = launch().findViewById(R.id.lv_news_list);
        waitFor(() -> findText(dtv, "DTV 新闻 1") != null);
        shareAndCheck(dtv.getChildAt(0).findViewById(R.id.iv_share_dtv_item), 1, "DTV 新闻 1");
    }
}
