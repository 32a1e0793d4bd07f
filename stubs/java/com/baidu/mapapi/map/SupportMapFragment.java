/* Stand-in for the map SDK's map fragment; the app only names it as a field type. */
package com.baidu.mapapi.map;

import android.support.v4.app.Fragment;

/**
 * Empty here; the real fragment creates and shows a map view.
 */
public class SupportMapFragment extends Fragment {
}
