/*
 * Shows the video screen. onCreate inflates the layout and, on a first start only, puts
 * VideoTabFragment into the container. The MommNameListener callback rewrites the title whenever a
 * category name is reported.
 */
package com.zenmeno.finance.m2007.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.m2006.listener.MommNameListener;
import com.zenmeno.finance.m2007.fragment.VideoTabFragment;

/**
 * Videos: hosts VideoTabFragment (the category tabs, each a VideoListFragment) and shows the
 * current category's name in the title bar.
 */
public class VideoA extends BaseActivity implements MommNameListener {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2007_video_a);
        titleView = (TextView) findViewById(R.id.title);
        // After a restore, the fragment manager re-adds its own VideoTabFragment; replacing again
        // would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new VideoTabFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickMommName(String title) {
        // The title is the video screen's string, a middle dot, then the name passed in.
        titleView.setText(getString(R.string.m2007_video_title) + " · " + title);
    }
}
