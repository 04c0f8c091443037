/*
 * Static entry points. Both tracking calls forward the given name to StatsReporter.reportEvent.
 * showBanner only logs the calling activity's class name and leaves the layout untouched.
 */
package com.obvadex.obvadex.tool;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvadex.agent.StatsReporter;
import com.squareup.picasso.Picasso;

/**
 * 统计、广告位和图片加载
 */
public class AdImageTools {
	private static final String TAG = "AdImageTools";

	public static void trackEvent(Context context, String event) {
		StatsReporter.reportEvent(context, event);
	}

	public static void trackPage(Context context, String page) {
		StatsReporter.reportEvent(context, page);
	}

	/**
	 * 广告位：广告 SDK 不在这里，没有广告可放，位置留空
	 */
	public static void showBanner(Activity activity, ViewGroup bannerLayout) {
		Logger.logInfo(TAG, "no ad for the banner of " + activity.getClass().getSimpleName());
	}

	/**
	 * Picasso loads asynchronously, so this returns before the image appears; Picasso.with uses
	 * the app-wide singleton.
	 */
	public static void loadImage(Context context, String url, ImageView imageView) {
		Picasso.with(context).load(url).into(imageView);
	}
}
