/*
 * Shows a practice station on a map, centred on the coordinates and station passed in the Intent.
 * onCreate registers a receiver for map SDK broadcasts, sets up the map and hands it to the
 * application-wide holder. It then drops a marker with an info window that shows the station's
 * name and address. Tapping the map or the show button switches the camera between the station and
 * the user's own location through handler codes 1 and 2. input geocodes a typed city and address,
 * replaces currentPt and re-centres on it. next returns the marker position as the result, and
 * onDestroy undoes the registrations.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.entity.CgPracticeStation;

public class ShowPracticeStationLocation extends MyActivity implements OnGetGeoCoderResultListener {

    /**
     * Set to null in onDestroy after the map is destroyed.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    private Marker marker;
    private InfoWindow mInfoWindow;
    private LatLng currentPt;
    private Button manage_practice_station_button;
    /**
     * Codes 1 and 3 animate to whatever currentPt holds when the message is handled, and code 2
     * animates to the application's stored user location; all three use zoom 18.
     */
    private static Handler handler;
    private CgPracticeStation practiceStation;
    /**
     * Records which target the last toggle moved to. It starts false, so the first toggle goes to
     * the user's location.
     */
    private boolean showingMyLocation = false;
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    private SDKReceiver mReceiver;

    private Button enter_address_button;
    private EditText enter_address;
    private EditText enter_city;
    private GeoCoder mSearch = null; // 搜索模块
    private String address;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Because currentPt is read here and not when the message is sent, a geocode
                    // result that has replaced it is used.
                    case 1://定位到实训站
                        MapStatus.Builder builder1 = new MapStatus.Builder();
                        builder1.target(currentPt).zoom(18.0f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
                        break;
                    case 2://定位到我的位置
                        MapStatus.Builder builder2 = new MapStatus.Builder();
                        builder2.target(myApplication.getMyLatLng()).zoom(18.0f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
                        break;
                    case 3://定位到实训站
                        MapStatus.Builder builder3 = new MapStatus.Builder();
                        builder3.target(currentPt).zoom(18.0f);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder3.build()));
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        setSelfThis(this);
        // Written as a Parcelable LatLng by ShowPracticeStation.location, together with the
        // Serializable station read on the next line.
        currentPt = this.getIntent().getParcelableExtra("currentPt");
        practiceStation = (CgPracticeStation) this.getIntent().getSerializableExtra("practiceStation");
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // The receiver stays registered for the activity's whole life and is removed in onDestroy.
        registerReceiver(mReceiver, iFilter);
        setContentView(R.layout.activity_location);
        manage_practice_station_button = (Button) findViewById(R.id.manage_practice_station_button);
        // The manage and city-select buttons from the shared layout are hidden on this screen.
        manage_practice_station_button.setVisibility(View.GONE);
        findViewById(R.id.select_city_button).setVisibility(View.GONE);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        // NORMAL mode with direction enabled and null for the default location icon.
        mBaiduMap.setMyLocationConfigeration(config);
        /**
         * 点击地图时切换地图中心
         */
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Returning false leaves POI taps to the map; only taps on other parts of the map
                // toggle the camera.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // show ignores its View argument, so null is passed.
                show(null);
            }
        });
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //将唯一的mapview存放到myapplication
        myApplication.setmBaiduMap(mBaiduMap);
        myApplication.setmMapView(mMapView);
        myApplication.setmMapCentre(currentPt);
        // The map, the map view and the centre are stored before message 1 is sent to the
        // application's location handler. The map and the view are cleared again in onDestroy.
        myApplication.getLocationHandler().sendEmptyMessage(1);
        //创建marker
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(currentPt)
                .icon(bitmap);
        // The marker grows into place when it is added.
        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        //在地图上添加Marker，并显示
        marker = (Marker) (mBaiduMap.addOverlay(option));
        //创建InfoWindow展示的view
        Button button = new Button(getApplicationContext());
        // The Button is never placed in a layout; it is drawn into a bitmap by fromView on the
        // next lines to serve as the info window's image.
        button.setText(practiceStation.getPracticeStationName() + ":\n" + practiceStation.getAddress());
        //定义用于显示该InfoWindow的坐标点
        LatLng ll = marker.getPosition();
        //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, null);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // This activity handles the geocoder's callbacks, so onGetGeoCodeResult receives the
        // results of input.
        mSearch.setOnGetGeoCodeResultListener(this);
        enter_address = (EditText) findViewById(R.id.enter_address);
        enter_city = (EditText) findViewById(R.id.enter_city);
    }

    @Override
    protected void onPause() {
        // The map view gets the activity's pause and resume events, as the map SDK requires.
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
        // The location layer is turned off before the map is destroyed, and the shared references
        // are cleared after that, so nothing outside keeps the destroyed map.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        myApplication.setmBaiduMap(null);
        myApplication.setmMapView(null);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    /**
     * 保存结果
     *
     * @param view
     */
    public void next(View view) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("latLng", marker.getPosition());
        // The result code is the layout id, so a caller must compare resultCode with
        // R.layout.activity_location. The LatLng is the marker's position from onCreate, which
        // geocoding does not move.
        setResult(R.layout.activity_location, intent);
        finish();
    }


    /**
     * 在实训站位置和我的位置之间切换地图中心
     *
     * @param view
     */
    public void show(View view) {
        // From the start the flag is false: the first call sends 2 and sets it true, and the
        // second sends 1 and sets it false.
        if (showingMyLocation) {
            handler.sendEmptyMessage(1);
            showingMyLocation = false;
        } else {
            handler.sendEmptyMessage(2);
            showingMyLocation = true;
        }
    }

    /**
     * 手动输入实训站地址后查找实训站坐标
     *
     * @param view
     */
    public void input(View view) {
        // The typed text is sent even when a field is empty; the answer arrives later in
        // onGetGeoCodeResult.
        mSearch.geocode(new GeoCodeOption()
                .city(enter_city.getText().toString())
                .address(enter_address.getText().toString()));
    }


    /**
     * 构造地图 Receiver
     */
    private class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // The two permission actions are received but do nothing; only a network error shows a
            // toast.
            if (s.equals("permission check error")) {
                // key 验证出错，不提示
            } else if (s.equals("permission check ok")) {
                // key 验证成功，不提示
            } else if (s.equals("network error")) {
                Toast.makeText(ShowPracticeStationLocation.this, "网络出错", Toast.LENGTH_LONG).show();
            }
        }
    }

    //手动输入地址之后将地址转化为经纬度
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On a null result or any error code, currentPt keeps its value and the camera stays where
        // it is.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //未找到相关结果
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            //获取地理编码结果
            currentPt = result.getLocation();
            // Only the camera moves to the geocoded point; the marker and the info window stay at
            // the original station position.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
    }

}
