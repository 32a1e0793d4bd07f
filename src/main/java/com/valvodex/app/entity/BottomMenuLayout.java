/*
 * Turns a LinearLayout's children into a single-selection menu. onInterceptTouchEvent takes every
 * touch away from the children, onTouchEvent finds the visible child under the finger on release,
 * and check updates each child's selected flag and notifies the listener.
 */
package com.valvodex.app.entity;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部菜单栏：像 MYLayout 一样自己接收子项的点击。点到未选中的子项时选中它并回调
 * OnCheckedChange，点到已选中的子项时回调 OnCheckedClick，再执行该子项自己的点击。
 */
public class BottomMenuLayout extends LinearLayout {
	public interface OnCheckedChangeListener {
		void OnCheckedClick(View checkview);

		void OnCheckedChange(View checkview);
	}

	private OnCheckedChangeListener mListener;

	public BottomMenuLayout(Context context) {
		super(context);
	}

	public BottomMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true keeps every gesture away from the children, so they never get their own
		// touch events; their clicks run only through performClick in check.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// getHitRect gives the child's bounds in this layout's coordinates, the same space
				// as event.getX and getY.
				child.getHitRect(rect);
				if (child.getVisibility() == View.VISIBLE
						&& rect.contains((int) event.getX(), (int) event.getY())) {
					check(child);
					break;
				}
			}
		}
		// Consumes every event, including ACTION_DOWN; without that, no later ACTION_UP would be
		// delivered here.
		return true;
	}

	private void check(View child) {
		if (child.isSelected()) {
			if (mListener != null) {
				mListener.OnCheckedClick(child);
			}
			child.performClick();
			return;
		}
		// Clears every child before selecting one, so exactly one child is selected after a
		// change; on a change the child's own click is not performed.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(false);
		}
		child.setSelected(true);
		if (mListener != null) {
			mListener.OnCheckedChange(child);
		}
	}
}
