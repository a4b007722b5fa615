/*
 * Seeds the flag_yb watch-list, opens EditCustomDragA on it and drives its DraggableListView with
 * synthetic touches on each row's pin, delete and drag icons. After every gesture the list is read
 * back through a fresh CustomSelectionLoader, so each change must already be saved. The hq list is
 * checked to stay empty, showing that only the list named by the flag extra is edited.
 */
package com.zenmeno.finance.a1004.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1004.view.DraggableListView;
import com.zenmeno.finance.testing.WatchLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditCustomDragATest {

    private static String stored(String flag) {
        // A new loader for each read, closed afterwards, so the value is what is stored at that
        // moment.
        CustomSelectionLoader loader = new CustomSelectionLoader(RuntimeEnvironment.getApplication(), flag);
        String selection = loader.getSelection();
        loader.close();
        return selection;
    }

    /** Touches the icon of a row, at the height of row + rowOffset rows. */
    private static void touch(DraggableListView list, int row, int icon, int action, float rowOffset) {
        // Running pending work first lets the list lay out its rows, so child positions are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(row);
        View target = item.findViewById(icon);
        // x is the icon's centre and y is the row's centre moved by rowOffset row heights; for row
        // 0 with 1.5, y = top + 2 heights, the lower edge of row 1.
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                target.getLeft() + target.getWidth() / 2f, item.getTop() + item.getHeight() * (0.5f + rowOffset), 0));
    }

    @Test
    public void rowsDeleteAndPinAndTheOrderIsSaved() {
        WatchLists.store("flag_yb", "NJSCAE|NJS100001", "ZNYPJY|ZNY100001", "JINMAJIA|JIN000100");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCustomDragA.class).putExtra("flag", "flag_yb");
        EditCustomDragA activity = Robolectric.buildActivity(EditCustomDragA.class, intent).setup().get();
        DraggableListView list = (DraggableListView) activity.findViewById(R.id.drag_list);
        assertEquals(3, list.getChildCount());

        // Pinning row 2 moves its code to the front and keeps the others in their order.
        touch(list, 2, R.id.img_edit_top, MotionEvent.ACTION_DOWN, 0);
        touch(list, 2, R.id.img_edit_top, MotionEvent.ACTION_UP, 0);
        assertEquals("JINMAJIA|JIN000100,NJSCAE|NJS100001,ZNYPJY|ZNY100001", stored("flag_yb"));

        // Only ACTION_DOWN is sent, and the deletion is already stored.
        touch(list, 1, R.id.img_edit_delete, MotionEvent.ACTION_DOWN, 0);
        assertEquals("JINMAJIA|JIN000100,ZNYPJY|ZNY100001", stored("flag_yb"));

        // Dragging row 0 down by 1.5 rows drops it below the other row, so the two swap.
        touch(list, 0, R.id.img_edit_drag, MotionEvent.ACTION_DOWN, 0);
        touch(list, 0, R.id.img_edit_drag, MotionEvent.ACTION_MOVE, 1.5f);
        touch(list, 0, R.id.img_edit_drag, MotionEvent.ACTION_UP, 1.5f);
        assertEquals("ZNYPJY|ZNY100001,JINMAJIA|JIN000100", stored("flag_yb"));
        assertEquals("hq list untouched", "", stored("hq"));
    }
}
