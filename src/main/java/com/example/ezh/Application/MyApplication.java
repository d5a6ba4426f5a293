/*
 * Holds process-wide state for the app: the logged-in user and session, the push-notification
 * preferences kept in push_setting.properties through PropertiesUtil, a shared loading dialog, and
 * a Baidu location client whose fixes are stored and drawn on whichever map is registered.
 * onCreate builds the Gson instance, loads the push settings, initializes the map SDK, creates the
 * dialog and location handlers, then starts location updates every 30 seconds. Other screens
 * control the dialog and the location client by sending message codes to these handlers. Each
 * push-setting update reads the file, changes one key, writes the file back, and changes the
 * in-memory field only if the write succeeded.
 */
package com.example.ezh.Application;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.ezh.R;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.entity.CgUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The Class MyApplication.
 */
public class MyApplication extends Application {
	
	/** The user. */
	//用户信息
	private CgUser user;
	
	/**
	 * Created in onCreate before getPushSetting runs, because both getPushSetting and
	 * updatePushSettingBlacklist_groupId convert the muted-group set to and from JSON with it.
	 */
	private Gson gson;
	
	/** The session id. */
	private String sessionId;
	
	/** The is auto login. */
	private boolean isAutoLogin;
	
	/** The m context. */
	public Context mContext;
	/**
	 * Message what 1 shows the registered loadingDialog with the loading layout, and -1 dismisses
	 * it. Exceptions from either case are swallowed.
	 */
	private Handler loadingDialogHandler;
	/**
	 * Message what 1 restarts the location client with a 30-second scan and makes the next fix
	 * re-centre the map. Message what -1 stops the client.
	 */
	private Handler locationHandler;
	/**
	 * Set from outside. clearUserInfo sends it message -100 and then drops the reference.
	 */
	private Handler pushHandler;
	private Handler pushBackHandler;
	public static final int PushBackHandlerTAG=999;
	
	private Socket pushSocket;
	
	//IM 推送设置属性
	private boolean pushVoice = true;
	
	private boolean pushShock = true;
	
	private boolean pushReceive = true;
	
	/**
	 * Group ids whose messages are muted, persisted as a JSON array under the key
	 * blacklist_groupId.
	 */
	private Set<String> blacklist_groupId = new HashSet<String>();
	
	
	/**
	 * 一把弹出系统弹框
	 */
	private AlertDialog loadingDialog;
	//地图信息
	/** The m map view. */
	private MapView mMapView;
	
	/** The m baidu map. */
	private BaiduMap mBaiduMap;
	/**
	 * Latest fix from the listener, kept even when no map is registered.
	 */
	private BDLocation location;
	/**
	 * While true, the next fix that reaches a registered map animates the camera and then clears
	 * this flag. Location message 1 sets it again.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * When non-null, the first-fix camera move targets this point instead of the device position.
	 */
	private LatLng mMapCentre;
	private LocationClient mLocClient;
	private MyLocationListenner myListener ;
	/**
	 * Shared with locationHandler, which sets the scan span again and reapplies it before each
	 * restart.
	 */
	private LocationClientOption option;
	//实时位置
	private LatLng myLatLng;
	

	

