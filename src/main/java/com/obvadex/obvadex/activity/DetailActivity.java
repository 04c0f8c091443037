/*
 * Shows a swipeable run of article detail pages, one per id in the intent's id list, all fetched
 * under the same column name. initViews builds the first page, and loadNextPage adds a page when
 * the user reaches the last one built. loadPrePage can put a page in front when the user is on the
 * first page. Each page fetches its article on a worker thread with fetchDetail and parseDetail,
 * then posts the view binding back through handler. The fields pageViews, idList with its
 * nextIndex/currentId cursor, loadedCount and pageLayouts tie the pager, the fetches and the
 * banner ads together. Every page wires share (image shrunk by compressBitmap and compressToSize),
 * collect (saved by saveCollection), a video WebView whose fullscreen mode is handled by
 * MyWebChromeClient, and a related-news list that opens a new instance of this activity.
 */
package com.obvadex.obvadex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.adapter.OtherNewsAdapter;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.bean.share.PopShareHelper;
import com.obvadex.obvadex.bean.share.ShareContent;
import com.obvadex.obvadex.tool.AdImageTools;
import com.obvadex.obvadex.tool.HttpHelper;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.obvadex.tool.NetworkErrorHelper;
import com.obvadex.obvadex.tool.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情页
 */
public class DetailActivity extends SwipeBackActivity {

    ImageView backButton;
    private ImageView shareButton;
    /**
     * Created in onCreate on the UI thread, so every Runnable posted to it runs on the main
     * thread; all worker-thread fetches touch views only through it.
     */
    private Handler handler;
    private WebView contentWebView;
    private ScrollView contentScrollView;
    private TextView titleView;
    private TextView authorView;
    private ImageView collectButton;
    private LinearLayout otherNewsLayout;
    private ListView otherNewsList;
    private BaseAdapter otherNewsAdapter;
    /**
     * 全屏播放框架
     */
    private FrameLayout fullscreenContainer, mainContent;
    /**
     * 全屏播放视图
     */
    private View customView = null;

    private WebView videoWebView;
    private TextView toolbarTitle;

    /**
     * 分页视图
     */
    private ViewPager viewPager;
    /**
     * 页面集合
     */
    private List<View> pageViews;
    /**
     * 页面适配器
     */
    private DetailPagerAdapter pagerAdapter;

    /**
     * id序列
     */
    private ArrayList<Integer> idList;
    /**
     * Id the next page build will fetch; it moves one step along idList each time a page is built.
     */
    private int currentId;
    /**
     * Id fetched by loadPrePage, read from idList at prevIndex.
     */
    private int prevId;
    /**
     * 文章类别--栏目名--用于获取文章的key
     */
    private String colName;
    /**
     * Index in idList of currentId; it stops at idList.size()-1 and is never moved past it.
     */
    private int nextIndex=0;
    /**
     * Index in idList used by loadPrePage; decremented after each read.
     */
    private int prevIndex=0;
    /**
     * Pager position last selected; loadNextPage and loadPrePage read it to decide whether the
     * user is at an edge.
     */
    private int pageIndex = 0;
    /**
     * Number of pages built so far; loadNextPage stops adding pages once it reaches idList.size().
     */
    private int loadedCount = 0;
    /**
     * Count of pages loadPrePage may still put in front; it starts at 0 and is only decremented in
     * the shown code.
     */
    private int prevPagesLeft=0;
    /**
     * One banner layout per page built by initViews and loadNextPage, in build order, so a pager
     * position picks the banner of that page.
     */
    private List<ViewGroup> pageLayouts = new ArrayList<>();
    /**
     * Outer-activity reference for anonymous classes, where this would mean the inner object.
     */
    private Activity activity = this;
    private String logTag = "DetailActivity";
    /**
     * Runs MyApplication.startNewsFlashLoop for this activity; onDestroy interrupts it.
     */
    private Thread newsFlashThread;

