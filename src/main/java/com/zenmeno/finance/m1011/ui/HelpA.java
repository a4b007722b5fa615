/*
 * Only displays the static m1011_help layout; its one behavior is that the action bar's Up arrow
 * finishes the activity.
 */
package com.zenmeno.finance.m1011.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;

/** Contact: how to reach the service team. */
public class HelpA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1011_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Every other item goes to BaseActivity's handling.
        return super.onOptionsItemSelected(item);
    }
}
