// Stand-in for the Baidu map SDK (not the real SDK): a marker on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	LatLng position;
	final BitmapDescriptor icon;
	final boolean draggable;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.markers.remove(this);
		map.view.invalidate();
	}
}
