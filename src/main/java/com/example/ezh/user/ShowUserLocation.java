/*
 * Shows on a map the last reported position of the user from the "user" extra and refreshes it
 * every 30 seconds. getData sends a signed request on a pool thread and parses the reply into the
 * location field. It then posts message 4, and the main-thread handler redraws a single marker
 * with an info window naming the user. Map taps and show() toggle the camera between that position
 * (message 1) and the device's own position (message 2). onDestroy stops the polling thread,
 * unregisters the broadcast receiver and clears the map references published to the application.
 */
package com.example.ezh.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgLocation;
import com.example.ezh.entity.CgUser;

import java.util.HashMap;

public class ShowUserLocation extends MyActivity {

    private MapView mMapView;
    private Button manage_practice_station_button;
    private BaiduMap mBaiduMap;

    private Marker marker;
    private CgUser user;
    private Thread thread;
    private CgLocation location;
    // true while the map is centred on the own position
    private boolean showingMyPosition = false;
    private String address; 
    private SDKReceiver mReceiver;
    private InfoWindow mInfoWindow;
	private LatLng currentPt;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest instance.
	 */
	private static Handler handler;
	
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Centres on the fetched position at zoom 18; before the first fetch succeeds this
				// does nothing.
				case 1:
				{
					if(location==null){
						break;
					}
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(new LatLng(location.getLatitude(),location.getLongitude())).zoom(18);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					break;
				}
				case 2:
				{
					MapStatus.Builder builder = new MapStatus.Builder();
					// The own position is read from the application, which keeps it up to date.
					builder.target(myApplication.getMyLatLng()).zoom(18);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					break;
				}
				case 4:
				{
					// A null location comes from a null or empty reply, because Gson parses those
					// to null.
					if(location==null){			
						Toast.makeText(ShowUserLocation.this, "定位失败", Toast.LENGTH_LONG).show();
						return;
					}
					// Removes the previous marker so each refresh leaves exactly one marker.
					if(marker!=null){
						marker.remove();
					}
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
					MarkerOptions option = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(bitmap);
					option.animateType(MarkerOptions.MarkerAnimateType.grow);
					marker = (Marker)(mBaiduMap.addOverlay(option));
					// The button is never added to a layout; it only serves as a view to render
					// the name and phone into the info-window bitmap.
					Button button = new Button(getApplicationContext());
					button.setText(user.getName()+"("+user.getPhone()+")");
					final LatLng ll = marker.getPosition();
					// -47 is passed as the info window's vertical offset from the marker, and the
					// null listener leaves the window without a click action.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47,null);
					mBaiduMap.showInfoWindow(mInfoWindow);
					break;
				}
				case -2:
				{
					// Shows the text stored under "value" in the message data.
					Toast.makeText(ShowUserLocation.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();
				}
				default:
					break;
				}
					
			}
		};
	}
	/**
	 * Each call fetches the displayed user's location once on a pool thread. A network or parse
	 * exception is only printed and sends no message, so the map keeps its last marker.
	 */
	private void getData(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					//get detail
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", user.getId());
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// Signed after id, account and password are all put, so the signature covers
					// all three.
					params.put("sign",Signature.getSignatureByDES(params));
					String data = new HTTPUtil(ShowUserLocation.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/location/getStudentLocation.app",
							params,"utf-8");
					location = gson.fromJson(data, CgLocation.class);
					handler.sendEmptyMessage(4);
					} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}));
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        setSelfThis(this);
        user =  (CgUser)getIntent().getSerializableExtra("user");
        // These action strings must match what the map SDK broadcasts; the receiver is
        // unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        setContentView(R.layout.activity_location);
        manage_practice_station_button=(Button)findViewById(R.id.manage_practice_station_button);
        manage_practice_station_button.setVisibility(View.GONE);
        findViewById(R.id.select_city_button).setVisibility(View.GONE);
        ((View) findViewById(R.id.enter_address_button).getParent()).setVisibility(View.GONE);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // A tap anywhere on the map does the same as the show button.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
            
           @Override
            public void onMapClick(LatLng arg0) {
				show(null);
            }
        });
        mBaiduMap.setMyLocationEnabled(true);
        // Published to the application so its location handler can draw on this map.
        myApplication.setmBaiduMap(mBaiduMap);
        myApplication.setmMapView(mMapView);
        myApplication.setmMapCentre(currentPt);
        myApplication.getLocationHandler().sendEmptyMessage(1);
        // The polling loop below also fetches at once, so two requests go out at start.
        getData();
        thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Submits a fetch every 30000 ms (30 s); the loop ends only when an interrupt
					// breaks the sleep, which the catch swallows.
					while (true) {
						getData();
						Thread.sleep(30000);
					}
				} catch (Exception e) {
				}
			}
		});
        thread.start();
       
    }


    @Override
    protected void onPause() {
        // The map view must get the activity's pause and resume calls to manage its rendering.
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
    	// Interrupt stops the polling loop at its next sleep, so no more fetches are queued after
    	// the screen closes.
    	try {thread.interrupt();} catch (Exception e) {}
    	unregisterReceiver(mReceiver);
    	try {
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
            // Clearing these stops the application from drawing on a destroyed map.
            myApplication.setmBaiduMap(null);
            myApplication.setmMapView(null);
		} catch (Exception e) {}
        super.onDestroy();
    }
    /**
     * Returns the address field and the marker position. The result code is the layout resource
     * id, so the caller must compare against that value.
     */
    public void next(View v) {
    	Intent intent = new Intent();
		intent.putExtra("address",address);
		intent.putExtra("latLng", marker.getPosition());
    	this.setResult(R.layout.activity_location, intent);
		finish();
    }

    public void show(View view){
    	// Alternates between the fetched position and the own position; since the flag starts
    	// false, the first call moves to the own position.
    	if(showingMyPosition ){
    		handler.sendEmptyMessage(1);
    		showingMyPosition=false;
    	}else{
    		handler.sendEmptyMessage(2);
    		showingMyPosition=true;
    	}
    	
    }

    private class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // A permission error is accepted silently; only a network error shows a toast.
            if (s.equals("permission check error")) {
            } else if (s.equals("network error")) {
                Toast.makeText(ShowUserLocation.this, "网络出错", Toast.LENGTH_LONG).show();
            }
        }
    }
}
