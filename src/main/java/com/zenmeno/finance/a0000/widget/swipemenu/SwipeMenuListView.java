/*
 * Swipe-to-reveal list built from two inner classes. MenuAdapter wraps every row of the caller's
 * adapter in a SwipeRow, which holds the content view and a strip of buttons built from a fresh
 * SwipeMenu on each bind. The list's touch handling decides when a horizontal drag becomes a
 * swipe, moves the touched row by the drag distance, and on release snaps it open or shut. The
 * list tracks the touched row and at most one open row. A creator set after rows were bound only
 * takes effect when they are bound again.
 */
package com.zenmeno.finance.a0000.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under the finger to show the buttons of a swipe menu made by
 * the MenuCreator. A row that was slid past half its menu stays open; a tap on a button reports
 * the row's position and the button's index, then closes the row. Touching another row closes
 * the open one.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * The returned boolean is ignored; the row closes either way.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Minimum drag in px before a move counts as a swipe, taken from the platform's touch slop.
     */
    private final int touchSlop;

    /**
     * Where the current gesture went down; the swipe offset is measured from downX.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    private SwipeRow touchedRow;
    /**
     * The one row left open by a released swipe, or null; rebinding that row in getView clears it.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so the list itself only ever sees a MenuAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // A DOWN outside any SwipeRow leaves touchedRow null, and startsSwipe then never
            // starts a swipe.
            touchedRow = rowAt(ev.getX(), ev.getY());
            // Touching any other row, or empty space, closes the open row at once; touching the
            // open row keeps it open so it can be dragged shut.
            if (openRow != null && openRow != touchedRow) {
                openRow.setOffset(0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // Intercepting takes the gesture from the child, so the rest of it arrives in
            // onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || startsSwipe(ev)) {
                    // An open row starts from its shown offset. Example: with a 200 px menu on an
                    // open row, a finger moving 50 px right gives -200 + 50 = -150.
                    int start = touchedRow == openRow ? -touchedRow.menuWidth() : 0;
                    // setOffset clamps the result to [-menuWidth, 0], so dragging right of closed
                    // or past fully open stops there.
                    touchedRow.setOffset(start + (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens only when slid beyond half the menu's width. With a 200 px
                    // menu, an offset of -101 opens it, but -100 closes it, because the test is
                    // strict.
                    boolean open = touchedRow.offset() < -touchedRow.menuWidth() / 2;
                    touchedRow.setOffset(open ? -touchedRow.menuWidth() : 0);
                    openRow = open ? touchedRow : null;
                    // The ListView gets a CANCEL instead of the UP, so the swipe is not also taken
                    // as a click or long press on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy from obtain is recycled here; the original event still belongs to
                    // the caller.
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe starts only on a row with a non-empty menu, once the horizontal move exceeds the
        // slop and is larger than the vertical one. With a slop of 16, dx 20 and dy 5 start it,
        // while dx 20 and dy 25 leave the list scrolling.
        if (!swiping && touchedRow != null && touchedRow.menuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            // Keeps the list's parents from taking the gesture back while the row is dragged.
            requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /** A list row: the adapter's view with the menu's buttons to its right, off screen. */
    private class SwipeRow extends FrameLayout {
        /**
         * Placed at the row's end; setOffset translates it so that it sits just past the right
         * edge when the row is closed.
         */
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        int position;
        private int offset;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(final int position, View newContent) {
            this.position = position;
            // A recycled row handed back the same content view keeps it; a different view replaces
            // the old one at index 0, below menuView.
            if (newContent != content) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                // Content that already has FrameLayout params keeps them; any other params would
                // not fit a FrameLayout, so they are replaced with full width and wrapped height.
                if (content.getLayoutParams() instanceof LayoutParams) {
                    addView(content, 0);
                } else {
                    addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
            // A new menu on each bind, so the creator always starts from an empty menu and no
            // buttons carry over from the row's previous position.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getIcon() != 0) {
                    button.setImageResource(item.getIcon());
                }
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row before reporting; the position reported is the one from
                        // the row's latest bind.
                        setOffset(0);
                        openRow = null;
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(SwipeRow.this.position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // A recycled row always comes back closed, whatever state its previous position had.
            setOffset(0);
        }

        int menuWidth() {
            // Returns 0 before the first bind, so startsSwipe never swipes such a row.
            return menu == null ? 0 : menu.getWidth();
        }

        int offset() {
            return offset;
        }

        /** Slides the row: 0 = closed, -menuWidth = menu fully shown. */
        void setOffset(int x) {
            // Clamp example with a 200 px menu: x = -250 gives -200, and x = 30 gives 0.
            offset = Math.max(-menuWidth(), Math.min(0, x));
            content.setTranslationX(offset);
            // The menu moves with the content: closed, it sits at +menuWidth, just outside the
            // right edge; fully open, at 0.
            menuView.setTranslationX(menuWidth() + offset);
        }
    }

    /** Wraps each of the given adapter's rows in a SwipeRow. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            // Observers register on the wrapped adapter directly, so its notifyDataSetChanged
            // reaches the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views are always SwipeRows made here. The row's old content is passed as
            // convertView, so the wrapped adapter can reuse it.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent.getContext());
            row.bind(position, adapter.getView(position, row.content, row));
            // bind has just closed the row, so it can no longer count as the open one.
            if (row == openRow) {
                openRow = null;
            }
            return row;
        }
    }
}
