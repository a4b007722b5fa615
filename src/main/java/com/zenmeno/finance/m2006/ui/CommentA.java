/*
 * Screen that hosts a NewsTabsFragment under a title bar whose text follows MommNameListener
 * callbacks. onCreate inflates the layout, keeps the title TextView, puts a new fragment into the
 * container and records the visit through Navigator.trackPage. onClickMommName later rewrites the
 * title text. The LoadingListener callbacks are empty, and the home arrow closes the screen.
 */
package com.zenmeno.finance.m2006.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.news.ui.NewsTabsFragment;
import com.zenmeno.finance.m2006.listener.MommNameListener;

public class CommentA extends BaseActivity implements LoadingListener, MommNameListener {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2006_comment);

        titleView = (TextView) findViewById(R.id.title);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace clears whatever the container already holds, so only one fragment sits there,
        // even after the activity is recreated.
        ft.replace(R.id.fragment_container, new NewsTabsFragment());
        ft.commit();
        Navigator.trackPage(getContext(), "PINGLUN");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean consumed;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(menuItem);
                break;
        }
        return consumed;
    }

    /**
     * Left empty: the start and end of loading change nothing on this screen.
     */
    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute() {

    }

    @Override
    public void onClickMommName(String title) {
        // Needs onCreate to have run first, since titleView is assigned only there.
        titleView.setText(title);
    }
}
