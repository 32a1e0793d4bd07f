/*
 * Checks for an update on a new thread through DownloadBiz.isUpdate() and finishes the given
 * activity when the returned "name" is not "user2.1".
 */
package com.valvodex.app.ui;

import android.app.Activity;

import com.valvodex.app.util.DownloadBiz;

import java.io.IOException;
import java.util.HashMap;

public class UpdateMana {
	private  Activity context ;
	public UpdateMana(Activity context){
		this.context=context ;
	}
	public void DoUpdate() {
		// update() declares IOException, which is caught and printed here, so a failed check
		// leaves the activity running.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					update();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 升级方法
	 * 
	 * @throws IOException
	 */
	public void update() throws IOException {
		
		HashMap<String, String> mHashMap;
		mHashMap = DownloadBiz.isUpdate(context.getApplicationContext());

		// A null map means nothing is done.
		if (null != mHashMap) {
			if (null != mHashMap) {
				// The map must contain a "name" entry, or this comparison throws a
				// NullPointerException.
				if (!mHashMap.get("name").equals("user2.1")) {
					context.finish() ;
				}
			}
		}
	}
}
