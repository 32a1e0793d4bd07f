/* Stand-in for the location SDK's distance-notify listener; nothing here fires it. */
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
