/*
 * Shows the news list for one channel, chosen by the "text" argument, inside a pull-to-refresh
 * view. onCreate inflates the layout once, builds a NewsListController for the matching channel
 * and fills the list. onCreateView returns that same view, calls loadCurrentChannel and records a
 * page event. Each channel has its own controller and loaded flag, and loadCurrentChannel calls
 * setupListView again only while the flag is false; a refresh posts the same call. A channel name
 * outside the six known ones creates no controller, so loading and tracking do nothing.
 */
package com.obvadex.obvadex.news;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvadex.obvadex.R;
import com.obvadex.obvadex.tool.AdImageTools;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.obvadex.tool.NewsListController;
import com.obvadex.obvadex.tool.RefreshableView;

public class NewsFragment extends Fragment {
    private String tag = "NewsFragment";
    private ListView newsListView;
    private ListView extraListView;
    private RefreshableView refreshableView;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it; refresh work is sent here.
     */
    private Handler handler = new Handler();
    private int position = 0;
    private NewsListController dtvLoader;
    private NewsListController homeLoader;
    private NewsListController businessLoader;
    private NewsListController startupLoader;
    private NewsListController entertainmentLoader;
    private NewsListController columnLoader;
    String channelName;
    View rootView;
    /**
     * DTV passes this as the second controller argument; every other channel passes otherChannel.
     */
    private String defaultChannel = "DTV";
    private String otherChannel = "OTHER";

    // 列表已有超过5条新闻时不再重新加载
    private boolean dtvLoaded = false;
    private boolean homeLoaded = false;
    private boolean businessLoaded = false;
    private boolean startupLoaded = false;
    private boolean entertainmentLoaded = false;
    private boolean columnLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // 加载的是哪一个Fragment同 频道Channel名字相同
        channelName = bundle != null ? bundle.getString("text") : "";
        Logger.logInfo(tag, "onCreate 执行");
        // Inflated here rather than in onCreateView, so the same view and list are reused each
        // time onCreateView runs.
        rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.other_fragment, null);
        newsListView = (ListView) rootView.findViewById(R.id.lv_news_list);
        refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
        switch (channelName) {
            case "DTV":
                dtvLoader = new NewsListController(channelName, defaultChannel, newsListView, getActivity());
                // The flag reads the list size before setupListView runs, so it reflects the count
                // at construction. With 6 items it becomes true and later loadCurrentChannel calls
                // skip this channel; with 3 it stays false and the next call sets up the list
                // again.
                dtvLoaded = dtvLoader.newsList.size() > 5;
                dtvLoader.setupListView();
                break;
            case "首页":
                homeLoader = new NewsListController(channelName, otherChannel, newsListView, getActivity());
                homeLoaded = homeLoader.newsList.size() > 5;
                homeLoader.setupListView();
                break;
            case "商业":
                // The 商业 tab passes 大公司 as its channel name to the controller, while tracking
                // still uses 商业.
                businessLoader = new NewsListController("大公司", otherChannel, newsListView, getActivity());
                businessLoaded = businessLoader.newsList.size() > 5;
                businessLoader.setupListView();
                break;
            case "创业":
                startupLoader = new NewsListController(channelName, otherChannel, newsListView, getActivity());
                startupLoaded = startupLoader.newsList.size() > 5;
                startupLoader.setupListView();
                break;
            case "互娱":
                entertainmentLoader = new NewsListController(channelName, otherChannel, newsListView, getActivity());
                entertainmentLoaded = entertainmentLoader.newsList.size() > 5;
                entertainmentLoader.setupListView();
                break;
            case "专栏":
                columnLoader = new NewsListController(channelName, otherChannel, newsListView, getActivity());
                columnLoaded = columnLoader.newsList.size() > 5;
                columnLoader.setupListView();
                break;
        }
        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list work is posted to handler instead of being run on the listener's own
                // thread. The listener then sleeps 2000 ms, so onRefreshComplete is called about
                // two seconds after the post.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCurrentChannel();
                    }
                });
                Logger.logInfo(tag,"下拉刷新 线程"+Thread.currentThread().getId());
                try {Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
                refreshableView.onRefreshComplete();
            }
        }, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo(tag, "onCreateView 线程" + Thread.currentThread().getId());
        // 加载新闻列表
        loadCurrentChannel();
        // 追踪页 pv统计
        trackPage();
        return rootView;
    }


    // 加载当前频道的数据
    private void loadCurrentChannel() {
        // Each case does nothing once its flag is true; otherwise it recomputes the flag from the
        // current list size and sets up the list again.
        switch (channelName) {
            case "DTV":
                if (!dtvLoaded) {
                    dtvLoaded = dtvLoader.newsList.size() > 5;
                    dtvLoader.setupListView();
                }
                break;
            case "首页":
                if (!homeLoaded) {
                    homeLoaded = homeLoader.newsList.size() > 5;
                    homeLoader.setupListView();
                }
                break;
            case "商业":
                if (!businessLoaded) {
                    businessLoaded = businessLoader.newsList.size() > 5;
                    businessLoader.setupListView();
                }
                break;
            case "创业":
                if (!startupLoaded) {
                    startupLoaded = startupLoader.newsList.size() > 5;
                    startupLoader.setupListView();
                }
                break;
            case "互娱":
                if (!entertainmentLoaded) {
                    entertainmentLoaded = entertainmentLoader.newsList.size() > 5;
                    entertainmentLoader.setupListView();
                }
                break;
            case "专栏":
                if (!columnLoaded) {
                    columnLoaded = columnLoader.newsList.size() > 5;
                    columnLoader.setupListView();
                }
                break;
        }
    }

    // 追踪页 pv统计
    private void trackPage() {
        // Sends the channel name itself as the event label, so only the six known channels produce
        // an event.
        switch (channelName) {
            case "DTV":
                AdImageTools.trackEvent(getActivity(), "DTV");
                break;
            case "首页":
                AdImageTools.trackEvent(getActivity(), "首页");
                break;
            case "商业":
                AdImageTools.trackEvent(getActivity(), "商业");
                break;
            case "创业":
                AdImageTools.trackEvent(getActivity(), "创业");
                break;
            case "互娱":
                AdImageTools.trackEvent(getActivity(), "互娱");
                break;
            case "专栏":
                AdImageTools.trackEvent(getActivity(), "专栏");
                break;
        }
    }

}
