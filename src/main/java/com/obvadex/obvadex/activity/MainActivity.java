/*
 * Builds the home screen: for each name in CHANNELS it creates a NewsFragment whose arguments
 * carry the name under "text", and a tab TextView tagged with the same index. The fragments go to
 * a pager. Tab clicks and page swipes stay in step through that index: a click moves the pager
 * through the tag, and the pager's page-change callback marks the matching tab as selected. The
 * collection and about buttons share the same click handler, which tells views apart by id.
 */
package com.obvadex.obvadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvadex.obvadex.R;
import com.obvadex.obvadex.adapter.FragmentPagerAdapter;
import com.obvadex.obvadex.news.NewsFragment;

import java.util.ArrayList;

/**
 * 首页：六个频道的新闻列表，频道名在上面，点名字切换；右上角进入收藏和关于
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The position of a name is both its pager page and its tab's tag, so reordering this array
     * reorders both together.
     */
    private static final String[] CHANNELS = {"DTV", "首页", "商业", "创业", "互娱", "专栏"};
    private ViewPager viewPager;
    private LinearLayout channelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        channelLayout = (LinearLayout) findViewById(R.id.ll_channels_activity_main);
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < CHANNELS.length; i++) {
            NewsFragment fragment = new NewsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("text", CHANNELS[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            TextView channelView = (TextView) getLayoutInflater().inflate(R.layout.item_channel, channelLayout, false);
            channelView.setText(CHANNELS[i]);
            // onClick's default branch reads this Integer back as the page to show, so every
            // clickable view without its own case needs such a tag.
            channelView.setTag(i);
            channelView.setOnClickListener(this);
            channelLayout.addView(channelView);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectChannel(position);
            }
        });
        // The page-change listener fires only when the page changes, so page 0 is marked by hand
        // at start.
        selectChannel(0);
        findViewById(R.id.tv_collection_activity_main).setOnClickListener(this);
        findViewById(R.id.tv_about_activity_main).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collection_activity_main:
                startActivity(new Intent(this, CollectionActivity.class));
                break;
            case R.id.tv_about_activity_main:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                viewPager.setCurrentItem((Integer) v.getTag());
                break;
        }
    }

    // 当前频道的名字显示为选中状态
    private void selectChannel(int position) {
        // Every tab is visited so that exactly one ends up selected; a position past the last tab
        // clears them all.
        for (int i = 0; i < channelLayout.getChildCount(); i++) {
            channelLayout.getChildAt(i).setSelected(i == position);
        }
    }
}
