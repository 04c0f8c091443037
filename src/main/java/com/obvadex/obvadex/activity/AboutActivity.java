/*
 * Shows an about screen with the installed app version and a back button, and records a tracking
 * event each time it is created. onCreate wires the views, starts a background thread that runs
 * MyApplication.startNewsFlashLoop with this activity, and fills the version label from
 * getVersionName. onDestroy interrupts that thread. Pause and resume reporting comes from
 * BaseActivity.
 */
package com.obvadex.obvadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.obvadex.MyApplication;
import com.obvadex.obvadex.R;
import com.obvadex.obvadex.tool.AdImageTools;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView versionText;
    /**
     * Set in the constructor to this activity, then passed as the Activity for the flash loop and
     * for tracking.
     */
    private Context context;
    private String tag = "AboutActivity";
    private Thread newsFlashThread;


    public AboutActivity() {
        this.context = AboutActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        backButton.setOnClickListener(this);
        // Each onCreate starts a new thread for the flash loop; onDestroy ends it.
        newsFlashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.startNewsFlashLoop((Activity) context);
            }
        });
        newsFlashThread.start();
        versionText.setText("版本号：" + getVersionName());
        AdImageTools.trackEvent(context,"关于Donews");
    }

    @Override
    protected void onDestroy() {
        newsFlashThread.interrupt();
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_activity_about);
        versionText = (TextView) findViewById(R.id.tv_version);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_activity_about:
                finish();
                break;
        }
    }

    /**
     * Looks up this app's own package with flags 0, so only basic fields such as versionName are
     * filled. It returns that name for the label built in onCreate.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，找不到时返回默认版本号
        String result = "1.0.1";
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
        result = packInfo.versionName;
        return result;
    }
}
