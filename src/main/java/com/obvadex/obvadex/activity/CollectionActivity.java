/*
 * Lists the entries in the shared MyApplication.infoList and opens DetailActivity for a tapped
 * entry when the network is available. onCreate builds the adapter over that list, attaches click
 * listeners, starts a thread running startNewsFlashLoop with this activity and records a tracking
 * event. onDestroy interrupts the thread. The tap handler reads the same list by row position, so
 * the list and the adapter must stay in step.
 */
package com.obvadex.obvadex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.adapter.CollectionAdapter;
import com.obvadex.obvadex.tool.AdImageTools;
import com.obvadex.obvadex.tool.NetworkErrorHelper;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;

public class CollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String tag = "CollectionActivity";
    private BaseAdapter adapter;
    private ImageView backButton;
    private ListView collectionListView;
    private Activity activity = CollectionActivity.this;
    private Thread newsFlashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Must run before setAdapter below, because initViews is where the adapter is created;
        // otherwise a null adapter would be attached.
        initViews();
        collectionListView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        collectionListView.setOnItemClickListener(this);
        newsFlashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.startNewsFlashLoop(activity);
            }
        });
        newsFlashThread.start();

        // 统计我的收藏
        AdImageTools.trackEvent(activity,"我的收藏");
    }

    @Override
    protected void onDestroy() {
        newsFlashThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_activity_collection:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a connection only the error is shown and no screen is opened.
        boolean isNetworkConnected = NetworkHelper.isNetworkAvailable(activity);
        if (!isNetworkConnected) {
            NetworkErrorHelper.showNetworkError(activity);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, DetailActivity.class);
            Bundle bundle = new Bundle();
            // DetailActivity receives a one-element list under "id", for example [42] for an entry
            // whose id is 42, plus that entry's tag under "colname".
            ArrayList<Integer> newsIds = new ArrayList<>();
            newsIds.add(MyApplication.infoList.get(position).getId());
            bundle.putIntegerArrayList("id", newsIds);
            bundle.putString("colname", MyApplication.infoList.get(position).getTag());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_activity_collection);
        collectionListView = (ListView) findViewById(R.id.lv_collection_activity_collection);
        adapter = new CollectionAdapter(activity, MyApplication.infoList);
    }

}
