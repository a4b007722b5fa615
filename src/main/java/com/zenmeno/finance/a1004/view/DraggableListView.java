/*
 * A ListView whose rows carry delete, pin and drag icons. On ACTION_DOWN, onInterceptTouchEvent
 * matches the touch against each icon, calls the DropListener, and for pin or drag copies the row
 * into a bitmap shown in a floating window added through WindowManager. While that image exists,
 * onTouchEvent moves it with the finger, picks the hovered position with getPositionForY, resizes
 * rows in hideDraggedChild and scrolls near the edges. On up or cancel it removes the image and
 * reports onMove. The down-time fields (dragPosition, pointOffsetY, rawOffsetY, itemHeight,
 * bounds) must be set before any move is handled.
 */
package com.zenmeno.finance.a1004.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class DraggableListView extends ListView {

    /**
     * Widens the scroll bounds away from the first touch, so the drag does not scroll as soon as
     * the finger moves.
     */
    private final int touchSlop;
    /**
     * Y above which the list scrolls up while dragging. It starts at min(y - touchSlop, listHeight
     * / 3), e.g. height 900, slop 16, y 100 gives 84, so a drag begun near the top does not scroll
     * at once.
     */
    private int upperBound;
    /**
     * Y below which the list scrolls down. It starts at max(y + touchSlop, listHeight * 2 / 3),
     * e.g. 600 for height 900 and y 100.
     */
    private int lowerBound;
    /**
     * Height of the list, captured when a pin or drag starts and used for the scroll zones.
     */
    private int listHeight;

    /**
     * 拖动对象的起始位置
     */
    private int dragPosition;
    /**
     * 当前拖动对象经过的位置
     */
    private int hoverPosition;

    /**
     * 点击位置和item顶部的偏移距离
     */
    private int pointOffsetY;
    /**
     * 触屏位置与屏幕的偏移距离，即Y2-Y1
     */
    private int rawOffsetY;

    /**
     * Background behind the floating row image in light mode, with dragBgColor used in dark mode.
     */
    private int normalBgColor = 0xFFFFFFFF;
    private int dragBgColor = 0xFF1B1C21;

    /**
     * item高度的一半及item高度
     */
    private int halfItemHeight = 56, itemHeight = 112;
    /**
     * While null, both touch methods fall back to plain ListView handling.
     */
    private DropListener dropListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;

    /**
     * Non-null only while a floating image is in the window; onTouchEvent uses it as the sign that
     * a gesture is in progress.
     */
    private ImageView dragImage;
    /**
     * Kept so removeDragImage can recycle the bitmap once the image is gone.
     */
    private Bitmap dragBitmap;

    /**
     * One scratch Rect shared by the touch methods and findPositionAt; each use overwrites it.
     */
    private Rect hitRect = new Rect();

    private int thresholdMid = 224;

    private int thresholdHigh = 336;
    /**
     * Set when the pin icon is hit; while set, the floating image stays still and release reports
     * a move to position 0.
     */
    public boolean pinning = false;
    /**
     * Set when the drag icon is hit; cleared on release after onMove is reported.
     */
    public boolean dragging = false;

    public DraggableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     * @param defStyle 系统预定义的样式
     */
    public DraggableListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        /* 能够惟一识别单个触屏事件的距离 */
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 处理item中几个操作的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 未设置监听器或未初始化时，走普通的touch处理
        int action;
        // With no listener or no floating image there is no gesture to track.
        if (dropListener == null || dragImage == null) {
            return super.onTouchEvent(ev);
        }

        action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_UP:
                //当手指抬起时,根据当前的item位置做相应的处理
            case MotionEvent.ACTION_CANCEL:
                Rect r = hitRect;
                dragImage.getDrawingRect(r);
                // The window is removed and the bitmap recycled before the listener runs, so
                // listener code never sees the old image.
                removeDragImage();
                //当匹配的监听器存在时
                if (dropListener != null && hoverPosition >= 0
                        && hoverPosition < getCount()) {
                    //通知监听器
                    if (dragging) {
                        dragging = false;
                        // Reports the original adapter position and the last hovered one; a hover
                        // outside 0..getCount()-1 reports nothing.
                        dropListener.onMove(dragPosition, hoverPosition);
                    }
                    if (pinning) {
                        pinning = false;
                        dropListener.onMove(dragPosition, 0);
                    }
                }
                // Returns every row to itemHeight and VISIBLE, undoing the collapsing done by
                // hideDraggedChild.
                restoreChildren(false);
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //仅在拖动模式下跟随手指移动
                if (dragging && !pinning) {
                    int x = (int) ev.getX(), y = (int) ev.getY();
                    updateDragImage(x, y);
                    int position = getPositionForY(y);
                    if (position >= 0) {
                        // The row layout is refreshed only on the first event or when the hovered
                        // position changes, not on every move.
                        if (action == MotionEvent.ACTION_DOWN
                                || position != hoverPosition) {
                            hoverPosition = position;
                            hideDraggedChild();
                        }

                        /* 动态设置滑动的阈值 */
                        clampBounds(y);

                        /*
                         * 当超过上滑或下滑的阈值时,滚动列表
                         */
                        int speed = 0;
                        // Speed grows near the edge. With height 900 and lowerBound 600, y above
                        // 750 scrolls 16 px per event and y from 601 to 750 scrolls 4. With
                        // upperBound 300, y below 150 gives -16.
                        if (y > lowerBound) {
                            speed = y > (listHeight + lowerBound) / 2 ? 16 : 4;
                        } else if (y < upperBound) {
                            speed = y < upperBound / 2 ? -16 : -4;
                        }
                        if (speed != 0) {
                            // Scrolls by re-anchoring the row at mid-height:
                            // setSelectionFromTop(ref, top - speed) moves it up by speed pixels
                            // for positive speed.
                            int ref = pointToPosition(0, listHeight / 2);
                            if (ref == AdapterView.INVALID_POSITION) {
                                /*
                                 * 中间位置没有item时,向下偏移后再取
                                 */
                                ref = pointToPosition(
                                        0,
                                        listHeight / 2 + getDividerHeight()
                                                + 64);
                            }
                            // If both lookups gave INVALID_POSITION, the index is out of range,
                            // getChildAt returns null and no scroll happens.
                            View v = getChildAt(ref - getFirstVisiblePosition());
                            if (v != null) {
                                int pos = v.getTop();
                                setSelectionFromTop(ref, pos - speed);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Every event is consumed while a floating image exists, so the list does not fling or
        // select underneath it.
        return true;
    }

    /**
     * 拦截touch事件，判断是否点击了item中的删除、置顶、拖动图标
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (dropListener != null) {
            int x, y, item;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) ev.getX();
                    y = (int) ev.getY();
                    // Only a touch on a row can start delete, pin or drag. A touch between rows
                    // goes straight to the default intercept.
                    item = pointToPosition(x, y);
                    //如果点击到了子项
                    if (item != AdapterView.INVALID_POSITION) {
                        ViewGroup item_layout = (ViewGroup) getChildAt(item
                                - getFirstVisiblePosition());
                        //本项的高度
                        itemHeight = item_layout.getHeight();
                        halfItemHeight = item_layout.getHeight() / 2;
                        // pointOffsetY is the finger's distance below the row top. rawOffsetY
                        // turns list y into screen y for the floating window.
                        pointOffsetY = y - item_layout.getTop();
                        rawOffsetY = ((int) ev.getRawY()) - y;
                        //如果点击到了删除小图
                        View deleteIcon = item_layout.findViewById(R.id.img_edit_delete);
                        Rect r = hitRect;
                        r.left = deleteIcon.getLeft();
                        r.right = deleteIcon.getRight();
                        r.top = deleteIcon.getTop();
                        r.bottom = deleteIcon.getBottom();
                        if (r.left < x && x < r.right) {
                            dropListener.onDelete(item);
                            // Returning false leaves the event with the children; the list does
                            // not intercept it.
                            return false;
                        }
                        //如果点击到了置顶小图
                        View pin = item_layout.findViewById(R.id.img_edit_top);
                        Rect tr = hitRect;
                        tr.left = pin.getLeft();
                        tr.right = pin.getRight();
                        tr.top = pin.getTop();
                        tr.bottom = pin.getBottom();
                        if (tr.left < x && x < tr.right) {
                            dropListener.onPin(item);
                            // The cached drawing is copied with createBitmap so the image survives
                            // the cache being disabled a few lines later.
                            item_layout.setDrawingCacheEnabled(true);
                            item_layout.buildDrawingCache(true);
                            // Set before showDragImage so that later moves leave the pinned image
                            // in place.
                            pinning = true;
                            showDragImage(
                                    Bitmap.createBitmap(item_layout
                                            .getDrawingCache()), y);
                            hoverPosition = item;
                            dragPosition = hoverPosition;
                            listHeight = getHeight();
                            item_layout.setDrawingCacheEnabled(false);
                            return false;
                        }
                        //如果点击到了拖动小图
                        View dragIcon = item_layout.findViewById(R.id.img_edit_drag);
                        Rect r2 = hitRect;
                        r2.left = dragIcon.getLeft();
                        r2.right = dragIcon.getRight();
                        r2.top = dragIcon.getTop();
                        r2.bottom = dragIcon.getBottom();

                        if (r2.left < x && x < r2.right) {
                            item_layout.setDrawingCacheEnabled(true);
                            // Create a copy of the drawing cache so that it does
                            // not get recycled by the framework when the list
                            // tries to clean up memory
                            item_layout.buildDrawingCache(true);
                            dragging = true;
                            showDragImage(
                                    Bitmap.createBitmap(item_layout
                                            .getDrawingCache()), y);
                            hoverPosition = item;
                            dragPosition = hoverPosition;

                            listHeight = getHeight();
                            // The bounds sit at least touchSlop beyond the first touch and are
                            // reset to the thirds by clampBounds once the finger enters the
                            // middle.
                            upperBound = Math.min(y - touchSlop, listHeight / 3);
                            lowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                            item_layout.setDrawingCacheEnabled(false);
                            return false;
                        }

                        // A down on a row that misses every icon clears the image reference, so
                        // onTouchEvent falls back to default handling.
                        dragImage = null;
                    }
                // ACTION_DOWN falls through here after its checks.
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Any earlier image is removed first, so at most one floating window exists.
     */
    private void showDragImage(Bitmap bitmap, int y) {
        removeDragImage();
        dragLayoutParams = new WindowManager.LayoutParams();
        // Screen y of the row's top, e.g. y 400, pointOffsetY 30 and rawOffsetY 200 give 570, so
        // the image starts exactly over the row.
        int t = y - pointOffsetY + rawOffsetY;
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        dragLayoutParams.y = t;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable and not focusable, so touches keep reaching the list beneath the image.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        // The background matches the app's theme, as the bitmap may have transparent parts.
        boolean isDarkMode = UserPreferences.isDarkMode(getContext());
        if (isDarkMode) {
            v.setBackgroundColor(dragBgColor);
        } else {
            v.setBackgroundColor(normalBgColor);
        }
        v.setImageBitmap(bitmap);
        dragBitmap = bitmap;

        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.addView(v, dragLayoutParams);
        dragImage = v;
    }

    /**
     * Does nothing for parts already cleared, so it can run before every show and on every
     * release.
     */
    private void removeDragImage() {
        if (dragImage != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wm.removeView(dragImage);
            dragImage.setImageDrawable(null);
            dragImage = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Only the vertical position follows the finger; x is ignored and the image stays at x 0.
     */
    private void updateDragImage(int x, int y) {
        dragLayoutParams.alpha = 1.0f;
        dragLayoutParams.y = y - pointOffsetY + rawOffsetY;
        windowManager.updateViewLayout(dragImage, dragLayoutParams);
    }

    /**
     * 根据当前的y坐标值获取当前选中的子view的索引位置（即通过点击的位置hit到的视图）
     *
     * @param y int
     * @return 对应的滑动视图索引位置
     */
    private int getPositionForY(int y) {
        // The dragged row's centre is measured from its top, e.g. y 500, pointOffsetY 20 and half
        // height 56 give 424. A row found at or above dragPosition shifts down by 1, since the
        // hidden row still takes a slot. A point above all rows gives 0; one below them stays -1,
        // and onTouchEvent ignores it.
        int adjustedy, pos;

        //减去点击偏移和半个item高度后再查找
        adjustedy = y - pointOffsetY - halfItemHeight;

        pos = findPositionAt(0, adjustedy);
        if (pos >= 0) {
            if (pos <= dragPosition) {
                pos += 1;
            }
        } else if (adjustedy < 0) {
            pos = 0;
        }
        return pos;
    }

    /**
     * 设置滑动的范围值
     *
     * @param y int
     */
    private void clampBounds(int y) {
        // Once the finger is back in the middle third, the scroll zones shrink to the outer thirds
        // again, dropping the slop-based start values.
        if (y >= listHeight / 3) {
            upperBound = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerBound = listHeight * 2 / 3;
        }
    }

    /**
     * 恢复子视图项的显隐
     *
     * @param animate boolean
     */
    private void restoreChildren(boolean animate) {
        // Walks the children until getChildAt returns null. It then lays out once more and retries
        // the same index, stopping if that is still empty.
        for (int i = 0; ; i++) {
            View view = getChildAt(i);
            if (view == null) {
                // With animate set, the adapter is reset and the scroll position put back to
                // rebuild all rows.
                if (animate) {
                    int position = getFirstVisiblePosition();
                    int top = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, top);
                }
                /* 强制重新布局后再取一次 */
                layoutChildren();
                view = getChildAt(i);
                if (view == null) {
                    break;
                }
            }
            ViewGroup.LayoutParams params;
            params = view.getLayoutParams();

            params.height = itemHeight;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏被拖动的原始项
     */
    private void hideDraggedChild() {
        int pos = hoverPosition - getFirstVisiblePosition();
        if (hoverPosition > dragPosition) {
            pos++;
        }

        // A dragged row away from its start collapses to 1 pixel, not 0, and stays in the layout.
        int h = 1;
        View v0 = getChildAt(dragPosition - getFirstVisiblePosition());
        for (int i = 0; ; ++i) {
            View v = getChildAt(i);
            if (v == null) {
                break;
            }
            int height = itemHeight;
            int visibility = View.VISIBLE;
            // Only the original dragged row is changed: invisible but full height over its own
            // slot, collapsed elsewhere. Every other row gets itemHeight back.
            if (v.equals(v0)) {
                /*
                 * 拖动对象：在原始位置时隐藏，否则高度设为1像素
                 */
                if (hoverPosition == dragPosition) {
                    visibility = View.INVISIBLE;
                } else {
                    visibility = View.VISIBLE;
                    height = h;
                }
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = height;
            v.setLayoutParams(params);
            v.setVisibility(visibility);
        }
    }

    /**
     * 查找包含指定坐标的子项位置，没有时返回-1
     */
    private int findPositionAt(int x, int y) {
        // Scans the visible children from the last and returns an adapter position by adding
        // getFirstVisiblePosition, or -1 when no child contains the point.
        int lastPos = getChildCount() - 1;
        Rect r = hitRect;
        for (int i = lastPos; i >= 0; --i) {
            getChildAt(i).getHitRect(r);
            if (r.contains(x, y)) {
                return i + getFirstVisiblePosition();
            }
        }
        return -1;
    }

    /**
     * Passing null turns off all delete, pin and drag handling.
     */
    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    /**
     * Every position passed is an adapter position. onMove gives source and target, and a pin is
     * reported as onPin and then onMove to 0.
     */
    public interface DropListener {

        void onMove(int from, int to);

        void onDelete(int which);

        void onPin(int which);
    }
}
