/*
 * Collects a new practice station's name, area and description from the form, and gets its address
 * and coordinates from the map picker screen (BDMap). The picked point comes back through
 * onActivityResult into the read-only address and coordinate views. next() validates the form and
 * then posts everything, with the account credentials and a signature, on a pool thread. The
 * server reply goes through the static handler to the main thread, which either shows the reply
 * text or reports success, returns result code 1 and closes.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;

import java.util.HashMap;

public class AddPracticeStation extends MyActivity {
	private TextView add_practice_station_address;
	private TextView add_practice_station_latitude;
	private TextView add_practice_station_longitude;
	private EditText add_practice_station_name;
	private EditText add_practice_station_area;
	private EditText add_practice_station_describeInfo;
	private String address;
	private LatLng latLng;
	/**
	 * Built once when the class loads, from whatever domain URLUtil returns at that moment.
	 */
	private static final String PATH=URLUtil.getDomainname()+"/practiceStation/addPracticeStation.app";
	/**
	 * Static and replaced on each initHandler call; it is created in onCreate on the main thread,
	 * so handleMessage runs there even though the worker thread sends the messages.
	 */
	private static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);

		if (myApplication.getUser("cg_user")==null) gotoLogin();
		
		setContentView(R.layout.activity_add_practice_station);
		
		initHandler();
		initView();
	}
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// -2 carries the server's reply text under the "value" key, and 4 means the
				// station was added.
				switch (msg.what) {
				case -2:
					try {
						Toast.makeText(AddPracticeStation.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						
					}
					break;
				case 4:
					try {
						Toast.makeText(AddPracticeStation.this, "添加成功！", Toast.LENGTH_LONG).show();
						// Result code 1 goes back to whichever screen started this one, before
						// finish() closes it.
						setResult(1);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BDMap signals a chosen point with result code R.layout.activity_location rather than
		// RESULT_OK, and the request code is not checked. A cancelled map screen returns a code
		// that matches no case, so the fields keep their earlier values.
		switch(resultCode){
		case R.layout.activity_location:
			address=data.getStringExtra("address");
			latLng=data.getParcelableExtra("latLng");
			add_practice_station_address.setText(address);
			// The coordinates are stored as text, and next() later posts that text, not latLng.
			add_practice_station_latitude.setText(latLng.latitude+"");
			add_practice_station_longitude.setText(latLng.longitude+"");
			break;
		}
	}
	
	private void initView(){
		add_practice_station_name=(EditText) findViewById(R.id.add_practice_station_name);
		add_practice_station_address=(TextView) findViewById(R.id.add_practice_station_address);
		add_practice_station_latitude=(TextView) findViewById(R.id.add_practice_station_latitude);
		add_practice_station_longitude=(TextView) findViewById(R.id.add_practice_station_longitude);
		add_practice_station_area=(EditText) findViewById(R.id.add_practice_station_area);
		add_practice_station_describeInfo=(EditText) findViewById(R.id.add_practice_station_describeInfo);
	}
	
	public void gotoMAP(View view){
		// Request code 1; the chosen point arrives in onActivityResult.
		startActivityForResult(new Intent(this,BDMap.class), 1);
	}
	
	/**
	 * The checks run in order and stop at the first failure, with one toast: name, then position
	 * (latitude, longitude and area), then description. Only emptiness is checked, so any
	 * non-empty text passes.
	 */
	public void next(View view){
		if (add_practice_station_name.getText()==null||add_practice_station_name.getText().toString().length()<1) {
			Toast.makeText(AddPracticeStation.this, "实习点名字不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (add_practice_station_latitude.getText()==null||
				add_practice_station_latitude.getText().toString().length()<1||
				add_practice_station_longitude.getText()==null||
				add_practice_station_longitude.getText().toString().length()<1||
				add_practice_station_area.getText()==null||
				add_practice_station_area.getText().toString().length()<1) {
			Toast.makeText(AddPracticeStation.this, "实习点位置不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (add_practice_station_describeInfo.getText()==null
				||add_practice_station_describeInfo.getText().toString().length()<1) {
			Toast.makeText(AddPracticeStation.this, "实习点信息不能为空", Toast.LENGTH_SHORT).show();
		}
		else {
			// The pool runs the request off the main thread; the Thread object only serves as the
			// Runnable it executes.
			ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						HashMap<String, Object> params=new HashMap<String, Object>();
						params.put("account", myApplication.getUser("cg_user").getAccount());
						// the stored password is decrypted with the local key and re-encrypted with the server key
						params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
						params.put("address", address);
						params.put("practiceStationName", add_practice_station_name.getText().toString());
						params.put("latitude", add_practice_station_latitude.getText().toString());
						params.put("longitude", add_practice_station_longitude.getText().toString());
						params.put("area", add_practice_station_area.getText().toString());
						params.put("describeInfo", add_practice_station_describeInfo.getText().toString());
						// The signature is computed from the map as filled so far, so it has to be
						// put in after all the other fields.
						params.put("sign", Signature.getSignatureByDES(params));
						
						String response=new HTTPUtil(AddPracticeStation.this).sendPOSTRequestAutoSession(PATH, params, "utf-8");
						// Only a body of exactly "1" counts as success, and any other body is
						// shown to the user as toast text. An exception, such as a network
						// failure, is only printed, and no toast appears.
						if (response.equals("1")) handler.sendEmptyMessage(4);
						else {
							Message message=new Message();
							message.getData().putString("value", response);
							message.what=-2;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}));
		}
	}
}