	/**
	 * 修改推送设置
	 * push_setting
	 * pushVoice:声音消息 推送
	 * pushShock:震动消息 推送
	 * pushReceive:消息提醒
	 * blacklist_groupId:群消息免打扰
	 * @param prop the prop
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void updatePushSetting(Properties prop) throws IOException {
		// Writes the whole Properties object. Callers load the existing file first so the other
		// keys are kept.
		PropertiesUtil.writeConfiguration(this, "push_setting.properties", prop);
	}
	//设置免打扰
	public void updatePushSettingBlacklist_groupId(Set<String> blacklist_groupId)  {
		// Loads the current settings so the voice, shock and receive keys survive the rewrite. A
		// null result (no file yet) starts from empty properties.
		Properties prop = PropertiesUtil.getNetConfigProperties(this, "push_setting.properties");
		if (prop == null) {
			prop = new Properties();
		}
		// A set such as {"g1","g2"} is stored as the JSON array string ["g1","g2"].
		prop.put("blacklist_groupId", gson.toJson(blacklist_groupId));
		try {
			updatePushSetting(prop);
			// Assigned only after a successful write. On IOException the in-memory set keeps its
			// old value.
			this.blacklist_groupId=blacklist_groupId;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	//消息提醒
	public void updatePushSettingPushReceive(boolean pushReceive_) {
		Properties prop = PropertiesUtil.getNetConfigProperties(this, "push_setting.properties");
		if (prop == null) {
			prop = new Properties();
		}
		// Stored as the string "true" or "false", which getPushSetting reads back with
		// Boolean.valueOf.
		prop.put("pushReceive",pushReceive_+"");
		try {
			updatePushSetting(prop);
			this.pushReceive=pushReceive_;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//消息震动
	public void updatePushSettingPushShock(boolean  pushShock_) {
		Properties prop = PropertiesUtil.getNetConfigProperties(this, "push_setting.properties");
		if (prop == null) {
			prop = new Properties();
		}
		prop.put("pushShock",pushShock_+"");
		try {
			updatePushSetting(prop);
			this.pushShock=pushShock_;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//消息声音 提醒
	public void updatePushSettingPushVoice(boolean pushVoice_) {
		Properties prop = PropertiesUtil.getNetConfigProperties(this, "push_setting.properties");
		if (prop == null) {
			prop = new Properties();
		}
		prop.put("pushVoice",pushVoice_+"");
		try {
			updatePushSetting(prop);
			this.pushVoice=pushVoice_;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载推送设置
	 */
	@SuppressWarnings("all")
	public void getPushSetting() {
		try {
			Properties prop = PropertiesUtil.getNetConfigProperties(this, "push_setting.properties");
			if (prop == null) {
				// With no settings file, every notification option defaults to on and no group is
				// muted.
				pushVoice = true;
				pushShock = true;
				pushReceive = true;
				blacklist_groupId=new HashSet<String>();
			} else {
				// A missing key falls back to "true"; a missing or malformed blacklist throws here and
				// is caught below, so the muted groups keep their previous value.
				pushVoice = Boolean.valueOf(prop.getProperty("pushVoice", "true"));
				pushShock = Boolean.valueOf(prop.getProperty("pushShock", "true"));
				pushReceive = Boolean.valueOf(prop.getProperty("pushReceive", "true"));
				// The anonymous TypeToken subclass carries the generic type Set<String>, so Gson
				// builds a set of strings rather than an untyped collection.
				blacklist_groupId=gson.fromJson(prop.get("blacklist_groupId").toString(),new TypeToken<Set<String>>(){}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Must run before getPushSetting, which uses gson to parse the stored blacklist.
		gson=new Gson();
		getPushSetting();
		
		//初始化地图
		SDKInitializer.initialize(this);
		/**
		 * 加载实例  加载系统弹框
		 */
		loadingDialogHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 1:
					try{
						if(loadingDialog!=null){
							// show() comes first because an AlertDialog installs its own content
							// the first time it is shown. Setting layout_loading afterwards
							// replaces that content.
							loadingDialog.show();
							loadingDialog.setContentView(R.layout.layout_loading);
						}
					}catch(Exception e){
							
					}
					break;
				case -1:
					try{
						// When no dialog is registered, the resulting exception is caught, so
						// sending -1 then has no effect.
						loadingDialog.dismiss();
					}catch(Exception e){
						
					}
					break;
				}
				
				
				
			}
			
		};
		setLocationHandler(new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					// Reset so the first fix after the restart centres the map again.
					isFirstLoc = true;
					// Stops a running client first so the option set below takes effect on the
					// following start.
					if (mLocClient.isStarted()) {
						Log.i("控制台","重新开始定位");
						mLocClient.stop();
					}
					// 30000 ms asks for a fix every 30 seconds.
					option.setScanSpan(30000);
					mLocClient.setLocOption(option);
					mLocClient.start();
					break;
				case -1:
					mLocClient.stop();
					break;
				}
			}
		});
		
		/***
		 * 定位 加载实例
		 */
		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);
		// The listener is registered before start(), so it receives the first fix.
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Requests bd09ll coordinates, which are passed unchanged to the map in
		// MyLocationListenner.
		option.setCoorType("bd09ll"); // 设置坐标类型
	
		option.setScanSpan(30000);
		//设置反地址地址编码
		option.setIsNeedAddress(true);//反地址地址编码
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		 //退出时销毁定位
        mLocClient.stop();
        // Clears the last device position so getMyLatLng returns null after termination.
        this.setMyLatLng(null);
	}
	
	
	
	
	/**
	 * Gets the user.
	 *
	 * @param key the key
	 * @return the user
	 */
	public CgUser getUser(String key) {
		// Only the key "cg_user" returns the user. Any other key yields null, and a null key
		// throws NullPointerException.
		if (key.equals("cg_user")) {
			return this.user;
		} else {
			return null;
		}
	}
	
	
	

	/**
	 * Clear user info.
	 */
	
	public void clearUserInfo() {
		//退出登陆清除 长链接
		try{
			if(getPushHandler()!=null){
				 // Message -100 goes to the push handler before the reference is cleared. Any
				 // exception here is ignored, so logout continues.
				 getPushHandler().sendEmptyMessage(-100);
					setPushHandler(null);	
			}
		}catch(Exception e){
			
		}
		
	    this.setUser(null);
		setAutoLogin(false);
		// Removes the cached login file from the app cache directory.
		File userInfoFile = new File(this.getCacheDir().getPath() + "/" + "userinfo.properties");
		userInfoFile.delete(); 
		//清除缓存
		File file=new File(this.getCacheDir().getPath());
		   file.delete();
	}
		      
	/**
	 * Sets the user.
	 *
	 * @param user the new user
	 */
	public void setUser(CgUser user) {
		this.user = user;
	}
	
	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session id.
	 *
	 * @param sessionId the new session id
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Checks if is auto login.
	 *
	 * @return true, if is auto login
	 */
	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	/**
	 * Sets the auto login.
	 *
	 * @param isAutoLogin the new auto login
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	/**
	 * Gets the m context.
	 *
	 * @return the m context
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * Sets the m context.
	 *
	 * @param mContext the new m context
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Gets the m map view.
	 *
	 * @return the m map view
	 */
	public MapView getmMapView() {
		return mMapView;
	}

	/**
	 * Sets the m map view.
	 *
	 * @param mMapView the new m map view
	 */
	public void setmMapView(MapView mMapView) {
		this.mMapView = mMapView;
	}

	/**
	 * Gets the m baidu map.
	 *
	 * @return the m baidu map
	 */
	public BaiduMap getmBaiduMap() {
		return mBaiduMap;
	}

	/**
	 * Sets the m baidu map.
	 *
	 * @param mBaiduMap the new m baidu map
	 */
	public void setmBaiduMap(BaiduMap mBaiduMap) {
		this.mBaiduMap = mBaiduMap;
	}

	public LatLng getMyLatLng() {
		return myLatLng;
	}

	public void setMyLatLng(LatLng myLatLng) {
		this.myLatLng = myLatLng;
	}
	public Handler getLocationHandler() {
		return locationHandler;
	}

	public void setLocationHandler(Handler locationHandler) {
		this.locationHandler = locationHandler;
	}

	public AlertDialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * Dismisses the previously registered dialog before replacing it, so the old one does not stay
	 * on screen. Errors from dismissing are ignored.
	 */
	public void setLoadingDialog(AlertDialog loadingDialog) {
		try{	
			if(this.loadingDialog!=null){
			this.loadingDialog.dismiss();
			}
		}catch(Exception e){
		}
		this.loadingDialog = loadingDialog;
	}

	public Handler getLoadingDialogHandler() {
		return loadingDialogHandler;
	}

	public void setLoadingDialogHandler(Handler loadingDialogHandler) {
		this.loadingDialogHandler = loadingDialogHandler;
	}

	public LatLng getmMapCentre() {
		return mMapCentre;
	}

	public void setmMapCentre(LatLng mMapCentre) {
		this.mMapCentre = mMapCentre;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}
	
	public boolean isFirstLoc() {
		return isFirstLoc;
	}

	public void setFirstLoc(boolean isFirstLoc) {
		this.isFirstLoc = isFirstLoc;
	}

	public LocationClient getmLocClient() {
		return mLocClient;
	}

	public void setmLocClient(LocationClient mLocClient) {
		this.mLocClient = mLocClient;
	}

	public MyLocationListenner getMyListener() {
		return myListener;
	}

	public void setMyListener(MyLocationListenner myListener) {
		this.myListener = myListener;
	}

	public LocationClientOption getOption() {
		return option;
	}

	public void setOption(LocationClientOption option) {
		this.option = option;
	}
	
	public Handler getPushBackHandler() {
		return pushBackHandler;
	}

	public void setPushBackHandler(Handler pushBackHandler) {
		this.pushBackHandler = pushBackHandler;
	}
	
	public static int getPushbackhandlertag() {
		return PushBackHandlerTAG;
	}
	public boolean isPushVoice() {
		return pushVoice;
	}

	public void setPushVoice(boolean pushVoice) {
		this.pushVoice = pushVoice;
	}

	public boolean isPushShock() {
		return pushShock;
	}

	public void setPushShock(boolean pushShock) {
		this.pushShock = pushShock;
	}

	public boolean isPushReceive() {
		return pushReceive;
	}

	public void setPushReceive(boolean pushReceive) {
		this.pushReceive = pushReceive;
	}

	public Set<String> getBlacklist_groupId() {
		return blacklist_groupId;
	}

	public void setBlacklist_groupId(Set<String> blacklist_groupId) {
		this.blacklist_groupId = blacklist_groupId;
	}
	
	public Handler getPushHandler() {
		return pushHandler;
	}

	public void setPushHandler(Handler pushHandler) {
		this.pushHandler = pushHandler;
	}
	
	
	

	

	public Socket getPushSocket() {
		return pushSocket;
	}

	public void setPushSocket(Socket pushSocket) {
		this.pushSocket = pushSocket;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the stored location unchanged.
			if (location == null)
				return;
			// map view 销毁后不在处理新接收的位置
			LatLng myLatLng=new LatLng(location.getLatitude(),location.getLongitude());
			// Stored before the map check, so getLocation and getMyLatLng stay current even when
			// no map view is registered.
			setLocation(location);
			setMyLatLng(myLatLng);
			// 构造定位数据
			Log.i("控制台",location.getLatitude()+" "+location.getLongitude());
			// Both the map view and the BaiduMap must be registered for the fix to be drawn.
			// Otherwise handling ends after storing it.
			if (getmMapView()==null || getmBaiduMap()==null)
				return;
			// The accuracy circle uses the radius reported by the fix, while the direction is
			// always 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
		
			// 设置定位数据
			getmBaiduMap().setMyLocationData(locData);
			
			// Only the first fix after start or restart moves the camera. Later fixes update only
			// the location marker.
			if (isFirstLoc) {
				
				isFirstLoc = false;
				MapStatus.Builder builder = new MapStatus.Builder();
				
				// Example: with mMapCentre null and a fix at 39.9, 116.4, the camera animates to
				// 39.9, 116.4 at zoom 18. If mMapCentre is set, it animates to that point at zoom
				// 18 instead.
				if(getmMapCentre()==null){
					  builder.target(myLatLng).zoom(18.0f);
					  }else{
						  builder.target(getmMapCentre()).zoom(18.0f);
					  }
				getmBaiduMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
			
		}
		
		/**
		 * Empty implementation, so POI callbacks do nothing.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
}
