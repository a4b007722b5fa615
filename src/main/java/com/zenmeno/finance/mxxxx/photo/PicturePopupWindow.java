/*
 * Builds a full-width pop-up panel from the popwindow_select_picture layout with three buttons.
 * The two photo buttons both call the caller's listener, and the cancel button closes the panel.
 * The window is focusable, animated and drawn over a translucent dark background. Releasing a
 * touch anywhere above the panel's inner pop_layout also closes it.
 */
package com.zenmeno.finance.mxxxx.photo;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenmeno.finance.R;

/**
 * PopupWindow界面
 */
public class PicturePopupWindow extends PopupWindow
{
    private View contentView;
    private Button takePhotoButton, pickPhotoButton, cancelButton;

    /**
     * contextIn supplies both the window context and the inflater. One listener serves both the
     * take-photo and pick-photo buttons, so it has to tell them apart by the View it receives.
     */
    public PicturePopupWindow(AppCompatActivity contextIn, View.OnClickListener onClickListener)
    {
        super(contextIn);

        LayoutInflater inflater = (LayoutInflater) contextIn.getSystemService(contextIn.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the window's size comes from the setWidth and
        // setHeight calls below.
        contentView = inflater.inflate(R.layout.popwindow_select_picture, null);
        takePhotoButton = (Button) contentView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        pickPhotoButton.setOnClickListener(onClickListener);
        takePhotoButton.setOnClickListener(onClickListener);
        //设置PicturePopupWindow的View
        this.setContentView(contentView);
        //设置PicturePopupWindow弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置PicturePopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置PicturePopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置PicturePopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置PicturePopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {

                // height is the top edge of pop_layout within contentView, and event.getY() is
                // measured in the same view. For example, with the panel top at 800 px, a tap
                // released at y = 300 closes the window. Returning true consumes every touch on
                // the content view, including DOWN and MOVE, so only ACTION_UP is checked.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
