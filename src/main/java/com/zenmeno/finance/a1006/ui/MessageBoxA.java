/*
 * Lists the stored price-alert messages and links to alert management. onResume reloads the whole
 * list from AlertMsgDb each time the screen shows, so messages recorded or removed while it was
 * hidden appear on return. MessageAdapter reads the messages field on every call, so replacing the
 * field and calling notifyDataSetChanged is enough to refresh the rows.
 */
package com.zenmeno.finance.a1006.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1006.data.AlertMsg;
import com.zenmeno.finance.a1006.db.AlertMsgDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre: the price-alert messages AlertPriceR recorded, the newest first, and the way to the alert
 * settings (AlertBoxA).
 */
public class MessageBoxA extends BaseActivity {
    /**
     * Starts empty so the adapter has a list to count before the first onResume; each reload
     * replaces it rather than modifying it.
     */
    private List<AlertMsg> messages = new ArrayList<AlertMsg>();
    private MessageAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1006_messagebox_a);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // The adapter must exist before onResume, which notifies it.
        adapter = new MessageAdapter();
        ((ListView) findViewById(R.id.msg_list)).setAdapter(adapter);
        findViewById(R.id.btn_alert_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AlertBoxA.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened and closed around this one read, so no connection stays open
        // while the screen is shown.
        AlertMsgDb db = new AlertMsgDb(this);
        db.open();
        messages = db.getMessages();
        db.close();
        // The empty view is toggled by hand, next to the list, each time the list is reloaded.
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button simply finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the same message can get another id after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled in place; only a missing one is inflated.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.a1006_message_item, parent, false);
            AlertMsg msg = messages.get(position);
            ((TextView) view.findViewById(R.id.msg_title)).setText(msg.getTitle());
            ((TextView) view.findViewById(R.id.msg_content)).setText(msg.getMsg());
            ((TextView) view.findViewById(R.id.msg_time)).setText(msg.getTime());
            return view;
        }
    }
}
