// Stand-in for the Baidu map SDK (not the real SDK): a point of interest; the stand-in map
// shows none.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
	LatLng position;

	public LatLng getPosition() {
		return position;
	}
}
