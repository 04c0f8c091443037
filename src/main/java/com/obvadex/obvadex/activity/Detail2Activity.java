/*
 * Shows one news item, fetched by the int id and column name that arrive in the launching intent's
 * extras. initViews binds the views and sets up two WebViews, one for the HTML body and one for an
 * optional video page. It then starts a worker thread that runs loadDetail, which posts JSON,
 * parses the reply with Gson and stores it in info and otherList. A runnable posted to the
 * main-thread handler then fills the screen and wires the collect, share and related-item buttons,
 * so those handlers always see the loaded fields. Tapping a related item launches another instance
 * of this activity, and MyWebChromeClient moves the video's fullscreen view into a separate
 * container.
 */
package com.obvadex.obvadex.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.bean.share.PopShareHelper;
import com.obvadex.obvadex.bean.share.ShareContent;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.obvadex.tool.HttpHelper;
import com.obvadex.obvadex.tool.NetworkErrorHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements View.OnClickListener so the five related-item rows can use the activity itself as
 * their listener; onClick below tells them apart by view id.
 */
public class Detail2Activity extends BaseActivity implements View.OnClickListener {
	
    private String logTag = "Detail2Activity";
    /**
     * Kept as a field so anonymous and inner classes can use the activity as a Context, and cast
     * it to Activity or OnClickListener.
     */
    private Context context = this;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread; the worker threads use it to touch views.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until loadDetail parses a reply; written on the worker thread and read in the
     * posted runnable and the click handlers.
     */
    private DetailEntity.Info info;
    /**
     * Related items from the same reply; only the first five are ever shown.
     */
    private List<DetailEntity.Otherlist> otherList;
    /**
     * Read as an int from the extras and widened to long when passed to loadDetail.
     */
    private int newsId;
    private String columnName;
    private WebView contentWebView;
    private TextView titleView, authorView, toolbarTitleView;
    private ImageView collectionButton, shareButton;
    ImageView backButton;
    private WebView videoWebView;
    /**
     * Non-null while a fullscreen video view is attached to fullscreenContainer; onShowCustomView
     * checks it to refuse a second one.
     */
    private View customView = null;
    private FrameLayout fullscreenContainer;
    private FrameLayout mainContentLayout;
    private LinearLayout otherNewsLayout;
    /**
     * Title, time and image views are numbered 1 to 5, while the row layouts are numbered 0 to 4,
     * so slot n uses otherItemLayout(n-1).
     */
    private TextView otherTitleView1, otherTitleView2, otherTitleView3, otherTitleView4, otherTitleView5;
    private TextView otherTimeView1, otherTimeView2, otherTimeView3, otherTimeView4, otherTimeView5;
    private ImageView otherImageView1, otherImageView2, otherImageView3, otherImageView4, otherImageView5;
    private RelativeLayout otherItemLayout0, otherItemLayout1, otherItemLayout2, otherItemLayout3, otherItemLayout4;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail2);

        // The launching intent must carry extras with an int "id" and a String "colname"; onClick
        // below builds exactly that bundle for related items.
        Bundle b = this.getIntent().getExtras();
        newsId = b.getInt("id");
        columnName = b.getString("colname");
        // initViews also starts the network load, so nothing is fetched before the views are
        // bound.
        initViews();
    }

    private void initViews() {
        toolbarTitleView = (TextView) findViewById(R.id.tv_detail_toolbar);
        // One specific column name is shown under a different toolbar title; every other column
        // name is shown unchanged.
        toolbarTitleView.setText(columnName.equals("大公司") ? "商业" : columnName);
        backButton = (ImageView)findViewById(R.id.iv_back_detail);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        titleView = (TextView) findViewById(R.id.tv_title_activity_detail2);
        authorView = (TextView) findViewById(R.id.tv_author_detail);
        videoWebView = (WebView) findViewById(R.id.wv_video_activity_detail2);
        fullscreenContainer = (FrameLayout)findViewById(R.id.fullscreen_custom_content);
        mainContentLayout = (FrameLayout) findViewById(R.id.main_content);
        collectionButton = (ImageView)findViewById(R.id.iv_collection_detail);

        otherNewsLayout = (LinearLayout)findViewById(R.id.ll_other_news);
        otherItemLayout0 = (RelativeLayout)findViewById(R.id.rl_list_item_common0);
        otherItemLayout1 = (RelativeLayout)findViewById(R.id.rl_list_item_common1);
        otherItemLayout2 = (RelativeLayout)findViewById(R.id.rl_list_item_common2);
        otherItemLayout3 = (RelativeLayout)findViewById(R.id.rl_list_item_common3);
        otherItemLayout4 = (RelativeLayout)findViewById(R.id.rl_list_item_common4);
        otherTitleView1 = (TextView)findViewById(R.id.tv_title_detail_other1);
        otherTitleView2 = (TextView)findViewById(R.id.tv_title_detail_other2);
        otherTitleView3 = (TextView)findViewById(R.id.tv_title_detail_other3);
        otherTitleView4 = (TextView)findViewById(R.id.tv_title_detail_other4);
        otherTitleView5 = (TextView)findViewById(R.id.tv_title_detail_other5);
        otherTimeView1 = (TextView)findViewById(R.id.tv_time_detail_other1);
        otherTimeView2 = (TextView)findViewById(R.id.tv_time_detail_other2);
        otherTimeView3 = (TextView)findViewById(R.id.tv_time_detail_other3);
        otherTimeView4 = (TextView)findViewById(R.id.tv_time_detail_other4);
        otherTimeView5 = (TextView)findViewById(R.id.tv_time_detail_other5);
        otherImageView1 = (ImageView)findViewById(R.id.iv_right_detail_other1);
        otherImageView2 = (ImageView)findViewById(R.id.iv_right_detail_other2);
        otherImageView3 = (ImageView)findViewById(R.id.iv_right_detail_other3);
        otherImageView4 = (ImageView)findViewById(R.id.iv_right_detail_other4);
        otherImageView5 = (ImageView)findViewById(R.id.iv_right_detail_other5);

        contentWebView = (WebView) findViewById(R.id.wv_detail);
        contentWebView.clearFocus();
        // Returning true for ACTION_MOVE consumes drag events, so the body WebView does not scroll
        // on its own; taps and other actions return false and reach the WebView normally.
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                } else {
                    return true;
                }
            }

        });
        // NARROW_COLUMNS asks the WebView to fit text columns to the screen width.
        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The related-news block is shown only once the body HTML starts loading, so it
                // never appears above an empty body.
                otherNewsLayout.setVisibility(View.VISIBLE);
            }
        });
        // The video WebView loads an external player page, so it gets JavaScript, automatic window
        // opening, plugins and file access enabled.
        WebSettings settings = videoWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
    	// MyWebChromeClient handles the player's fullscreen requests, and UrlLoadWebViewClient
    	// keeps any redirect inside this same view.
    	videoWebView.setWebChromeClient(new MyWebChromeClient());
        videoWebView.setWebViewClient(new UrlLoadWebViewClient());
        // getSdkVersion returns 0 when the version string cannot be parsed, which skips hardware
        // acceleration here.
        if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // loadDetail does a blocking HTTP request, so it runs on a plain thread; the UI work is
        // posted back through handler afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDetail(columnName, newsId);
                // When the request or the parse fails, info stays null and nothing is posted, so
                // the screen keeps its layout defaults and the buttons get no listeners.
                if (info == null) {
                    return;
                }
                Logger.logInfo(logTag, "info.getTag()---->>" + info.getTag());
                handler.post(new Runnable() {
                    public void run() {
                        // A null base URL with the HTML string loads the body as inline data in
                        // UTF-8.
                        contentWebView.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);
                        titleView.setText(info.getTitle());
                        authorView.setText(info.getAuthor());
                        Logger.logInfo(logTag, "MyApplication.isPlaying---->>" + MyApplication.isPlayingWifi);
                        // A video URL longer than 10 characters counts as present. It is loaded
                        // only when Wi-Fi is enabled or the app-wide isPlayingWifi flag is set;
                        // otherwise, and when there is no URL, the whole video area is hidden.
                        if (info.getLetv_url().length()>10) {
                            if(MyApplication.wifiState == WifiManager.WIFI_STATE_ENABLED || MyApplication.isPlayingWifi){
                                videoWebView.loadUrl(info.getLetv_url());
                            }else{
                            	mainContentLayout.setVisibility(View.GONE);
                            }
                        } else {
                        	mainContentLayout.setVisibility(View.GONE);
                        }

                        Logger.logInfo(logTag, "info.getVideo_code()---->>" + info.getVideo_code());
                        Logger.logInfo(logTag, "info.getVideo_url()---->>" + info.getVideo_url());
                        // An item counts as already collected when any saved entry has an equal
                        // title; ids are only logged, never compared. A match shows the checked
                        // icon from the start.
                        boolean isContains = false;
                        for(int i = 0; i < MyApplication.infoList.size(); i ++){
                        	Logger.logInfo(logTag, "MyApplication.normalListApp.get(i).getSource_id()---->>" + MyApplication.infoList.get(i).getId());
                        	Logger.logInfo(logTag, "normalList.get(position).getSource_id()---->>" + info.getId());
                        	if(MyApplication.infoList.get(i).getTitle().equals(info.getTitle())){
                        		isContains = true;
                        		break;
                        	}
                        }
                        if(isContains){
                        	collectionButton.setImageResource(R.drawable.ic_collection_checked);
                        }
                        // A tap always shows the checked icon, but adds and saves the item only if
                        // no entry with the same title exists, so repeated taps never add
                        // duplicates.
                        collectionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	collectionButton.setImageResource(R.drawable.ic_collection_checked);
                            	boolean isContains = false;
                                for(int i = 0; i < MyApplication.infoList.size(); i ++){
                                	if(MyApplication.infoList.get(i).getTitle().equals(info.getTitle())){
                                		isContains = true;
                                		break;
                                	}
                                }
                                if(!isContains){
                                	MyApplication.infoList.add(info);
                                	saveCollection(MyApplication.infoList);
                                }
                                Logger.logInfo(logTag, MyApplication.infoList.toString());
                            }
                        });
                        // The share button is bound only after data has loaded, so taps before
                        // that do nothing.
                        shareButton = (ImageView)findViewById(R.id.iv_share_detail);
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The one-element array lets the inner runnables store and read
                                // the bitmap, since a local captured by an anonymous class must be
                                // effectively final.
                                final String picUrl = info.getPic();
                                final Bitmap[] bitmap = new Bitmap[1];
                                bitmap[0] = null;
                                // Picasso's get() blocks while downloading, so the image is
                                // fetched and scaled on its own thread. The share popup is then
                                // posted to the main thread, anchored on the share button; on
                                // IOException no popup is shown.
                                new Thread(new Runnable() {
									
									@Override
									public void run() {
		                                try {
		                                    bitmap[0] = scaleBitmap(Picasso.with(context).load(Uri.parse(picUrl)).get());
		                                    Logger.logInfo(logTag, "bitmap[0]---->>" + bitmap[0].getByteCount());
		                                    handler.post(new Runnable() {
		        
		                                        @Override
		                                        public void run() {
                        		                    ShareContent shareContent = new ShareContent(info.getTitle(),
                        		                            info.getDescription(), info.getShare_url(), picUrl, bitmap[0]);
                        		                    new PopShareHelper((Activity)context, shareContent).show(shareButton);
		                                        }
		                                    });
		                                } catch (IOException e) {
		                                    e.printStackTrace();
		                                }
									}
								}).start();
                            }
                        });
                        
                        // Each slot is filled only when the list has that many entries. With three
                        // related items, slots 4 and 5 keep their layout defaults and get no click
                        // listener.
                        if (otherList.size() > 0) otherTitleView1.setText(otherList.get(0).getTitle());
                        if (otherList.size() > 1) otherTitleView2.setText(otherList.get(1).getTitle());
                        if (otherList.size() > 2) otherTitleView3.setText(otherList.get(2).getTitle());
                        if (otherList.size() > 3) otherTitleView4.setText(otherList.get(3).getTitle());
                        if (otherList.size() > 4) otherTitleView5.setText(otherList.get(4).getTitle());
                        if (otherList.size() > 0) otherTimeView1.setText(otherList.get(0).getTime());
                        if (otherList.size() > 1) otherTimeView2.setText(otherList.get(1).getTime());
                        if (otherList.size() > 2) otherTimeView3.setText(otherList.get(2).getTime());
                        if (otherList.size() > 3) otherTimeView4.setText(otherList.get(3).getTime());
                        if (otherList.size() > 4) otherTimeView5.setText(otherList.get(4).getTime());
                        // The cast works because this activity implements View.OnClickListener;
                        // onClick maps each row's id back to its list index.
                        if (otherList.size() > 0) otherItemLayout0.setOnClickListener((View.OnClickListener) context);
                        if (otherList.size() > 1) otherItemLayout1.setOnClickListener((View.OnClickListener) context);
                        if (otherList.size() > 2) otherItemLayout2.setOnClickListener((View.OnClickListener) context);
                        if (otherList.size() > 3) otherItemLayout3.setOnClickListener((View.OnClickListener) context);
                        if (otherList.size() > 4) otherItemLayout4.setOnClickListener((View.OnClickListener) context);
                        // fit() resizes each picture to its ImageView's bounds, and noFade() skips
                        // the fade-in animation.
                        if (otherList.size() > 0) Picasso.with(context).load(Uri.parse(otherList.get(0).getPic())).noFade().fit().into(otherImageView1);
                        if (otherList.size() > 1) Picasso.with(context).load(Uri.parse(otherList.get(1).getPic())).noFade().fit().into(otherImageView2);
                        if (otherList.size() > 2) Picasso.with(context).load(Uri.parse(otherList.get(2).getPic())).noFade().fit().into(otherImageView3);
                        if (otherList.size() > 3) Picasso.with(context).load(Uri.parse(otherList.get(3).getPic())).noFade().fit().into(otherImageView4);
                        if (otherList.size() > 4) Picasso.with(context).load(Uri.parse(otherList.get(4).getPic())).noFade().fit().into(otherImageView5);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a body like {"colname":"x","id":"42"}, with the id as a string, and blocks until the
     * text reply arrives, so it must be called off the main thread.
     */
    private void loadDetail(String colName, long newsId) {
        JsonObject request = new JsonObject();
        request.addProperty("colname", colName);
        request.addProperty("id", String.valueOf(newsId));
        String requestJson = request.toString();
        Logger.logInfo(logTag, "jsonString---->>" + requestJson);
        
        String path = "http://mobile.api.newsapp.example/news/detail";
        String detailNewsJSON = HttpHelper.postJsonForText(context, path, requestJson, null);
        DetailEntity detailEntity = parseDetail(detailNewsJSON);
        Logger.logInfo(logTag, "detailEntity---->>" + detailEntity);

        Logger.logInfo(logTag, detailNewsJSON);
        // A failed parse returns here without touching info or otherList, which is what the null
        // check in initViews relies on.
        if (detailEntity == null) {
            return;
        }
        info = detailEntity.getInfo();
        otherList = detailEntity.getOtherlist();
    }

    /**
     * Returns null for malformed JSON instead of throwing, so callers only need a null check; the
     * TypeToken supplies the target type.
     */
    private DetailEntity parseDetail(String detailNewsJSON) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(detailNewsJSON, new TypeToken<DetailEntity>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_list_item_common0:
            if(NetworkHelper.isNetworkAvailable(context)){
                Intent intent = new Intent();
                intent.setClass(context, Detail2Activity.class);
                Bundle b0 = new Bundle();
                b0.putInt("id", (int) Long.parseLong(otherList.get(0).getSource_id()));
                b0.putString("colname", otherList.get(0).getColname());
                intent.putExtras(b0);
                startActivity(intent);
            }else{
            	NetworkErrorHelper.showNetworkError(context);
            }
            break;
		case R.id.rl_list_item_common1:
            if(NetworkHelper.isNetworkAvailable(context)){
                Intent intent = new Intent();
                intent.setClass(context, Detail2Activity.class);
                Bundle b1 = new Bundle();
                b1.putInt("id", (int) Long.parseLong(otherList.get(1).getSource_id()));
                b1.putString("colname", otherList.get(1).getColname());
                intent.putExtras(b1);
                startActivity(intent);
            }else{
            	NetworkErrorHelper.showNetworkError(context);
            }
            break;
		case R.id.rl_list_item_common2:
            if(NetworkHelper.isNetworkAvailable(context)){
                Intent intent = new Intent();
                intent.setClass(context, Detail2Activity.class);
                Bundle b2 = new Bundle();
                b2.putInt("id", (int) Long.parseLong(otherList.get(2).getSource_id()));
                b2.putString("colname", otherList.get(2).getColname());
                intent.putExtras(b2);
                startActivity(intent);
            }else{
            	NetworkErrorHelper.showNetworkError(context);
            }
            break;
		case R.id.rl_list_item_common3:
            if(NetworkHelper.isNetworkAvailable(context)){
                Intent intent = new Intent();
                intent.setClass(context, Detail2Activity.class);
                Bundle b3 = new Bundle();
                b3.putInt("id", (int) Long.parseLong(otherList.get(3).getSource_id()));
                b3.putString("colname", otherList.get(3).getColname());
                intent.putExtras(b3);
                startActivity(intent);
            }else{
            	NetworkErrorHelper.showNetworkError(context);
            }
            break;
		case R.id.rl_list_item_common4:
            if(NetworkHelper.isNetworkAvailable(context)){
                Intent intent = new Intent();
                intent.setClass(context, Detail2Activity.class);
                Bundle b4 = new Bundle();
                b4.putInt("id", (int) Long.parseLong(otherList.get(4).getSource_id()));
                b4.putString("colname", otherList.get(4).getColname());
                intent.putExtras(b4);
                startActivity(intent);
            }else{
            	NetworkErrorHelper.showNetworkError(context);
            }
            break;
		default:
			break;
		}
	}
	
    /**
     * Parses the Build.VERSION.SDK string; on a NumberFormatException it returns 0, so every
     * version comparison against it fails.
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }
    
    /**
     * Makes a small share thumbnail. The source is re-encoded as JPEG, at quality 50 if it exceeds
     * 1024 KB at quality 100. Only the bounds are decoded first to choose a sample size, then the
     * bytes are decoded again subsampled in RGB_565, and compressBitmap shrinks the result
     * further.
     */
    private Bitmap scaleBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		if (baos.toByteArray().length / 1024>1024) {
			baos.reset();  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		newOpts.inJustDecodeBounds = true;  
		Bitmap bitmap2 = BitmapFactory.decodeStream(isBm, null, newOpts);  
		newOpts.inJustDecodeBounds = false;  
		int w = newOpts.outWidth;  
		int h = newOpts.outHeight;  
		// Target box of 120 wide by 200 high. A landscape image is divided by its width over 120,
		// a portrait one by its height over 200, and a square one keeps factor 1. For example,
		// 1080x1920 gives 1920/200 = 9.6, truncated to 9.
		float hh = 200f;
		float ww = 120f;
		int be = 1;
		if (w>h && w>ww) {
			be = (int) (newOpts.outWidth / ww);
		}else if(w<h && h>hh){
			be = (int) (newOpts.outHeight / hh);
		}
		// The clamp keeps inSampleSize at least 1, which means no downscaling.
		if (be <= 0) {
			be = 1; 
		}
		newOpts.inSampleSize = be;  
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;  
		// The first stream was consumed by the bounds pass, so a fresh stream over the same bytes
		// is needed for the real decode.
		isBm = new ByteArrayInputStream(baos.toByteArray());  
		bitmap2 = BitmapFactory.decodeStream(isBm, null, newOpts);  
		return compressBitmap(bitmap2);
    }
    
    /**
     * Re-encodes as JPEG until the output is at most 100 KB. The loop tries qualities 100, 90, 80
     * and so on down to 0, and stops as soon as the size fits or after quality 0 has been tried.
     * Decoding the final bytes keeps the same dimensions but carries the JPEG loss.
     */
    private Bitmap compressBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        int options = 100;  
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); 
        while (baos.toByteArray().length / 1024>100 && options >= 0) {  
        	baos.reset();  
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
            options -= 10;
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        return BitmapFactory.decodeStream(isBm, null, null);
    }
    
    /**
     * Loads every link in the same WebView, so the player's navigation never leaves the video area
     * for an external browser.
     */
    class UrlLoadWebViewClient extends WebViewClient{
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);//使用当前WebView处理跳转
    		return super.shouldOverrideUrlLoading(view, url);
    	}
    }
	class MyWebChromeClient extends WebChromeClient {
		
		/**
		 * Orientation to remember across fullscreen; starts as portrait and is overwritten with
		 * getRequestedOrientation() when fullscreen begins.
		 */
		private int mOriginalOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    private CustomViewCallback mCustomViewCallback;

		
	  @Override
	  public void onShowCustomView(View view, CustomViewCallback callback) {
		  // The two-argument form delegates to the three-argument overload with the last saved
		  // orientation.
		  onShowCustomView(view, mOriginalOrientation,callback);
          super.onShowCustomView(view, callback);
	  }
	  
	  //  视频放全屏时，需要重写的方法
	  @Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback customViewCallback) {
		// Only one custom view is allowed at a time: while one is shown, a new request is
		// dismissed at once through its own callback.
		if (customView != null)
	    {
	      customViewCallback.onCustomViewHidden();
	    }else{
	    	// On API levels below 14 the request is ignored and the video stays inline.
	    	if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    		fullscreenContainer.addView(view);
	    		customView = view;
	    		mCustomViewCallback = customViewCallback;
                  //全屏前的Orienation要开始保存，默认为portarit
	    		mOriginalOrientation = getRequestedOrientation();
	    		// Hides the page, raises the fullscreen container, removes the status bar and
	    		// forces landscape, so the player fills the screen.
	    		mainContentLayout.setVisibility(View.INVISIBLE);
	    		fullscreenContainer.setVisibility(View.VISIBLE);
	    		fullscreenContainer.bringToFront();
	    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	}
	    }	   
	    
	  }
	  
	  @Override
	  public void onHideCustomView() {
		  // The main content is made visible again even when no custom view is active.
		  mainContentLayout.setVisibility(View.VISIBLE);

	    if (customView == null) {
	      return;
	    }
	    customView.setVisibility(View.GONE);
	    fullscreenContainer.removeView(customView);
	    customView = null;
	    fullscreenContainer.setVisibility(View.GONE);
	    // Exceptions thrown by the player's callback are swallowed so the orientation and window
	    // flags below are still restored.
	    try {
	      mCustomViewCallback.onCustomViewHidden();
	    } catch (Exception ignored) {
	    }
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  }
	  
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume to the video WebView halts its playback and scripts while
        // the activity is not in the foreground.
        videoWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoWebView.onResume();
    }
    
    @Override
    protected void onDestroy() {
      // Replacing the page with empty HTML before destruction unloads the player page, which stops
      // any video still playing.
      videoWebView.loadData("","text/html; charset=UTF-8", null);
      super.onDestroy();
    }
    
  /**
   * Serializes the whole list to JSON under one key in a private preferences file, replacing
   * whatever was saved before. commit() writes synchronously and returns whether it succeeded; the
   * collect handler ignores that result.
   */
  public boolean saveCollection(List<DetailEntity.Info> list) {
		SharedPreferences sharedPref = context.getSharedPreferences("normalListApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPref.edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		Logger.logDebug(logTag, "saved json is " + json);
		e.putString("normalListAppJson", json);
		return e.commit();
  } 
	

}
