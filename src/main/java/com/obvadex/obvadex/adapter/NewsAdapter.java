/*
 * Binds NewsEntity.List items to one of two row layouts chosen by weight: above 5 uses
 * other_item_special with a description and a picture cropped to the parent's size, otherwise
 * other_item with a time and a fitted picture. getView first obtains or creates the holder for the
 * row's type, then binds either the news item or, at row 3, a native ad when one was supplied, the
 * network is ready and the ad has a click address. Both holder fields are overwritten on each call
 * and only describe the row being bound.
 */
package com.obvadex.obvadex.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.bean.NewsEntity;
import com.obvadex.obvadex.tool.BitmapLoadTask;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.view.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {


	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_SPECIAL = 1;


	private Context context;
	private NewsViewHolder normalHolder;
	private NewsSpecialViewHolder specialHolder;
	private String logTag = "NewsAdapter";

	private List<NewsEntity.List> newsList = new ArrayList<>();
	private String clickUrl = "";

	NativeAd nativeAd;//广告
	/**
	 * Set true only when the constructor receives a non-null ad.
	 */
	public boolean adEnabled = false;
	public NewsAdapter(Context context, List<NewsEntity.List> newsList,NativeAd nativeAd) {
		this.context = context;
		this.newsList = newsList;
		if(nativeAd!=null){
			this.nativeAd=nativeAd;
			adEnabled=true;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns; ListView then recycles
		// a view only into rows of the same type, so the tag casts below match.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Parsed on each call: weight "8" gives TYPE_SPECIAL, "5" gives TYPE_NORMAL, and a
		// non-numeric weight throws NumberFormatException.
		return Integer.parseInt(newsList.get(position).getWeight())>5 ? TYPE_SPECIAL : TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int itemViewType = getItemViewType(position);

		// The first switch picks the holder for the row type; the second binds data into it.
		switch (itemViewType) {
			case TYPE_NORMAL:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.other_item, null);
					normalHolder = new NewsViewHolder(convertView);
					convertView.setTag(normalHolder);
				} else
					normalHolder = (NewsViewHolder) convertView.getTag();
				break;
			case TYPE_SPECIAL:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.other_item_special, null);
					specialHolder = new NewsSpecialViewHolder(convertView);
					convertView.setTag(specialHolder);
				} else
					specialHolder = (NewsSpecialViewHolder) convertView.getTag();
				break;
		}

		//赋值逻辑
		switch (itemViewType) {
			case TYPE_NORMAL:
				//广告展示逻辑，在第3条位置替换为广告
				if(adEnabled && MyApplication.networkReady &&position == 3) {
					clickUrl = nativeAd.getClickUrl();
					Logger.logInfo(logTag, "clickUrl---->>" + clickUrl);
					if(!TextUtils.isEmpty(clickUrl)) {
						normalHolder.adView.setVisibility(View.VISIBLE);
						normalHolder.titleView.setText(nativeAd.getTitle());
						// The normal layout has no description view, so the ad text goes into the
						// time view.
						normalHolder.timeView.setText(nativeAd.getText());
						if(!TextUtils.isEmpty(nativeAd.getPicUrl()))
							new BitmapLoadTask().execute(normalHolder.picView, nativeAd.getPicUrl());
						// Skips the news binding below, whose first step hides the ad label again on
						// recycled rows. An ad with no click address yet leaves the row to its news.
						break;
					}
				}
				// Hides the ad label that an earlier ad bind may have left visible on a recycled
				// view.
				normalHolder.adView.setVisibility(View.GONE);
				normalHolder.titleView.setText(newsList.get(position).getTitle());
				normalHolder.timeView.setText(newsList.get(position).getTime());
				final String pic = newsList.get(position).getPic();
				// fit() scales the picture to the ImageView once it has been measured.
				Picasso.with(context).load(Uri.parse(pic)).noFade().fit().into(normalHolder.picView);

				break;
			case TYPE_SPECIAL:
				//广告展示逻辑，在第3条位置替换为广告
				if(adEnabled && MyApplication.networkReady && position == 3) {
					clickUrl = nativeAd.getClickUrl();
					Logger.logInfo(logTag, "clickUrl---->>" + clickUrl);

					// As in the normal branch, an empty click address lets the row fall through to
					// its news item.
					if(!TextUtils.isEmpty(clickUrl)) {
						specialHolder.adView.setVisibility(View.VISIBLE);
						specialHolder.titleView.setText(nativeAd.getTitle());
						specialHolder.descriptionView.setText(nativeAd.getText());
						if(!TextUtils.isEmpty(nativeAd.getPicUrl()))
							new BitmapLoadTask().execute(specialHolder.picView, nativeAd.getPicUrl());
						break;
					}
				}

				specialHolder.adView.setVisibility(View.GONE);
				specialHolder.titleView.setText(newsList.get(position).getTitle());
				specialHolder.descriptionView.setText(newsList.get(position).getDescription());
				final String pic_ = newsList.get(position).getPic();
				// Resized to the parent's width and height and center-cropped to fill them.
				Picasso.with(context).load(Uri.parse(pic_)).noFade().resize(parent.getWidth(), parent.getHeight()).centerCrop().into(specialHolder.picView);

				break;
		}
		return convertView;
	}


	/**
	 * Holds the child views of an other_item row, including the ad label.
	 */
	private class NewsViewHolder {
		private ImageView picView;
		private TextView titleView, timeView;
		private TextView adView;

		public NewsViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.tv_comcon_news_title);
			timeView = (TextView) view.findViewById(R.id.tv_comcon_time);
			picView = (ImageView) view.findViewById(R.id.iv_right_image);
			adView = (TextView)view.findViewById(R.id.tv_ad);
		}

	}

	/**
	 * Holds the child views of an other_item_special row, including the ad label.
	 */
	private class NewsSpecialViewHolder {
		private ImageView picView;
		private TextView titleView, descriptionView;
		private  TextView adView;
		public NewsSpecialViewHolder(View view) {
			picView = (ImageView) view.findViewById(R.id.iv_pic_other_item_special);
			titleView = (TextView) view.findViewById(R.id.tv_title_other_item_special);
			descriptionView = (TextView) view.findViewById(R.id.tv_description_other_item_special);
			adView = (TextView)view.findViewById(R.id.tv_ad);
		}
	}
}