    /**
     * Reads the id list and column name, builds the first page, attaches the pager adapter, asks
     * for neighbour pages and starts the news-flash thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Bundle extras = getIntent().getExtras();
        // The caller must put an Integer list under "id" with at least one element and a String
        // under "colname"; an empty list throws at idList.get(0) just below.
        idList = extras.getIntegerArrayList("id");
        // Both cursors start at the first id, so the first page built is always idList[0].
        currentId = idList.get(nextIndex);
        prevId = idList.get(prevIndex);
        colName = extras.getString("colname");
        handler = new Handler();
        // Must run before the adapter lines because viewPager is looked up inside initViews.
        initViews();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The adapter reads pageViews live, so it shows whatever pages the worker threads have
        // added by the time it is asked.
        pagerAdapter = new DetailPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // loadNextPage returns at once unless pageIndex equals the last index of pageViews, so
        // whether a second page is built here depends on whether the first fetch has already added
        // its page.
        loadNextPage();
        loadPrePage();
        // Runs the news-flash loop off the UI thread; the Runnable itself only forwards the
        // activity.
        newsFlashThread = new Thread(new Runnable() {
            @Override
            public void run() {
               MyApplication.startNewsFlashLoop(activity);
            }
        });
        newsFlashThread.start();

    }


    /**
     * Each time a page is selected, it builds neighbours on demand and shows the banner ad for the
     * new page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stored before the loaders run because both compare pageIndex against the ends of
            // pageViews.
            pageIndex = position;
            loadNextPage();
            loadPrePage();
            // pageLayouts is filled in the same order as pages appended by initViews and
            // loadNextPage, so position selects this page's banner.
            AdImageTools.showBanner(activity, pageLayouts.get(position));
            Logger.logInfo(logTag, "加载广告时间---->>"+System.currentTimeMillis());
            Logger.logInfo(logTag, "views.size()---->>"+ pageLayouts.size());
            Logger.logInfo(logTag, "position---->>"+position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 载入当前页面
     */
    private void initViews() {
        //加载广告
        LinearLayout bannerLayout;
        // Layout of the first page; it is detached from any parent and only joins the pager when
        // the worker thread below adds it to pageViews.
        View root = LayoutInflater.from(this).inflate(R.layout.fragment_detail, null);
        bannerLayout = (LinearLayout)root.findViewById(R.id.view_banner);
        pageLayouts.add(bannerLayout);
        Logger.logInfo(logTag, "第一次添加布局时间---->>" + System.currentTimeMillis());
        // The banner is requested right away, before the article itself is fetched.
        AdImageTools.showBanner(activity, bannerLayout);
        Logger.logInfo(logTag, "第一次加载广告时间---->>" + System.currentTimeMillis());


        //加载toolbar标题
        toolbarTitle = (TextView) findViewById(R.id.tv_detail_toolbar);
        // The column 大公司 is shown in the toolbar as 商业; every other column name is shown
        // unchanged.
        toolbarTitle.setText(colName.equals("大公司") ? "商业" : colName);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.iv_back_detail);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //加载标题
        titleView = (TextView) root.findViewById(R.id.tv_title_detail);
        //加载作者
        authorView = (TextView) root.findViewById(R.id.tv_author_detail);
        //收藏按钮
        collectButton = (ImageView) root.findViewById(R.id.iv_collection_detail);
        //分享按钮
        shareButton = (ImageView) root.findViewById(R.id.iv_share_detail);

