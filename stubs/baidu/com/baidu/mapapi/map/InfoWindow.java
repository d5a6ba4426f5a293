// Stand-in for the Baidu map SDK (not the real SDK): an image shown above a map point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor view;
	final LatLng position;
	final int yOffset;

	/** The callers give no click listener, so none is kept. */
	public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
