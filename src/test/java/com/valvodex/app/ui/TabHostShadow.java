package com.valvodex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a TabHost: Robolectric's own shadow only records each tab's Intent. This one
 * starts the tab's activity with Robolectric and puts its window's view in the tab content, as a
 * device's LocalActivityManager does; the first tab added is shown, as on a device.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	private TabHost host;
	private final Map<Intent, Activity> started = new HashMap<Intent, Activity>();
	private View currentView;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		if (currentView == null) {
			show();
		}
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		super.setCurrentTab(index);
		show();
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		super.setCurrentTabByTag(tag);
		show();
	}

	@Implementation
	@Override
	protected View getCurrentView() {
		return currentView;
	}

	/** The activity shown in the current tab. */
	public Activity getCurrentActivity() {
		return started.get(shadowOf(getCurrentTabSpec()).getContentAsIntent());
	}

	private void show() {
		Intent intent = shadowOf(getCurrentTabSpec()).getContentAsIntent();
		Activity activity = started.get(intent);
		if (activity == null) {
			activity = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null)
					.resume().get();
			started.put(intent, activity);
		}
		View view = activity.getWindow().getDecorView();
		FrameLayout content = host.getTabContentView();
		if (view.getParent() == null) {
			content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(content.getChildAt(i) == view ? View.VISIBLE : View.GONE);
		}
		currentView = view;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
