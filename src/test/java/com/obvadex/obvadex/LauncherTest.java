/*
 * Checks the launcher entry: the application object is MyApplication, and the main pager has six
 * channel pages with tab titles in a fixed order. Tapping a tab selects the pager page at the same
 * index, and the collection and about entries start their activities.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvadex.obvadex.activity.AboutActivity;
import com.obvadex.obvadex.activity.CollectionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherFromManifestShowsSixChannelPages() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity main = launch();

        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(6, pager.getAdapter().getCount());
        LinearLayout channels = main.findViewById(R.id.ll_channels_activity_main);
        String[] names = {"DTV", "首页", "商业", "创业", "互娱", "专栏"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) channels.getChildAt(i)).getText().toString());
        }
        // The tab index equals the pager index, so tab 4 (互娱) selects page 4.
        channels.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());

        main.findViewById(R.id.tv_collection_activity_main).performClick();
        assertEquals(CollectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_about_activity_main).performClick();
        assertEquals(AboutActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
