/*
 * Shows DetailEntity.Otherlist items as item_other_news rows with a title, a time and a picture
 * loaded through AdImageTools.loadImage. A null list is replaced by an empty one in setItems, so
 * the adapter then reports zero rows instead of throwing. Rows reuse recycled views through a
 * holder stored in each view's tag.
 */
package com.obvadex.obvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.obvadex.R;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.tool.AdImageTools;
import com.obvadex.obvadex.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class OtherNewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String logTag = "OtherNewsAdapter";

	private List<DetailEntity.Otherlist> items;
	public OtherNewsAdapter(Context context, List<DetailEntity.Otherlist> items) {
		this.context = context;
		setItems(items);
		inflater = LayoutInflater.from(this.context);

	}
	/**
	 * Does not notify the list; a caller replacing the items must call notifyDataSetChanged
	 * itself.
	 */
	public void setItems(List<DetailEntity.Otherlist> items) {
		this.items = items == null ? new ArrayList<DetailEntity.Otherlist>() : items;
	}

	@Override
	public int getCount() {
		// Logs the size on every count request, which ListView makes often.
		Logger.logInfo(logTag, "size---->>"+items.size());
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OtherNewsViewHolder holder;
		// The item is read before the view is prepared; a position outside the list throws here.
		final DetailEntity.Otherlist otherlist = items.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_other_news,null);
			holder=new OtherNewsViewHolder();
			holder.titleView=(TextView)convertView.findViewById(R.id.tv_title_item_other_news);
			holder.timeView=(TextView)convertView.findViewById(R.id.tv_time_item_other_news);
			holder.picView=(ImageView) convertView.findViewById(R.id.iv_right_item_other_news);
			convertView.setTag(holder);
		}else{
			holder=(OtherNewsViewHolder)convertView.getTag();
		}
		holder.titleView.setText(otherlist.getTitle());
		holder.timeView.setText(otherlist.getTime());
		// Reads the same item again by position to get its picture address.
		AdImageTools.loadImage(context,items.get(position).getPic(),holder.picView);
		return convertView;
	}


	/**
	 * Caches the three child views of one inflated item_other_news row.
	 */
	private class OtherNewsViewHolder{
		TextView titleView;
		TextView timeView;
		ImageView picView;
	}
}
