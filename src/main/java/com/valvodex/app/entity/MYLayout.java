/*
 * LinearLayout that, while its menu flag is true, intercepts and consumes every touch, calling the
 * stub's dometh on each down; otherwise its children get events normally. The layout never changes
 * the flag itself, so its owner must update it.
 */
package com.valvodex.app.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MYLayout extends LinearLayout {
    private CommunicationStub mStub;

    public CommunicationStub getmStub() {
        return mStub;
    }

    public void setmStub(CommunicationStub mStub) {
        this.mStub = mStub;
    }

    public Boolean getMenu_isshowing() {
        return menu_isshowing;
    }

    public void setMenu_isshowing(Boolean menu_isshowing) {
        this.menu_isshowing = menu_isshowing;
    }

    /**
     * Boxed, so it must never be set to null: both touch methods unbox it.
     */
    private Boolean menu_isshowing = false;
    public MYLayout(Context context) {
        super(context);
    }

    public MYLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MYLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menu_isshowing;//当菜单打开的时候拦截事件(不传递给子View)
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果此控件接收的事件是：down,并且此时菜单是打开状态，那么通知回调,并且消费此事件。
        if (menu_isshowing &&event.getAction() == MotionEvent.ACTION_DOWN) {
            if(mStub != null) {
                mStub.dometh();
            }

        }
        // Returning true for the down event keeps the later moves and the up in this view, where
        // they are consumed with no callback.
        return menu_isshowing;
    }
}
