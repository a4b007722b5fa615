/*
 * Shows the m1011_about layout with the app name followed by a space and the version name that
 * AppConfig reports. The Up arrow closes the screen.
 */
package com.zenmeno.finance.m1011.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.AppConfig;

/** About: the app's name and installed version. */
public class AboutA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1011_about);
        ((TextView) findViewById(R.id.about_version))
                .setText(getString(R.string.app_name) + " " + new AppConfig().getVersionName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes rather than navigating to a parent, returning to whichever screen opened
        // About.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
