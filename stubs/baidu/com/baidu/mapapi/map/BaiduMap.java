// Stand-in for the Baidu map SDK (not the real SDK): the state of a MapView (status, markers,
// info window, own position) and its listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that MapView draws. Here addOverlay accepts only marker options and returns a
 * Marker, whereas the SDK's version takes any overlay options and returns an Overlay.
 */
public class BaiduMap {
	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	InfoWindow infoWindow;
	MyLocationConfiguration locationConfiguration;
	MyLocationData locationData;
	boolean myLocationEnabled;
	OnMapClickListener mapClickListener;
	OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		view.invalidate();
	}

	/** Moves at once; a status without target or zoom keeps the current one. */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.status.target != null) {
			center = update.status.target;
		}
		if (update.status.zoom > 0) {
			zoom = update.status.zoom;
		}
		view.invalidate();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
