/*
 * Button that swaps its background between a checked and an unchecked drawable resource, with
 * checked_flag recording the current state. The XML constructor applies the unchecked drawable,
 * and onFinishInflate registers the view as its own click listener, so click toggling is wired up
 * only for views inflated from a layout.
 */
package com.valvodex.app.entity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.valvodex.app.ui.R;

/**
 *1.点击按钮的时候在选中与未选中的背景之间切换
 *2.自带省去自己重复写OnClickListener
 *3.可传入选中的资源，和未选中的资源。
 */
public class MyView extends Button implements View.OnClickListener, View.OnTouchListener {
    private Context context;
    private int unchecked = R.drawable.button_shape;
    private int checked = R.drawable.button_pressed;
    private boolean checked_flag = false;
    public boolean isChecked_flag() {
        return checked_flag;
    }
    /**
     * Changes only the flag; the background stays as it is until the next click, which then flips
     * from this value.
     */
    public void setChecked_flag(boolean checked_flag) {
        this.checked_flag = checked_flag;
    }

    /**
     * Replaces both drawable ids with the caller's values; no initial background is applied here.
     */
    public MyView(Context context, Context context1, int checked, int unchecked) {
        super(context  );
        this.checked = checked;
        this.unchecked = unchecked;

    }
    @SuppressLint("NewApi")
    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        // View.setBackground exists only from API 16, which the lint suppression covers.
        setBackground(this.context.getResources().getDrawable(unchecked));
        checked_flag = false;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A later setOnClickListener call by other code replaces this self-registration and ends
        // the toggling.
        setOnClickListener(this);
    }
    /**
     * 初始化无障碍事件。
     * @param event
     */
    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    /**
     * 初始化无障碍节点信息。
     * @param info
     */
    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // Example: with the flag false, a click shows the checked drawable and sets the flag true;
        // the next click restores unchecked.
        if(checked_flag){
            setBackground(context.getResources().getDrawable(unchecked));
            checked_flag = false;
        }else {
            setBackground(context.getResources().getDrawable(checked));
            checked_flag = true;
        }

    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean onTouch(View v, MotionEvent event) {
        if(checked_flag){
            setBackground(context.getResources().getDrawable(unchecked));
            checked_flag = false;
        }else {
            setBackground(context.getResources().getDrawable(checked));
            checked_flag = true;
        }
        // Returning false leaves the touch unconsumed, so normal press and click handling still
        // run after the flip.
        return false;
    }
}
