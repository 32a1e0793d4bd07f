/*
 * A Dialog whose layout supplies OK and cancel buttons. The dialog itself listens to both and
 * forwards each click to the matching DialogInterface listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The setters may be called before or after show, because onClick reads the
 * fields at click time.
 */
package com.valvodex.app.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.valvodex.app.ui.R;

/**
 * 绑定手机提示框：确定与取消按钮各自回调其监听器。
 */
public class MyDialog extends Dialog implements View.OnClickListener {
	private DialogInterface.OnClickListener okListener, cancelListener;

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_layout);
		findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
	}

	public void setOkListener(DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		// Neither branch dismisses the dialog, so a listener must call dismiss itself; a click on
		// a button with no listener set does nothing.
		if (v.getId() == R.id.dialog_button_ok && okListener != null) {
			okListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		} else if (v.getId() == R.id.dialog_button_cancel && cancelListener != null) {
			cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
