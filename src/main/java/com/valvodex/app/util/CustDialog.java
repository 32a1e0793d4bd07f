/*
 * Static helpers that show an indeterminate progress dialog with an empty title and return it for
 * later dismissal.
 */
package com.valvodex.app.util;

import android.app.ProgressDialog;
import android.content.Context;

public class CustDialog {
	
	public static ProgressDialog showLoadMsgDialog(Context mContext){

		ProgressDialog vdialog = ProgressDialog.show(mContext, "",
				"正在请求中...", true, true);
		// This overrides the cancelable flag passed to show, so Back cannot close this variant.
		vdialog.setCancelable(false);
		return vdialog;
		
	}
	public static ProgressDialog showLoadMsgDialog(Context mContext,String tip){

		ProgressDialog vdialog = ProgressDialog.show(mContext, "",
				tip, true, true);
		
		return vdialog;
		
	}
	

}
