/*
 * Base for the app's activities: it calls StatsReporter.reportStartup on every resume and
 * reportShutdown on every pause, each after the superclass step.
 */
package com.obvadex.obvadex.activity;

import android.support.v7.app.AppCompatActivity;

import com.obvadex.agent.StatsReporter;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.reportShutdown(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportStartup(this);
    }
}
