/*
 * Binds a list of DetailEntity.Info records to rows of the other_item layout, each showing a
 * title, a time and a picture that Picasso loads from the record's pic address. getView reuses
 * recycled row views by keeping a CollectionViewHolder in each view's tag, so the child views are
 * looked up only once per inflated row.
 */
package com.obvadex.obvadex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.obvadex.R;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.tool.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row currently being bound.
	 */
	private CollectionViewHolder viewHolder;
	private String logTag = "CollectionAdapter";

	private List<DetailEntity.Info> items = new ArrayList<>();

	public CollectionAdapter(Context context, List<DetailEntity.Info> items) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged;
		// a null list makes getCount throw NullPointerException.
		this.items = items;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows are read straight from items by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// step 1: 实例化卡片
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.other_item, null);
			viewHolder = new CollectionViewHolder(convertView);
			// The tag carries the holder so a recycled view skips findViewById on the next bind.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CollectionViewHolder) convertView.getTag();

		}

		// step 2 : 给卡片赋值
		viewHolder.titleView.setText(items.get(position).getTitle());
		viewHolder.timeView.setText(items.get(position).getTime());
		final String imageUrl = items.get(position).getPic();
		Logger.logInfo(logTag, "imageUrl CollectionAdapter---->>"+imageUrl);
		// fit() waits until the ImageView has been measured and scales the picture to its size.
		Picasso.with(context).load(Uri.parse(imageUrl)).noFade().fit().into(viewHolder.picView);


		return convertView;
	}


	/**
	 * Caches the three child views of one inflated other_item row.
	 */
	private class CollectionViewHolder {
		private ImageView picView;
		private TextView titleView, timeView;

		public CollectionViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.tv_comcon_news_title);
			timeView = (TextView) view.findViewById(R.id.tv_comcon_time);
			picView = (ImageView) view.findViewById(R.id.iv_right_image);
		}

	}
}
