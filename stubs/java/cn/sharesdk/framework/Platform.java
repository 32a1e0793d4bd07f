/*
 * Stand-in for the share SDK's platform. No network service is reached: share() logs what would
 * have been posted and reports onComplete to the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String title;
		public String text;
		public int shareType;
	}

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", getName() + ": " + params.text);
		System.out.println("share to " + getName() + ": " + params.text);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
