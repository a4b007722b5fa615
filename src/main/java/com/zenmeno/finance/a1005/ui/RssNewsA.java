/*
 * Shows one NewsFragment2 under a title taken from the "name" extra, choosing its arguments from
 * the intent. With "excode", all extras go on with news_column "column_hq_news". Without it but
 * with "cid", all extras go on with "column_hq_news_yb". Otherwise only "oid" is passed, with
 * news_column "0". Resume and pause are reported to the analytics agent, and the home item
 * finishes the activity.
 */
package com.zenmeno.finance.a1005.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.news.fragment.NewsFragment2;

public class RssNewsA extends BaseActivity implements LoadingListener {

    private String oid;
    private String columnName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide the title view and fragment_container used below.
        setContentView(R.layout.m1010_tab_news);
        TextView title = (TextView) findViewById(R.id.title);
        String excode = getIntent().getStringExtra("excode");
        columnName = getIntent().getStringExtra("name");
        title.setText(columnName);
        // "excode" takes precedence; "cid" is checked only when it is absent, then "oid".
        if (excode == null) {
            String cid = getIntent().getStringExtra("cid"); //无excode则用cid
            if (cid != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                NewsFragment2 newsFragment = new NewsFragment2();
                // The extras bundle is not null here, since "cid" was read from it; the column key
                // is added to it in place.
                Bundle bundle = getIntent().getExtras();
                bundle.putString("news_column", "column_hq_news_yb");
                newsFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, newsFragment);
                transaction.commit();
            } else {
                //用oid
                oid = getIntent().getStringExtra("oid");
                // A fresh bundle, so only oid and the column reach the fragment.
                Bundle bundle = new Bundle();
                bundle.putString("oid", oid);
                bundle.putString("news_column", "0");
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                NewsFragment2 columnNewsFragment = new NewsFragment2();
                columnNewsFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, columnNewsFragment);
                transaction.commit();
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            NewsFragment2 newsFragment = new NewsFragment2();
            Bundle bundle = getIntent().getExtras();
            bundle.putString("news_column", "column_hq_news");
            newsFragment.setArguments(bundle);
            transaction.replace(R.id.fragment_container, newsFragment);
            transaction.commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics agent can time the page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute() {

    }


}
