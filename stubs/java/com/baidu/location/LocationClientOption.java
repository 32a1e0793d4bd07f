/* Stand-in for the location SDK's options; the device's last known fix is used whatever is set. */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Ignored here; the real option sets the interval between location requests in milliseconds.
	 */
	public void setScanSpan(int scanSpan) {
	}
}