        fullscreenContainer = (FrameLayout) root.findViewById(R.id.fullscreen_custom_content);
        mainContent = (FrameLayout) root.findViewById(R.id.main_content);
        videoWebView = (WebView) root.findViewById(R.id.wv_video_detail_fragment);
        contentScrollView = (ScrollView) root.findViewById(R.id.sv_fragment_detail);
        // A negative target is clamped to the top, so this keeps the page scrolled to its start.
        contentScrollView.smoothScrollTo(0, -100);
        otherNewsLayout = (LinearLayout)root.findViewById(R.id.ll_other_news);
        otherNewsList = (ListView) root.findViewById(R.id.lv_other_news);
        contentWebView = (WebView) root.findViewById(R.id.wv_detail);
        contentWebView.clearFocus();
        // Consuming ACTION_MOVE keeps the content WebView from acting on drags itself; taps and
        // other events still fall through since false is returned for them.
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent keyEvent) {
                //拦截移动事件
                if (keyEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // NARROW_COLUMNS makes the WebView fit text blocks to the screen width so the article
        // reads without sideways scrolling.
        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The video WebView gets JavaScript, plugin and file access because it loads a remote
        // player page rather than the static article HTML.
        WebSettings ws = videoWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON);//开启Plugin
        ws.setAllowFileAccess(true);//能够访问资源
        ws.setLoadWithOverviewMode(true);
        // The client receives this page's own containers, so fullscreen video swaps only the
        // frames inside this page.
        videoWebView.setWebChromeClient(new MyWebChromeClient(fullscreenContainer, mainContent));
        videoWebView.setWebViewClient(new DetailWebViewClient());

        // Window-level hardware acceleration is turned on for API 14 and up; getSdkVersion returns
        // 0 on a parse failure, which skips this branch.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

//设置分页viewpager,并根据index初始化首页
        viewPager = (ViewPager) findViewById(R.id.vp_detail);
        // Pages the pager shows, in position order; worker threads append or insert here once a
        // page is built.
        pageViews = new ArrayList<>();
        // Fetches the first article off the UI thread, because fetchDetail performs a blocking
        // HTTP call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DetailEntity entity = fetchDetail(colName, currentId);
                // On a failed fetch or parse, root is never added, so pageViews stays empty;
                // getCount then reports 1 and instantiateItem hands off to Detail2Activity.
                if (entity == null || entity.getInfo() == null) {
                    return;
                }
                final DetailEntity.Info info = entity.getInfo();
                final List<DetailEntity.Otherlist> otherList = entity.getOtherlist();
                // All view binding for the fetched article is posted to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //分享按钮
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                AdImageTools.trackPage(activity, "点击分享");
                                // A one-element array lets the inner Runnable assign the bitmap
                                // while the local variable itself stays final.
                                final Bitmap[] bitmap = {null};
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Picasso's get() blocks until the image is
                                            // downloaded, so it runs on this extra thread; the
                                            // result is shrunk before it goes into ShareContent.
                                            bitmap[0] = compressBitmap(Picasso.with(activity).load(Uri.parse(info.getPic())).get());
                                            Logger.logInfo(logTag, "bitmap[0]---->>" + bitmap[0].getByteCount());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ShareContent shareContent = new ShareContent(
                                                            info.getTitle(),
                                                            info.getDescription(),
                                                            info.getShare_url(),
                                                            info.getPic(),
                                                            bitmap[0]
                                                    );
                                                    new PopShareHelper(activity, shareContent).show(shareButton);
                                                }
                                            });
                                        } catch (IOException e) {
                                            // On a failed download no share popup is shown; the
                                            // click just ends with a logged stack trace.
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                        //收藏
                        boolean collected = false;
                        // An article counts as collected when any saved entry has an equal title;
                        // ids are not compared.
                        for (int i = 0; i < MyApplication.infoList.size(); i++) {
                            if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                collected = true;
                                break;
                            }
                        }
                        // Only the checked state is set here; a not-yet-collected article keeps
                        // the layout's default icon.
                        if (collected) {
                            collectButton.setImageResource(R.drawable.ic_collection_checked);
                        }
                        // The click always shows the checked icon, but adds and saves the article
                        // only when no entry with the same title exists, so repeated taps never
                        // create duplicates.
                        collectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdImageTools.trackPage(activity, "收藏");
                                collectButton.setImageResource(R.drawable.ic_collection_checked);
                                boolean hasAdded = false;
                                for (int i = 0; i < MyApplication.infoList.size(); i++) {
                                    if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                        hasAdded = true;
                                        break;

                                    }
                                }
                                // The whole shared list is written back on every new addition, not
                                // just the new entry.
                                if (!hasAdded) {
                                    MyApplication.infoList.add(info);
                                    saveCollection(MyApplication.infoList);
                                }
                                Logger.logInfo(logTag, MyApplication.infoList.toString());
                            }
                        });
                        //文章内容
                        contentWebView.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);

                        //文章标题
                        titleView.setText(info.getTitle());
                        //文章作者
                        authorView.setText(info.getAuthor());

                        //视频播放
                        if (info.getLetv_url().length() > 10) {
                            // The video URL is loaded only when it is longer than 10 characters
                            // and either Wi-Fi reports enabled or MyApplication.isPlayingWifi is
                            // set; in every other case the video frame is hidden.
                            if (MyApplication.wifiState == WifiManager.WIFI_STATE_ENABLED || MyApplication.isPlayingWifi) {
                                videoWebView.loadUrl(info.getLetv_url());
                            } else {
                                mainContent.setVisibility(View.GONE);

                            }
                        } else {
                            mainContent.setVisibility(View.GONE);
                        }
                        //相关文章(otherList)
                        otherNewsAdapter = new OtherNewsAdapter(activity, otherList);
                        // The related-news list is bound to the list returned with this article; a
                        // tap opens that item through openOtherNews.
                        otherNewsList.setAdapter(otherNewsAdapter);
                        otherNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                openOtherNews(position, otherList);
                            }
                        });
                        // The related-news block becomes visible once the article HTML starts
                        // loading, and only if the response carried an other-list.
                        contentWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                if (otherList != null) {
                                    otherNewsLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }
                });
                // The first page reaches the pager only now, from the worker thread, after its
                // views were bound on the main thread.
                pageViews.add(root);
                loadedCount++;
                // Moves the cursor to the next id; with ids [7, 8, 9] this leaves loadedCount 1,
                // nextIndex 1 and currentId 8, so the next built page fetches 8.
                if (nextIndex < (idList.size()-1)) currentId = idList.get(++nextIndex);
            }
        }).start();

    }
    /**加载viewpage的下一页面*/
    private void loadNextPage() {
        // A page is appended only while fewer than idList.size() pages exist and the user sits on
        // the last built page; with 3 ids and 2 pages built, selecting position 1 builds the third
        // page and selecting position 0 builds nothing.
        if ((loadedCount < idList.size())){
            if (pageIndex!=(pageViews.size()-1))return;
            if (loadedCount>idList.size())return;
            View view;
            LinearLayout bannerLayout;
            // Each appended page inflates its own copy of the detail layout and keeps all its
            // views in locals, so later pages never overwrite the first page's fields.
            view = LayoutInflater.from(this).inflate(R.layout.fragment_detail, null);
            bannerLayout = (LinearLayout)view.findViewById(R.id.view_banner);
            // Adding the banner layout here keeps pageLayouts in step with the page about to be
            // appended to pageViews.
            pageLayouts.add(bannerLayout);
            Logger.logInfo(logTag,"添加布局时间---->>"+System.currentTimeMillis());
            Logger.logInfo(logTag, "          loadNextPage执行");
            final TextView titleView = (TextView) view.findViewById(R.id.tv_title_detail);
            final WebView contentWebView = (WebView) view.findViewById(R.id.wv_detail);
            contentWebView.clearFocus();
            contentWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent keyEvent) {
                    //拦截移动事件
                    if (keyEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            final TextView authorView = (TextView) view.findViewById(R.id.tv_author_detail);
            final ImageView collectButton = (ImageView) view.findViewById(R.id.iv_collection_detail);
            final ImageView shareButton = (ImageView) view.findViewById(R.id.iv_share_detail);
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_fragment_detail);
            scrollView.smoothScrollTo(0, -100);
            final FrameLayout fullscreenContainer = (FrameLayout) view.findViewById(R.id.fullscreen_custom_content);
            final FrameLayout mainContent = (FrameLayout) view.findViewById(R.id.main_content);
            final WebView videoWebView = (WebView) view.findViewById(R.id.wv_video_detail_fragment);
            final LinearLayout otherLayout = (LinearLayout)view.findViewById(R.id.ll_other_news);
            WebSettings ws = videoWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setPluginState(WebSettings.PluginState.ON);//开启Plugin
            ws.setAllowFileAccess(true);//能够访问资源
            ws.setLoadWithOverviewMode(true);
            videoWebView.setWebChromeClient(new MyWebChromeClient(fullscreenContainer, mainContent));
            videoWebView.setWebViewClient(new DetailWebViewClient());

            if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            final ListView otherNewsList = (ListView) view.findViewById(R.id.lv_other_news);
            // The id is captured before currentId advances, so the worker fetches this page's
            // article even if another page is built before it runs.
            final int pageId = currentId;
            // loadedCount and the cursor are moved immediately, before the fetch, so a second call
            // made while this fetch is pending moves on to the following id.
            loadedCount++;
            if (nextIndex < (idList.size()-1)) currentId = idList.get(++nextIndex);
            // Same fetch-then-post flow as the first page, bound to this page's local views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DetailEntity entity = fetchDetail(colName, pageId);
                    // On failure the page stays in the pager with its empty layout, since it was
                    // already added below.
                    if (entity == null || entity.getInfo() == null) {
                        return;
                    }
                    final DetailEntity.Info info = entity.getInfo();
                    final List<DetailEntity.Otherlist> otherlist = entity.getOtherlist();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //分享按钮
                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdImageTools.trackPage(activity, "点击分享");
                                    final Bitmap[] bitmap = {null};
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                bitmap[0] = compressBitmap(Picasso.with(activity).load(Uri.parse(info.getPic())).get());
                                                Logger.logInfo(logTag, "bitmap[0]---->>" + bitmap[0].getByteCount());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ShareContent shareContent = new ShareContent(
                                                                info.getTitle(),
                                                                info.getDescription(),
                                                                info.getShare_url(),
                                                                info.getPic(),
                                                                bitmap[0]
                                                        );
                                                        new PopShareHelper(activity, shareContent).show(shareButton);
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            });
                            //收藏
                            boolean collected = false;
                            for (int i = 0; i < MyApplication.infoList.size(); i++) {
                                if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                    collected = true;
                                    break;
                                }
                            }
                            if (collected) {
                                collectButton.setImageResource(R.drawable.ic_collection_checked);
                            }
                            collectButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdImageTools.trackPage(activity, "收藏");
                                    collectButton.setImageResource(R.drawable.ic_collection_checked);
                                    boolean hasAdded = false;
                                    for (int i = 0; i < MyApplication.infoList.size(); i++) {
                                        if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                            hasAdded = true;
                                            break;

                                        }
                                    }
                                    if (!hasAdded) {
                                        MyApplication.infoList.add(info);
                                        saveCollection(MyApplication.infoList);
                                    }
                                    Logger.logInfo(logTag, MyApplication.infoList.toString());
                                }
                            });
                            //文章内容
                            contentWebView.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);

                            //文章标题
                            titleView.setText(info.getTitle());
                            //文章作者
                            authorView.setText(info.getAuthor());

                            //视频播放
                            if (info.getLetv_url().length() > 10) {
                                if (MyApplication.wifiState == WifiManager.WIFI_STATE_ENABLED || MyApplication.isPlayingWifi) {
                                    videoWebView.loadUrl(info.getLetv_url());
                                } else {
                                    mainContent.setVisibility(View.GONE);

                                }
                            } else {
                                mainContent.setVisibility(View.GONE);
                            }
                            //相关文章(otherList)
                            OtherNewsAdapter otherNewsAdapter = new OtherNewsAdapter(activity, otherlist);
                            otherNewsList.setAdapter(otherNewsAdapter);
                            otherNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    openOtherNews(position, otherlist);
                                }
                            });
                            contentWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                    if (otherlist != null) {
                                        otherLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    });
                    // Posted after the binding Runnable, so the adapter refreshes once this page's
                    // content has been set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
            // The empty page is added and announced right away, so the pager can scroll to it
            // while its article is still loading.
            pageViews.add(view);
            pagerAdapter.notifyDataSetChanged();

        }
    }


    /**
     * 加载viewpage的前一个页面
     */
    private void loadPrePage() {

        // Runs only while the user is on position 0 and prevPagesLeft is above 0.
        if (pageIndex!=0)return;
        if ((prevPagesLeft)<=0)return;
        prevPagesLeft--;
        // Reads idList at prevIndex, then decrements prevIndex for the next call.
        prevId = idList.get(prevIndex--);
            View view;
            view = LayoutInflater.from(this).inflate(R.layout.fragment_detail, null);
            Logger.logInfo(logTag, "                       loadPrePage执行");
            final TextView titleView = (TextView) view.findViewById(R.id.tv_title_detail);
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_fragment_detail);
            scrollView.smoothScrollTo(0, -100);
            final WebView contentWebView = (WebView) view.findViewById(R.id.wv_detail);
            final FrameLayout fullscreenContainer = (FrameLayout) view.findViewById(R.id.fullscreen_custom_content);
            final FrameLayout mainContent = (FrameLayout) view.findViewById(R.id.main_content);
            final WebView videoWebView = (WebView) view.findViewById(R.id.wv_video_detail_fragment);
            final LinearLayout otherLayout = (LinearLayout)view.findViewById(R.id.ll_other_news);
            contentWebView.clearFocus();
            contentWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent keyEvent) {
                    //拦截移动事件
                    if (keyEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            WebSettings ws = videoWebView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setPluginState(WebSettings.PluginState.ON);//开启Plugin
            ws.setAllowFileAccess(true);//能够访问资源
            ws.setLoadWithOverviewMode(true);
            videoWebView.setWebChromeClient(new MyWebChromeClient(fullscreenContainer, mainContent));
            videoWebView.setWebViewClient(new DetailWebViewClient());

            if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            final TextView authorView = (TextView) view.findViewById(R.id.tv_author_detail);
            final ImageView collectButton = (ImageView) view.findViewById(R.id.iv_collection_detail);
            final ImageView shareButton = (ImageView) view.findViewById(R.id.iv_share_detail);

            final ListView otherNewsList = (ListView) view.findViewById(R.id.lv_other_news);
            // The worker reads the prevId field when it runs, not a copy taken when this page was
            // built.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DetailEntity entity = fetchDetail(colName, prevId);
                    if (entity == null || entity.getInfo() == null) {
                        return;
                    }
                    final DetailEntity.Info info = entity.getInfo();
                    final List<DetailEntity.Otherlist> otherlist = entity.getOtherlist();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //分享按钮
                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdImageTools.trackPage(activity, "点击分享");
                                    final Bitmap[] bitmap = {null};
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                bitmap[0] = compressBitmap(Picasso.with(activity).load(Uri.parse(info.getPic())).get());
                                                Logger.logInfo(logTag, "bitmap[0]---->>" + bitmap[0].getByteCount());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ShareContent shareContent = new ShareContent(
                                                                info.getTitle(),
                                                                info.getDescription(),
                                                                info.getShare_url(),
                                                                info.getPic(),
                                                                bitmap[0]
                                                        );
                                                        new PopShareHelper(activity, shareContent).show(shareButton);
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            });
                            //收藏
                            boolean collected = false;
                            for (int i = 0; i < MyApplication.infoList.size(); i++) {
                                if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                    collected = true;
                                    break;
                                }
                            }
                            if (collected) {
                                collectButton.setImageResource(R.drawable.ic_collection_checked);
                            }
                            collectButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdImageTools.trackPage(activity, "收藏");
                                    collectButton.setImageResource(R.drawable.ic_collection_checked);
                                    boolean hasAdded = false;
                                    for (int i = 0; i < MyApplication.infoList.size(); i++) {
                                        if (MyApplication.infoList.get(i).getTitle().equals(info.getTitle())) {
                                            hasAdded = true;
                                            break;

                                        }
                                    }
                                    if (!hasAdded) {
                                        MyApplication.infoList.add(info);
                                        saveCollection(MyApplication.infoList);
                                    }
                                    Logger.logInfo(logTag, MyApplication.infoList.toString());
                                }
                            });
                            //文章内容
                            contentWebView.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);

                            //文章标题
                            titleView.setText(info.getTitle());
                            //文章作者
                            authorView.setText(info.getAuthor());

                            //视频播放
                            if (info.getLetv_url().length() > 10) {
                                if (MyApplication.wifiState == WifiManager.WIFI_STATE_ENABLED || MyApplication.isPlayingWifi) {
                                    videoWebView.loadUrl(info.getLetv_url());
                                } else {
                                    mainContent.setVisibility(View.GONE);

                                }
                            } else {
                                mainContent.setVisibility(View.GONE);
                            }
                            Logger.logInfo(logTag, "info.getContent()---->>");
                            //相关文章(otherList)
                            OtherNewsAdapter otherNewsAdapter = new OtherNewsAdapter(activity, otherlist);
                            otherNewsList.setAdapter(otherNewsAdapter);
                            otherNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    openOtherNews(position, otherlist);
                                }
                            });
                            contentWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                    if (otherlist != null) {
                                        otherLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    });
                    // The new page goes in front, which shifts every existing page one position to
                    // the right.
                    pageViews.add(0, view);
                    // The adapter is replaced and re-attached so the pager rebuilds every position
                    // after the insertion.
                    pagerAdapter = new DetailPagerAdapter();
                    viewPager.setAdapter(pagerAdapter);
                    // Position 1 is now the page the user was reading, so jumping there without
                    // animation keeps the same article on screen.
                    pageIndex = 1;
                    viewPager.setCurrentItem(pageIndex, false);
                }
            }).start();

    }

    /**
     * 请求文章详情
     *
     * @param colName
     * @param id
     */
    private DetailEntity fetchDetail(String colName, int id) {
        // Request body is a JSON object with colname and id, both as strings; with colName "tech"
        // and id 42 it reads {"colname":"tech","id":"42"}.
        String params = "{\"colname\":\"" + colName + "\",\"id\":\"" + id + "\"}";
        String httpUrl = "http://mobile.api.obvadex.com/news/detail";
        // Blocking POST through HttpHelper; callers run fetchDetail on worker threads only.
        String json = HttpHelper.postJsonForText(activity, httpUrl, params, null);
        // Any failure surfaces as a null entity, which every caller checks before binding.
        return parseDetail(json);
    }

    /**
     * 解析详情json数据
     *
     * @param json
     */
    private DetailEntity parseDetail(String json) {
        // Returns null for malformed JSON instead of throwing, and Gson itself returns null for a
        // null body, so a failed request reads as "no article".
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, new TypeToken<DetailEntity>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * 打开其他详情页面
     *
     * @param otherList
     */
    private void openOtherNews(int position, List<DetailEntity.Otherlist> otherList) {
        // With no network the error helper is shown and no new screen opens.
        if (!NetworkHelper.isNetworkAvailable(activity)) {
            NetworkErrorHelper.showNetworkError(activity);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, DetailActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<Integer> newsIds = new ArrayList<>();
            // The new screen gets a one-element id list, so its loadNextPage stops after the
            // single page, because loadedCount reaches idList.size() at 1; a non-numeric source_id
            // makes Integer.valueOf throw.
            newsIds.add(Integer.valueOf(otherList.get(position).getSource_id()));
            bundle.putIntegerArrayList("id", newsIds);
            bundle.putString("colname", otherList.get(position).getColname());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * 保存收藏的文章
     *
     * @param mData
     * @return
     */
    public boolean saveCollection(List<DetailEntity.Info> mData) {
        // Serializes the whole list to JSON and stores it under normalListAppJson in the private
        // normalListApp preferences, replacing the previous value.
        SharedPreferences mSharedPreferences = activity.getSharedPreferences("normalListApp", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String infoListJson = new Gson().toJson(mData);
        Logger.logDebug(logTag, "saved json is " + infoListJson);
        editor.putString("normalListAppJson", infoListJson);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first page's video WebView is held in a field, so only its playback is paused
        // and resumed; pages built later keep their WebViews in locals.
        videoWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoWebView.onResume();
    }

    /**
     * Loading empty HTML into the first page's video WebView stops its playback before the
     * news-flash thread is interrupted and the activity torn down.
     */
    @Override
    protected void onDestroy() {
        //结束播放
        videoWebView.loadData("", "text/html; charset=UTF-8", null);
        newsFlashThread.interrupt();
        super.onDestroy();
    }

    /**
     * 判断android版本
     *
     * @return Sdk版本号
     */
    public static int getSdkVersion() {
        // Build.VERSION.SDK is a string; if parsing fails the result stays 0, which every caller
        // treats as below API 14.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * 全屏播放配置
     */
    class MyWebChromeClient extends WebChromeClient {
        /**
         * Callback saved from onShowCustomView; onHideCustomView calls it to tell the WebView
         * fullscreen ended.
         */
        private CustomViewCallback mCustomViewCallback;
        /**
         * Overwritten with the activity's requested orientation each time fullscreen starts.
         */
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        private FrameLayout fullscreenContainer, mainContent;

        MyWebChromeClient(FrameLayout fullscreenContainer, FrameLayout mainContent) {
            this.fullscreenContainer = fullscreenContainer;
            this.mainContent = mainContent;
        }

        /**
         * Forwards to the three-argument overload with the stored orientation, then also calls the
         * framework's default handler.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            this.onShowCustomView(view, mOriginalOrientation, callback);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                        CustomViewCallback callback) {
            // customView is an activity field shared by every page's client, so only one
            // fullscreen video can be shown across all pages; a second request is refused at once
            // through its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            } else if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The video view is placed in this page's fullscreen frame, and the normal content
                // is made invisible beneath it.
                fullscreenContainer.addView(view);
                customView = view;
                mCustomViewCallback = callback;
                mOriginalOrientation = getRequestedOrientation();
                mainContent.setVisibility(View.INVISIBLE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.bringToFront();
                // Fullscreen window flag plus forced landscape give the video the whole screen;
                // onHideCustomView clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            // The content frame is shown again even when no custom view is active.
            mainContent.setVisibility(View.VISIBLE);
            if (customView != null) {
                customView.setVisibility(View.GONE);
                fullscreenContainer.removeView(customView);
                customView = null;
                fullscreenContainer.setVisibility(View.GONE);
                // Exceptions from the WebView's callback are swallowed so the layout and
                // orientation reset below still run.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                // Orientation is always set to portrait on exit, not to the value saved in
                // mOriginalOrientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    class DetailWebViewClient extends WebViewClient {

        /**
         * Loads every navigation in the same WebView, then returns the base class result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Supplies the pager with the views in pageViews; it keeps no list of its own, so changes to
     * pageViews show up after notifyDataSetChanged or a new adapter.
     */
    private class DetailPagerAdapter extends PagerAdapter{

    // Only pages already made are shown; with none yet, the one page falls back to Detail2Activity.
    @Override
    public int getCount() {
        return Math.max(pageViews.size(), 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With pages present, the view is attached and returned as its own key.
        if (pageViews.size()>0) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        } else {
            if (!NetworkHelper.isNetworkAvailable(activity)) {
                NetworkErrorHelper.showNetworkError(activity);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, Detail2Activity.class);
                Bundle bundle = new Bundle();
                // Only the first id is passed on, so the other screen shows just the first article
                // of the list.
                bundle.putInt("id", idList.get(0));
                bundle.putString("colname", colName);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            // null is returned as the page key on this path, both after handing off and after
            // showing the network error.
            return null;
        }
        }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view is only detached, not dropped from pageViews, so instantiateItem can attach the
        // same view again later.
        container.removeView(pageViews.get(position));
        Logger.logInfo(logTag, "destroyItem执行");

    }
}

    /**
     * Shrinks a downloaded bitmap for sharing in three steps: JPEG re-encoding, subsampled
     * decoding to a thumbnail, then compressToSize to cap the encoded size.
     */
    private Bitmap compressBitmap(Bitmap image) {
        //压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division means the quality-50 pass happens only from 1025 KiB of JPEG data up;
        // 1,048,575 bytes stays at quality 100.
        if ((baos.toByteArray().length / 1024) > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode only reads the dimensions into outWidth and outHeight, without
        // allocating pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 100f;
        float ww = 60f;
        int be = 1;
        // Landscape images are scaled by width against 60 and portrait ones by height against 100;
        // e.g. 1200x800 gives 1200/60 = 20, 600x900 gives 900/100 = 9, and a square image keeps 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // Integer truncation can give 0, as in a 50-pixel-wide landscape image, so the factor is
        // raised back to 1.
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;
        // RGB_565 stores 2 bytes per pixel instead of 4, halving the thumbnail's memory.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        image = BitmapFactory.decodeStream(isBm, null, newOpts);
        // The subsampled bitmap is decoded from the same JPEG bytes, then handed on for the final
        // size cap.
        return compressToSize(image);
    }

    /**
     * Re-encodes the thumbnail at falling JPEG quality until it fits in 100 KB, then decodes the
     * last encoding back into a bitmap.
     */
    private Bitmap compressToSize(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Quality falls by 10 per pass and the loop ends once it drops below 0, so if even quality
        // 0 is still above 100 KB that last encoding is the one returned.
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // Decoding the chosen bytes makes the returned bitmap carry the JPEG losses that set its
        // size.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

}
