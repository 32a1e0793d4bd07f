/*
 * Reads and writes the user id and current city in one private preferences file. Each setter
 * commits synchronously through an editor that is created once in the constructor and reused.
 */
package com.valvodex.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({ "NewApi", "CommitPrefEdits" })
public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context) {
		Context mContext = context.getApplicationContext();
		sp = mContext.getSharedPreferences("kaixin_user",
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setUserId(String userId) {
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getUserId() {
		// Returns an empty string when no id has been saved.
		return sp.getString("userId", "");
	}
	public void setCurCity(String curCity) {
		editor.putString("CurCity", curCity);
		editor.commit();
	}

	public String getCurCity() {
		return sp.getString("CurCity", "深圳");
	}

}
