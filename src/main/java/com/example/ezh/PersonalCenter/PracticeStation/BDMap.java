/*
 * Lets the user pick a point on a map and returns that point with its geocoded address to the
 * caller. A tap, a tap on a POI or the end of a marker drag sets currentPt and starts a reverse
 * geocode, whose result fills address. A typed or selected city and address is geocoded forward,
 * and that result only moves the camera. The static handler serialises the map work on the main
 * thread by message code. next() returns the address and the marker position under result code
 * R.layout.activity_location. The map and its view are shared through myApplication until
 * onDestroy.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.SelectCity;

public class BDMap extends MyActivity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker marker;
	/**
	 * The last point set by a tap, a drag or a forward geocode, and the camera target for messages
	 * 1 and 3.
	 */
	private LatLng currentPt;
	private GeoCoder mSearch = null;
	private EditText enter_city;
	private EditText enter_address;
	
	/**
	 * Set only by a successful reverse geocode and null until then; next() returns nothing while
	 * it is null or empty.
	 */
	private String address; 
	
	/**
	 * Zoom used by message 1 when show() switches back from the own-location view.
	 */
	private float zoom=12;
	private boolean showingMyLocation=false;
	/**
	 * Created in onCreate before any listener is registered, so map callbacks always find a
	 * handler to post to.
	 */
	private static Handler handler;

	public void gotoSelectCity(View view){
		startActivityForResult(new Intent(this,SelectCity.class), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the city picker, which reports its choice with result code
		// R.layout.activity_select_city.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case R.layout.activity_select_city:
				// The "province" extra is passed as the city and the "city" extra as the address
				// text, and the result arrives in onGetGeoCodeResult.
				mSearch.geocode(new GeoCodeOption().city(
						data.getStringExtra("province")).address(data.getStringExtra("city")));
				break;
			}
			break;
		}
	}
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0 places the marker at msg.obj and reverse-geocodes it; 1 centres on currentPt
				// at the zoom field; 2 centres on the app's own location at 18; 3 centres on
				// currentPt at 18.
				switch (msg.what) {
				case 0:
					// Only one marker exists at a time, because the previous one is removed before
					// the new one is added.
					if (marker != null) {
						marker.remove();
					}
					currentPt = (LatLng) msg.obj;
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding);
					// 构建MarkerOption，用于在地图上添加Marker
					MarkerOptions option = new MarkerOptions().position(
							currentPt).icon(bitmap).draggable(true);// 设置Marker可拖拽
		
					// 设置Marker覆盖物的动画效果
					option.animateType(MarkerOptions.MarkerAnimateType.grow);
					// 在地图上添加Marker，并显示
					marker=(Marker) mBaiduMap.addOverlay(option);
					// 反Geo搜索
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(currentPt));
					break;
				case 1:
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(currentPt).zoom(zoom);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					break;
				case 2:
					MapStatus.Builder builder2 = new MapStatus.Builder();
					builder2.target(myApplication.getMyLatLng()).zoom(18.0f);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
					break;
				case 3:
					MapStatus.Builder builder3 = new MapStatus.Builder();
					builder3.target(currentPt).zoom(18.0f);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder3.build()));
				}
			}
		};
	}
	
	private SDKReceiver mReceiver;// 注册广播监听SDK事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initHandler();
		
		setSelfThis(this);
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// The broadcast action strings have to match exactly for onReceive to fire; "permission
		// check ok" is registered, but onReceive takes no action for it.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		// 获取地图控件引用
		setContentView(R.layout.activity_location);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latLng) {
				show(null);
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Taps only post message 0, so marker placement and reverse geocoding run in a
				// single place, the handler.
				Message message=handler.obtainMessage(0);
				message.obj=point;
				handler.sendMessage(message);
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				Message message=handler.obtainMessage(0);
				message.obj=poi.getPosition();
				handler.sendMessage(message);
				return false;
			}
		});
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}

			public void onMarkerDragEnd(Marker marker) {
				// The dragged marker already sits at its new position, which next() reads
				// directly; this line keeps currentPt and address in step with it.
				currentPt = marker.getPosition();
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
			}

			public void onMarkerDragStart(Marker marker) {
			}
		});

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Shared through the application object and set back to null in onDestroy, so no reference
		// to the destroyed view is kept.
		myApplication.setmBaiduMap(mBaiduMap);
		myApplication.setmMapView(mMapView);
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		myApplication.getLocationHandler().sendEmptyMessage(1);
		
		enter_address=(EditText) findViewById(R.id.enter_address);
		enter_city=(EditText) findViewById(R.id.enter_city);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		myApplication.setmBaiduMap(null);
		myApplication.setmMapView(null);
		// 释放检索对象
		mSearch.destroy();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On failure currentPt stays unchanged, so the camera does not move.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BDMap.this,"抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Only the camera moves, through message 3; the marker and address stay as they were, so
		// next() still returns the last tapped or dragged point.
		currentPt = result.getLocation();
		Toast.makeText(BDMap.this,
				result.getAddress(), Toast.LENGTH_LONG)
				.show();
		handler.sendEmptyMessage(3);
	}
	
	public void next(View view){
		// A result is returned only when both an address and a marker exist. Otherwise the screen
		// closes without setResult, the caller receives RESULT_CANCELED and its fields stay
		// unchanged. For example, a tap whose reverse geocode fails, with no earlier success,
		// leaves address null and returns nothing.
		if (address!=null&&address.length()>0
				&&marker!=null&&marker.getPosition()!=null) {
			Intent intent=new Intent();
			intent.putExtra("address", address);
			intent.putExtra("latLng", marker.getPosition());
			// AddPracticeStation matches this layout id as the result code.
			setResult(R.layout.activity_location, intent);
		}
		finish();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BDMap.this,
					"抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// A failed lookup returns early, so the address from an earlier successful lookup is kept.
		address=result.getAddress();
		Toast.makeText(BDMap.this,result.getAddress(),
				Toast.LENGTH_LONG).show();
	}
	
	public void input(View view){
		// The two fields are searched as typed, and empty text is passed through unchanged.
		mSearch.geocode(new GeoCodeOption().city(
				enter_city.getText().toString()).address(enter_address.getText().toString()));
	}
	
	public void show(View view) {
		// Calls alternate between the two views: the first jumps to the user's own location at
		// zoom 18, and the next returns to currentPt at zoom 12.
		if (showingMyLocation) {
			handler.sendEmptyMessage(1);
			showingMyLocation=false;
		} else {
			handler.sendEmptyMessage(2);
			showingMyLocation=true;
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	private class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other registered action, including "permission check ok", falls through without
			// a toast.
			if (action.equals("permission check error")) {
				Toast.makeText(BDMap.this,
						"key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
								+ " ; 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_LONG).show();
			} else if (action.equals("network error")) {
				Toast.makeText(BDMap.this, "网络出错",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
