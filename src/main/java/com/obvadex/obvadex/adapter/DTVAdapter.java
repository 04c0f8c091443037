/*
 * Binds NewsEntity.List items to dtv_item rows that carry share and collection buttons. The share
 * button downloads the row's picture on a worker thread, shrinks it through compressBitmap and
 * compressImage, then posts back through handler to open a PopShareHelper popup. The collection
 * button compares titles against the shared MyApplication.infoList; when no match exists it
 * fetches the detail record with loadNetworkData on a worker thread, appends it to infoList and
 * stores the whole list with saveArray. MyApplication.networkReady and infoList are shared state
 * read during every bind.
 */
package com.obvadex.obvadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.bean.DetailEntity;
import com.obvadex.obvadex.bean.NewsEntity;
import com.obvadex.obvadex.bean.share.PopShareHelper;
import com.obvadex.obvadex.bean.share.ShareContent;
import com.obvadex.obvadex.tool.BitmapLoadTask;
import com.obvadex.obvadex.tool.HttpHelper;
import com.obvadex.obvadex.tool.Logger;
import com.obvadex.view.NativeAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for DTV rows. When a non-null NativeAd was passed in, the network is ready and the
 * ad has a click address, row 3 shows the ad instead of its news item.
 */
public class DTVAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String TAG = "DTVAdapter";
	private List<NewsEntity.List> normalList = new ArrayList<>();
	/**
	 * Created with no looper argument, so it posts to the thread that built the adapter; the share
	 * popup is shown there.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the click address read during the last ad bind; it is only logged and tested here.
	 */
	private String clickUrl = "";
	NativeAd nativeAd;
	/**
	 * Set true only when the constructor receives a non-null ad; public, so callers can switch the
	 * ad row off.
	 */
	public boolean adEnabled = false;

	public DTVAdapter(Context context, List<NewsEntity.List> lists,NativeAd nativeAd) {
		this.context = context;
		this.normalList = lists;
		this.inflater = LayoutInflater.from(context);
		if(nativeAd!=null){
			this.nativeAd=nativeAd;
			adEnabled=true;
		}
	}

	@Override
	public int getCount() {
		return normalList.size();
	}

	@Override
	public Object getItem(int i) {
		return normalList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DTVViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dtv_item, null);
			holder = new DTVViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_dtv);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_dtv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_dtv_time);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_dtv_description);
			holder.collectionView = (ImageView) convertView.findViewById(R.id.iv_collection_dtv_item);
			holder.shareView = (ImageView) convertView.findViewById(R.id.iv_share_dtv_item);
			holder.adView = (TextView) convertView.findViewById(R.id.tv_ad);
			convertView.setTag(holder);
		} else {
			holder = (DTVViewHolder) convertView.getTag();
		}

		//赋值逻辑
		if (position != 3 || !adEnabled || !MyApplication.networkReady || TextUtils.isEmpty(nativeAd.getClickUrl())) {
			// Restores the visibility an earlier ad bind may have changed on this recycled view.
			holder.adView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.VISIBLE);
			holder.titleView.setText(normalList.get(position).getTitle());
			holder.timeView.setText(normalList.get(position).getTime());
			holder.descriptionView.setText(normalList.get(position).getDescription());
			final String picUrl = normalList.get(position).getPic();

			Picasso.with(context).load(Uri.parse(picUrl)).noFade().resize(parent.getWidth(),parent.getHeight()).centerCrop().into(holder.picView);
			final DTVViewHolder finalHolder2 = holder;
			// The listener is set again on every bind so a recycled view acts on its current
			// position.
			holder.shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A one-element array lets the worker Runnable store a value that the posted
					// Runnable later reads, since captured locals must be final.
					final Bitmap[] bitmap = {null};
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								// get() loads synchronously, which is why this runs on its own
								// thread rather than the main thread.
								bitmap[0] = Picasso.with(context).load(Uri.parse(picUrl)).get();
								bitmap[0] = compressBitmap(bitmap[0]);

								Logger.logInfo(TAG, "bitmap[0]---->>" + bitmap[0].getByteCount());

								// The popup is built and shown on the handler's thread, not on
								// this worker thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										//加入分享内容
										ShareContent shareContent = new ShareContent(normalList.get(position).getTitle(),normalList.get(position).getDescription(),
												normalList.get(position).getShare_url(),picUrl,bitmap[0]);
										// Requires the adapter's context to be an Activity; any
										// other context fails this cast.
										PopShareHelper shareHelper = new PopShareHelper((Activity) context,shareContent);
										shareHelper.show(finalHolder2.shareView);

									}
								});


							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();


				}
			});
		} else {
			// Reached only for row 3 when an ad was supplied, the network is ready and the ad has
			// a click address.
			clickUrl = nativeAd.getClickUrl();
			Logger.logInfo(TAG, "clickUrl---->>" + clickUrl);
			if(!TextUtils.isEmpty(clickUrl)) {
				// The ad row shows the ad label, hides the time and puts the ad text in the
				// description view.
				holder.adView.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.GONE);
				holder.titleView.setText(nativeAd.getTitle());
				holder.descriptionView.setText(nativeAd.getText());
				if(!TextUtils.isEmpty(nativeAd.getPicUrl()))
					new BitmapLoadTask().execute(holder.picView, nativeAd.getPicUrl());
			}
		}

		// Collection state is matched by title only, so any two items with equal titles share the
		// checked icon; the ad row uses the news item at position 3.
		boolean checked = false;
		for (int i = 0; i < MyApplication.infoList.size(); i++) {
			if (MyApplication.infoList.get(i).getTitle().equals(normalList.get(position).getTitle())) {
				checked = true;
				break;
			}
		}
		if (checked) {
			holder.collectionView.setImageResource(R.drawable.ic_collection_checked);
		} else {
			holder.collectionView.setImageResource(R.drawable.ic_collection_unchecked);
		}
		final DTVViewHolder finalHolder = holder;
		holder.collectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// step 1: 更改按钮的状态
				finalHolder.collectionView.setImageResource(R.drawable.ic_collection_checked);
				// step 2: 判断是否已经收藏过
				boolean checked = false;
				for (int i = 0; i < MyApplication.infoList.size(); i++) {
					if (MyApplication.infoList.get(i).getTitle().equals(normalList.get(position).getTitle())) {
						checked = true;
						break;
					}
				}
				// step 3: 加入收藏逻辑中
				if (!checked) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							// Integer.parseInt throws NumberFormatException when source_id is not
							// a decimal integer, which ends this thread without adding anything.
							DetailEntity.Info info = loadNetworkData("DTV", Integer.parseInt(normalList.get(position).getSource_id()));
							if (info == null) {
								return;
							}
							Logger.logInfo(TAG, "info.getTag()" + info.getTag());
							MyApplication.infoList.add(info);
							// The full list is written again after each addition.
							saveArray(MyApplication.infoList);
						}
					}).start();


				}
				Logger.logInfo(TAG, MyApplication.infoList.toString());
			}
		});
		return convertView;
	}

	/**
	 * Re-encodes at JPEG quality 100, and at 50 if that exceeds 1024 KB, then decodes with a
	 * sample size from the longer side against 120 wide or 200 high. For 1200x800, be = 1200/120 =
	 * 10; for 600x1000, be = 1000/200 = 5; a square picture keeps 1. The decoder rounds
	 * inSampleSize down to a power of two, so 10 samples as 8.
	 */
	private Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int wh = 1024;
		if(baos.toByteArray().length / 1024>wh) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
		// outHeight.
		newOpts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		float hh=200,ww = 120;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		if(w>h&&w>ww){
			be = (int)( newOpts.outWidth/ww);
		}else if(w<h&&h>hh){
			be = (int)( newOpts.outHeight/hh);
		}
		if(be<=0)
			be = 1;
		newOpts.inSampleSize = be;
		// RGB_565 stores two bytes per pixel with no alpha channel.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

		// A fresh stream is needed because the bounds pass consumed the first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bm = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bm);
	}

	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// Quality drops by 10 per pass until the JPEG is at most 100 KB. Passes run 100, 100, 90,
		// 80 and so on, down to 0.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// The returned bitmap is decoded from the last JPEG bytes written, at whatever quality the
		// loop stopped on.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * Overwrites the stored JSON array under a single key with the full list. Returns the result
	 * of the commit.
	 */
	public boolean saveArray(List<DetailEntity.Info> infoList) {
		// Readers of this list must use the same preferences name and key, normalListApp and
		// normalListAppJson.
		SharedPreferences spArray = context.getSharedPreferences("normalListApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spArray.edit();
		Gson gson = new Gson();
		String json = gson.toJson(infoList);
		Logger.logDebug(TAG, "saved json is " + json);
		editor.putString("normalListAppJson", json);
		// commit() writes synchronously; here it is called from the collection worker thread.
		return editor.commit();
	}

	/**
	 * Posts a JSON body carrying colname and id, then returns the info of the parsed reply, or
	 * null when the reply does not parse.
	 */
	private DetailEntity.Info loadNetworkData(String colName, int id) {
		String params = "{\"colname\":\"" + colName + "\",\"id\":\"" + id + "\"}";

		String json = HttpHelper.postJsonForText(context, "http://mobile.api.portal.example/news/detail", params, null);
		DetailEntity detailEntity = parseJsonToDetailEntity(json);
		if (detailEntity == null) {
			return null;
		}
		Logger.logInfo(TAG, "detailEntity---->>" + detailEntity.getInfo());
		Logger.logInfo(TAG, json);
		return detailEntity.getInfo();

	}


	/**
	 * Malformed JSON yields null through the catch; Gson also returns null for null or empty
	 * input.
	 */
	private DetailEntity parseJsonToDetailEntity(String json) {
		Gson gson = new Gson();
		try {
			return gson.fromJson(json, new TypeToken<DetailEntity>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * Filled once per inflated dtv_item view and kept in that view's tag.
	 */
	private class DTVViewHolder {
		private ImageView picView;
		private TextView titleView, timeView, descriptionView;
		private ImageView collectionView, shareView;
		private  TextView adView;

	}

}
