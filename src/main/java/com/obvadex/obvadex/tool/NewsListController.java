/*
 * Drives one channel's list. setupListView picks DTVAdapter when type is "DTV" and NewsAdapter
 * otherwise, both over the shared newsList, wires row clicks, and fetches the list on a new
 * thread. The fetch posts the channel name as JSON, parses the reply with Gson, and swaps the rows
 * on the UI thread before notifying the adapter, so the list only changes on that thread.
 */
package com.obvadex.obvadex.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvadex.obvadex.activity.DetailActivity;
import com.obvadex.obvadex.adapter.DTVAdapter;
import com.obvadex.obvadex.adapter.NewsAdapter;
import com.obvadex.obvadex.bean.NewsEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个频道的新闻列表：选适配器(DTV 或普通)，在子线程里向服务器取列表，
 * 点一行打开从这一行起的文章。
 */
public class NewsListController {
	private String tag = "NewsListController";
	/**
	 * The adapters hold this very list, so it is updated in place and never replaced.
	 */
	public List<NewsEntity.List> newsList = new ArrayList<>();
	private String colName;
	private String type;
	private ListView listView;
	private Activity activity;
	private BaseAdapter adapter;

	public NewsListController(String colName, String type, ListView listView, Activity activity) {
		this.colName = colName;
		this.type = type;
		this.listView = listView;
		this.activity = activity;
	}

	public void setupListView() {
		adapter = "DTV".equals(type) ? new DTVAdapter(activity, newsList, null) : new NewsAdapter(activity, newsList, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(position);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadNewsList();
			}
		}).start();
	}

	private void loadNewsList() {
		JsonObject request = new JsonObject();
		request.addProperty("colname", colName);
		String json = HttpHelper.postJsonForText(activity, "http://mobile.api.obvadex.com/news/list", request.toString(), null);
		NewsEntity parsed;
		try {
			// A null reply from HttpHelper makes fromJson return null, and a non-JSON page throws;
			// both end the load without touching the list.
			parsed = new Gson().fromJson(json, NewsEntity.class);
		} catch (JsonSyntaxException e) {
			parsed = null;
		}
		final NewsEntity newsEntity = parsed;
		Logger.logInfo(tag, colName + " news/list---->>" + json);
		// An empty or failed reply keeps whatever rows the list already shows.
		if (newsEntity == null || newsEntity.getList() == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newsList.clear();
				newsList.addAll(newsEntity.getList());
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 无网络时只提示；否则把这一行起的文章 id 交给详情页，可以一直往后翻
	private void openDetail(int position) {
		if (!NetworkHelper.isNetworkAvailable(activity)) {
			NetworkErrorHelper.showNetworkError(activity);
			return;
		}
		// Example: with ten rows and a tap on row 3, ids holds the ids of rows 3 to 9 in order, so
		// the detail screen can page forward through them.
		ArrayList<Integer> ids = new ArrayList<>();
		for (int i = position; i < newsList.size(); i++) {
			// Integer.valueOf throws on a source_id that is not a number.
			ids.add(Integer.valueOf(newsList.get(i).getSource_id()));
		}
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putIntegerArrayListExtra("id", ids);
		intent.putExtra("colname", colName);
		activity.startActivity(intent);
	}
}
