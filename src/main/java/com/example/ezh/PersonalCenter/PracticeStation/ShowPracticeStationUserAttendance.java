/*
 * Shows which users have checked in at one practice station. onCreate reads the station from the
 * intent, then getData posts the station id, the account and a re-encrypted, signed password to
 * the server on a pool thread. The JSON reply is parsed into a list of attendance views, and a
 * message with what 1 wakes the handler on the main thread. The handler builds an adapter that
 * picks each row's layout from its result value and stamps the refresh time. A message with what
 * 2, or a child screen returning result code 1, fetches again; tapping a row opens that user's
 * profile.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgPracticeStation;
import com.example.ezh.entity.view.UserLocationAttendanceView;
import com.example.ezh.user.ShowUserActivity;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowPracticeStationUserAttendance extends MyActivity {
	/**
	 * Created in onCreate with no Looper argument, so it delivers on the main thread; this lets
	 * case 1 touch the list and text views after the background request.
	 */
	private Handler handler;
	private MySimpleAdapterVariableTemplate adapter;
	private Map<Object,Integer> itemLayouts;
	private CgPracticeStation practiceStation;
	private List<UserLocationAttendanceView> userLocationAttendanceViews;
	private ListView listview;
	private TextView practice_station_user_attendance_time;
	private void initHandler(){
		handler = new Handler(){
    		 @Override
    		 public void handleMessage(Message msg) {
    			 super.handleMessage(msg);
    			 // Only 1 (data parsed) and 2 (fetch again) have cases here; the -1 and -2 that
    			 // getData sends match none and do nothing.
    			 switch (msg.what){
    			 	case 1:
    			 		try {
    			 			// item layout chosen by the "result" value
    			 			itemLayouts = new HashMap<Object,Integer>();
    			 			itemLayouts.put(1, R.layout.item_practice_station_user_attendance_0);
							itemLayouts.put(-1,R.layout.item_practice_station_user_attendance_1);
							itemLayouts.put(-2, R.layout.item_practice_station_user_attendance_2);
							itemLayouts.put(0, R.layout.item_practice_station_user_attendance_3);
							// Each key in the string array is bound to the view id at the same
							// index, so the two arrays must keep the same length and order; the
							// user id goes into the view that gotoShowInfo reads back.
							adapter = new SimpleAdapterUtil().getbindAdapter(ShowPracticeStationUserAttendance.this, userLocationAttendanceViews, listview, R.layout.item_practice_station_user_attendance_0,
									new int[]{R.id.practice_station_user_attendance_user_id,R.id.practice_station_user_attendance_name,R.id.practice_station_user_attendance_address,R.id.practice_station_user_attendance_user_headImageUrlLOGO,R.id.practice_station_user_attendance_result},
									new String[]{"user.id","user.name","address","user.headImageUrlLOGO","result"
									},"result",itemLayouts);
							listview.setAdapter(adapter);
							// Shows when the list was last loaded, as local date and 24-hour time.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							practice_station_user_attendance_time.setText(sdf.format(new Date()));
						} catch (Exception e) {
							e.printStackTrace();
						}
    			 		break;
    			 	case 2:
    			 		getData();
    			 		break;
    			 }
    		 }
    	};
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        	case 1:
            	getData();
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_practice_station_user_attendance);
		// Must be read before getData runs, since the request takes the station's id.
		practiceStation = (CgPracticeStation) getIntent().getSerializableExtra("practiceStation");
		practice_station_user_attendance_time = (TextView) findViewById(R.id.practice_station_user_attendance_time);
		// The handler and the list view have to exist before getData, because the request thread
		// posts to the handler and case 1 sets the adapter on the list view.
		initHandler();
		initView();
		getData();
	}
	private void getData(){
		// The request runs on the shared pool so the main thread is not blocked; the executor only
		// calls run, so the Thread object acts as a plain Runnable.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/practiceStation/attendance.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("practiceStationId", practiceStation.getId());
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and encrypted again with
					// serverKey before it is sent.
					String plainPassword = DesUtil
						.decryptRandom(myApplication
								.getUser("cg_user")
								.getPassword(),
								"00001111");
					String serverKey = "321cvcxa";
					String password = DesUtil.encryptRandom(
							plainPassword, serverKey);
					params.put("password", password);
					// The signature is computed from the map as it stands, so it must be added
					// after every other parameter; anything put later would not be seen by it.
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil util = new HTTPUtil(ShowPracticeStationUserAttendance.this);
					String resultJSON = util.sendPOSTRequestAutoSession(path, params, "utf-8");
					try {
						// Gson fills the shared list field that case 1 and gotoShowInfo read;
						// message 1 is sent only when parsing succeeds.
						userLocationAttendanceViews =  gson.fromJson(resultJSON, new TypeToken<List<UserLocationAttendanceView>>(){}.getType());
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after either outcome, so each request also ends with a -1 message.
					handler.sendEmptyMessage(-1);
				}
			}
		}));
	}
	private void initView(){
		listview = (ListView) findViewById(R.id.listview);
	}
	/**
	 * Takes the clicked row view, reads its hidden user id text and opens the first entry whose
	 * user id equals it, passing that user in the intent.
	 */
	public void gotoShowInfo(View view){
		TextView userId = (TextView) view.findViewById(R.id.practice_station_user_attendance_user_id);
		for(UserLocationAttendanceView entity: userLocationAttendanceViews){
			if(userId.getText().toString().equals(entity.getUser().getId())){
				startActivity(new Intent(this,ShowUserActivity.class).putExtra("user", entity.getUser()));
				break;
			}
		}
	}
}
