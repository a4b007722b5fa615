/*
 * Keeps one in-memory list, loaded from CustomSelectionLoader in onCreate, that backs both the
 * adapter's rows and the DraggableListView's drop callbacks. Each callback edits that list in
 * place, then saveChanges calls the loader's save and redraws the rows. The loader stays open from
 * onCreate until onDestroy.
 */
package com.zenmeno.finance.a1004.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1004.bean.ZixuanItem;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1004.view.DraggableListView;

import java.util.List;

/**
 * Edits the custom list ("自选") of the list flag given as the extra "flag": a row's delete, pin
 * and drag icons remove it, move it to the top, or move it to where it is dropped. Each change is
 * saved at once through CustomSelectionLoader, so the list page shows it on return.
 */
public class EditCustomDragA extends BaseActivity implements DraggableListView.DropListener {

    /**
     * Opened in onCreate for the intent's flag and closed in onDestroy; its save() runs after
     * every edit of items.
     */
    private CustomSelectionLoader loader;
    private List<ZixuanItem> items;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever onMove or onDelete shifts it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout; only the name text is rewritten below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.a1004_edit_custom_item, parent, false);
            }
            ZixuanItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.edit_custom_name))
                    .setText(item.getName() + "  " + item.getCateName());
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1004_edit_custom_drag);
        loader = new CustomSelectionLoader(this, getIntent().getStringExtra("flag"));
        // Must be assigned before setAdapter below, since getCount reads items as soon as the list
        // lays out.
        items = loader.getItems();
        DraggableListView list = (DraggableListView) findViewById(R.id.drag_list);
        list.setAdapter(adapter);
        list.setDropListener(this);
    }

    @Override
    public void onMove(int from, int to) {
        ZixuanItem item = items.remove(from);
        // The removal has already shrunk the list by one, so the clamp keeps the index in range:
        // with 5 rows, moving from 1 to 4 leaves 4 rows, and min(4, 4) = 4 appends the row at the
        // end.
        items.add(Math.min(to, items.size()), item);
        saveChanges();
    }

    @Override
    public void onDelete(int which) {
        items.remove(which);
        saveChanges();
    }

    @Override
    public void onPin(int which) {
        // The row goes to the top when it is released (onMove(which, 0)).
    }

    private void saveChanges() {
        loader.save();
        // Redrawn after the edit, so the rows and their position ids follow the new order.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Releases the loader opened in onCreate; saveChanges must not run after this.
        loader.close();
        super.onDestroy();
    }
}
