// Stand-in for the Baidu map SDK (not the real SDK): a plain View that draws its BaiduMap
// (background, own position and markers as dots, info window) in a linear projection around
// the map centre, and turns taps into map clicks and moves of a draggable marker into drags.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker dragged;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		// nothing runs between draws, so there is nothing to resume
	}

	public void onPause() {
		// nothing runs between draws, so there is nothing to pause
	}

	public void onDestroy() {
		// the map holds no resources besides its objects
	}

	/** What the map shows, in words (the phone stand-in prints it): its centre, zoom and markers. */
	@Override
	public CharSequence getContentDescription() {
		StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "centre %.4f,%.4f zoom %.0f", map.center.latitude, map.center.longitude, map.zoom));
		for (Marker marker : map.markers) {
			b.append(String.format(Locale.ROOT, ", marker %.4f,%.4f", marker.position.latitude, marker.position.longitude));
		}
		return b;
	}

	/** 256 pixels cover the whole world at zoom 0, half of it at zoom 1, and so on. */
	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, map.zoom));
	}

	private float x(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - map.center.longitude) / degreesPerPixel());
	}

	private float y(LatLng point) {
		return (float) (getHeight() / 2f - (point.latitude - map.center.latitude) / degreesPerPixel());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEAE6DC);
		if (map.myLocationEnabled && map.locationData != null) {
			LatLng me = new LatLng(map.locationData.latitude, map.locationData.longitude);
			paint.setColor(0xFF2E7BE0);
			canvas.drawCircle(x(me), y(me), 12, paint);
			if (map.locationConfiguration != null && map.locationConfiguration.enableDirection) {
				double angle = Math.toRadians(map.locationData.direction);
				paint.setStrokeWidth(4);
				canvas.drawLine(x(me), y(me), x(me) + (float) (30 * Math.sin(angle)),
						y(me) - (float) (30 * Math.cos(angle)), paint);
			}
		}
		paint.setColor(0xFFE0402A);
		for (Marker marker : map.markers) {
			canvas.drawCircle(x(marker.position), y(marker.position), 14, paint);
		}
		if (map.infoWindow != null) {
			Bitmap bitmap = map.infoWindow.view.bitmap;
			canvas.drawBitmap(bitmap, x(map.infoWindow.position) - bitmap.getWidth() / 2f,
					y(map.infoWindow.position) + map.infoWindow.yOffset - bitmap.getHeight(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double d = degreesPerPixel();
		LatLng point = new LatLng(map.center.latitude - (event.getY() - getHeight() / 2f) * d,
				map.center.longitude + (event.getX() - getWidth() / 2f) * d);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = null;
			dragging = false;
			if (map.markerDragListener != null) {
				for (Marker marker : map.markers) {
					if (marker.draggable && Math.hypot(x(marker.position) - event.getX(),
							y(marker.position) - event.getY()) < 40) {
						dragged = marker;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				if (!dragging) {
					dragging = true;
					map.markerDragListener.onMarkerDragStart(dragged);
				}
				dragged.position = point;
				map.markerDragListener.onMarkerDrag(dragged);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				map.markerDragListener.onMarkerDragEnd(dragged);
			} else if (map.mapClickListener != null) {
				map.mapClickListener.onMapClick(point);
			}
			break;
		}
		return true;
	}
}
