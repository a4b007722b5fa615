/*
 * Hosts NewsFragment3 in the m1010_tab_news layout under the title 订阅中心 and implements
 * LoadingListener so that loading work can show and hide the layout's progress bar. Whoever calls
 * onPreExecute and onPostExecute controls the bar, and the fragment is created only on a fresh
 * start.
 */
package com.zenmeno.finance.m1010.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.news.fragment.NewsFragment3;

/**
 * The subscription centre: every magazine (NewsFragment3) with its subscribe button.
 */
public class RssOrderCenterA extends BaseActivity implements LoadingListener {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1010_tab_news);
        ((TextView) findViewById(R.id.title)).setText("订阅中心");
        // progressBar must be looked up here, before any LoadingListener call, because
        // onPreExecute and onPostExecute use it without a null check.
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // After recreation the fragment manager restores the earlier NewsFragment3, so replacing
        // it again would discard that restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new NewsFragment3()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow only finishes this screen, returning to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute() {
        progressBar.setVisibility(View.GONE);
    }
}
