/*
 * Sets up app-wide services when the process starts and holds static state that activities read.
 * onCreate starts stats reporting, the Picasso singleton and JPush, then records the Wi-Fi state.
 * It also restores the cached list and the Wi-Fi-playback and first-run flags from
 * SharedPreferences. While the first-run flag is still true and the network is up, a worker thread
 * posts a device-derived UUID and clears the flag once the server returns code 0.
 * startNewsFlashLoop is a separate blocking loop that an activity runs on its own thread, polling
 * for a news flash and showing it briefly through the main-thread handler.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obvadex.agent.StatsReporter;
import com.obvadex.obvadex.bean.BindEntity;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.bean.NewsFlashEntity;
import com.obvadex.obvadex.tool.HttpHelper;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.obvadex.tool.OkHttpDownloader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyApplication extends Application{
	static NewsFlashEntity newsFlashEntity;
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static MyApplication instance;
	public static MyApplication getInstance() {
		return instance;
	}
	public static List<DetailEntity.Info> infoList = new ArrayList<DetailEntity.Info>();
	private static final String TAG = "MyApplication";
	/**
	 * Cleared in onTerminate so the news-flash loop exits after its current sleep.
	 */
	private static boolean running = true;
	/**
	 * A no-argument Handler binds to the looper of the thread that loads this class, which for the
	 * Application class is the main thread; the news-flash loop posts its view changes through it.
	 */
	private static Handler handler = new Handler();
	public static LinearLayout newsFlashLayout;
	private static ImageView closeView;
	private static TextView titleView;
	private static TextView descriptionView;
	public static boolean isPlayingWifi;
	/**
	 * Starts true and is overwritten by the stored flag inside loadNormalList, so onCreate must
	 * load the list before it checks this value.
	 */
	public static boolean firstRun = true;
	public static int wifiState;
	public static boolean enabled = true;
	public static boolean networkReady = false;

	@Override
	public void onCreate() {
		super.onCreate();
		StatsReporter.init(this);
		instance = this;
		initHttpClient();
		initPicasso();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		WifiManager wm = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
		if(wm!=null){
			wifiState = wm.getWifiState();
		}
		// Besides returning the list, each call refreshes isPlayingWifi and firstRun, and the
		// first-run check below depends on those values.
		if(loadNormalList(instance)!=null){
			infoList = loadNormalList(instance);
		}

		//	第一次启动APP时：发送包含手机各种通讯信息的UUID

		//网络判断
		if (NetworkHelper.isNetworkAvailable(this)) {
			final String uniqueId = createDeviceUuid();
			Logger.logInfo(TAG, "uniqueId---->>" + uniqueId);
			Logger.logInfo(TAG, "isFirstRun---->>" + firstRun);
			// The bind request runs on a new thread because Android does not allow network calls
			// on the main thread.
			if (firstRun) {//判断当前是否是第一次运行APP
				new Thread(new Runnable() {
					@Override
					public void run() {
						int code = bindPushChannel(uniqueId);
						Logger.logInfo(TAG, "code---->>" + code);
						// Only code 0 stores false; any other code, including -555 for an
						// unparsable reply, leaves the flag true so the bind is tried again on the
						// next launch.
						if (code == 0) {//返回码为0的时候，修改是第一次运行的值
							saveFirstRunFlag(false);
						}
					}
				}).start();
			}
		}
		String id = JPushInterface.getRegistrationID(this);
		Logger.logInfo("id---->>","极光id："+id);
	}

	@Override
	public void onTerminate() {
		running = false;
		super.onTerminate();
	}

	private void initHttpClient() {
		// The client returned by getClient is used only in this log line.
		Logger.logDebug(TAG, "---->initHttpClient(): " + HttpHelper.getClient().toString());
	}

	private void initPicasso() {
		// The memory cache is 10 * 1024 * 1024 bytes = 10 MiB and the disk cache is 20 MiB in the
		// app cache directory. RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap
		// memory.
		Picasso picasso = new Picasso.Builder(this).memoryCache(new LruCache(10 * 1024 * 1024)).defaultBitmapConfig(Bitmap.Config.RGB_565).downloader(new OkHttpDownloader(getCacheDir(), 20L * 1024 * 1024)).build();
		Picasso.setSingletonInstance(picasso);
	}

	/**
	 * 读取本地缓存数据，同时读取是否WiFi播放和是否第一次运行的标记
	 */
	public List<DetailEntity.Info> loadNormalList(Context context) {
		// Null when nothing has been saved yet; in that case the empty list is returned.
		String result = getSharedPreferences("normalListApp", Context.MODE_PRIVATE).getString("normalListAppJson", null);
		Type type;
		List<DetailEntity.Info> list = new ArrayList<>();
		if(result != null) {
			type = new TypeToken<List<DetailEntity.Info>>() {
			}.getType();
			list = new Gson().fromJson(result, type);
		}
		isPlayingWifi = getSharedPreferences("isPlaying", Context.MODE_PRIVATE).getBoolean("isPlayingWifi", false);
		// Defaults to true, so a fresh install counts as a first run.
		firstRun = getSharedPreferences("isFirstRun", Context.MODE_PRIVATE).getBoolean("isFirseRunBoolean", true);
		return list;
	}
	/**
	 * 修改JPush标记位值
	 */
	public boolean saveFirstRunFlag(boolean bBoot) {
		// Uses the same file and key that loadNormalList reads; commit writes synchronously and
		// returns whether the write succeeded.
		SharedPreferences sp = instance.getSharedPreferences("isFirstRun",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirseRunBoolean", bBoot);
		return editor.commit();
	}
	/**
	 * This blocks until running becomes false or the activity is destroyed, and sleeps between
	 * rounds, so call it on a background thread; views change only inside handler.post. Interrupting
	 * the thread ends a sleep at once.
	 */
	public static void startNewsFlashLoop(Activity activity) {
		// The activity's layout must contain these ids; the views go into static fields that the
		// handler runnables read later.
		newsFlashLayout = (LinearLayout) activity.findViewById(R.id.ll_item_news_flash);
		closeView = (ImageView) activity.findViewById(R.id.iv_close_item_news_flash);
		titleView = (TextView) activity.findViewById(R.id.tv_title_item_news_flash);
		descriptionView = (TextView) activity.findViewById(R.id.tv_description_item_news_flash);
		newsFlashLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap hides the banner early, and the later GONE post simply repeats that state.
				newsFlashLayout.setVisibility(View.GONE);
			}
		});
		while (running && !activity.isDestroyed()) {
			try {
				// Each round waits 600000 ms, which is 10 minutes, before fetching, so the first
				// flash appears no sooner than ten minutes after the loop starts.
				Thread.sleep(600000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked again after the sleep so a destroyed activity's views are not updated.
			if (activity.isDestroyed()) {
				break;
			}
			try {
				String result_json = HttpHelper.getText(activity, "http://mobile.api.obvadex.com/news/news_flash",
						null);
				Logger.logInfo(TAG, "result_json---->>" + result_json);
				// A null or malformed reply makes getCode or Gson throw; the outer catch swallows
				// the exception and the next round proceeds.
				newsFlashEntity = parseNewsFlash(result_json);
				Logger.logInfo(TAG, "newsFlashEntity.getCode()---->>" + newsFlashEntity.getCode());
				if (newsFlashEntity.getCode() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							titleView.setText(newsFlashEntity.getTitle());
							descriptionView.setText(newsFlashEntity.getDescription());
							newsFlashLayout.setVisibility(View.VISIBLE);
						}
					});
					try {
						// The banner stays visible for 10 seconds before it is hidden.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							newsFlashLayout.setVisibility(View.GONE);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike parseBindEntity, this lets JsonSyntaxException propagate to the caller's catch.
	 */
	private static NewsFlashEntity parseNewsFlash(String result_json) {
		Type type = new TypeToken<NewsFlashEntity>() {
		}.getType();
		return new Gson().fromJson(result_json, type);
	}

	private int bindPushChannel(String uniqueId) {
		// The same UUID fills both channel_id and reg_id; its hex digits and dashes need no JSON
		// escaping.
		String param = "{\"channel_id\":\"" + uniqueId + "\",\"type\":\"android\",\"reg_id\":\"" + uniqueId + "\"}";
		String result = HttpHelper.postJsonForText(instance, "http://mobile.api.obvadex.com/push/bind_channel", param, null);
		BindEntity bindEntity = parseBindEntity(result);
		// The value -565 is returned only when the reply could not be parsed into a BindEntity.
		int code = -555;
		Logger.logInfo(TAG, "loadNetworkBind运行");
		if (bindEntity != null) {
			code = bindEntity.getCode();
			Logger.logInfo(TAG, "code---->>" + code);
		}
		return code;
	}

	private BindEntity parseBindEntity(String result) {
		Type type = new TypeToken<BindEntity>() {
		}.getType();
		try {
			return new Gson().fromJson(result, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * Produces the same string on each launch while the three source values stay unchanged.
	 */
	private String createDeviceUuid() {
		// getDeviceId and getSimSerialNumber require the phone-state permission.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing with "" turns a null result into the text "null", so hashCode is never called
		// on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The high half comes from the Android ID hash; the low half packs the device ID hash into
		// its upper 32 bits and the SIM serial hash into its lower 32 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}


}
