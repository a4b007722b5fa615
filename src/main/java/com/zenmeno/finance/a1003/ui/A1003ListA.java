/*
 * Tool menu screen. It shows a list of two string resources, and the tapped row's position indexes
 * TOOLS to pick the activity that Navigator opens.
 */
package com.zenmeno.finance.a1003.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.Navigator;

/**
 * 投资工具: the list of this package's tools, each opening its screen.
 */
public class A1003ListA extends BaseActivity {

    /**
     * The order must match the list strings below: position 0 opens the converter and position 1
     * the gold shop list.
     */
    private static final Class<?>[] TOOLS = {CurrencyConverterA.class, GoldShopListA.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1003_list_a);
        ((TextView) findViewById(R.id.title)).setText(R.string.home_tool_title);
        ListView list = (ListView) findViewById(R.id.home_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.home_tool_converter), getString(R.string.home_tool_gold)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Navigator.openActivity(A1003ListA.this, TOOLS[position]);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
