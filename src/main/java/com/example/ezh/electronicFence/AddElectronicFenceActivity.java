/*
 * Collects a fence name, an optional area and four times of day, then posts them to the server to
 * create an electronic fence. Each time picker turns the chosen time into an "hour:minute" string
 * and sends it to the handler in a message. The message code, 111 to 114, tells the handler which
 * time field to store and which row label to update. next() runs on the shared thread pool, reads
 * those fields, signs the parameters and sends them. The handler then either closes the activity
 * with result 1 or shows the server's reply as a toast. inithandler must run before any picker or
 * next() sends a message, and onCreate calls it first.
 */
package com.example.ezh.electronicFence;

import com.example.ezh.Utils.URLUtil;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;

import java.util.HashMap;

public class AddElectronicFenceActivity extends MyActivity {
	private static final long serialVersionUID = 1L;

	private TextView add_electronic_fence_name,add_electronic_fence_area;
	
	/**
	 * Each stays null until its picker is confirmed; next() sends them as they are, so a time
	 * never picked goes into the map as a null value.
	 */
	private String startTime,endTime,restStartTime,restEndTime;
	

	private Handler handler;
	
	/**
	 * The message codes are 1 for success, -1 for an error text in the "value" extra, and 111 to
	 * 114 for the four times. For a time code, msg.obj is the TextView to update.
	 */
	private void inithandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						AddElectronicFenceActivity.this.setResult(1);
						AddElectronicFenceActivity.this.finish();
					break;
					case -1:
						Toast.makeText(AddElectronicFenceActivity.this,msg.getData().getString("value"),Toast.LENGTH_SHORT).show();
					break;
					case 111:
						TextView t1=(TextView) msg.obj;
						startTime=msg.getData().getString("value");
						t1.setText(startTime);
					break;
					case 112:
						TextView t2=(TextView) msg.obj;
						endTime=msg.getData().getString("value");
						t2.setText(endTime);
					break;
					case 113:
						TextView t3=(TextView) msg.obj;
						restStartTime=msg.getData().getString("value");
						t3.setText(restStartTime);
					break;
					case 114:
						TextView t4=(TextView) msg.obj;
						restEndTime=msg.getData().getString("value");
						t4.setText(restEndTime);
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(AddElectronicFenceActivity.this);
		setContentView(R.layout.activity_add_electronic_fence);
		inithandler();
		initView();
	}
	
	
	/**
	 * 选择开始时间
	 * @param view
	 */
	public void selectStartTime(View view){

		// The clicked view must be a LinearLayout whose second child is the TextView that shows
		// the time, or these casts throw.
		LinearLayout linearLayout=(LinearLayout) view;
		final TextView tv=(TextView) linearLayout.getChildAt(1);
		// The picker opens at 8:00 in 24-hour mode, the final true argument.
		new TimePickerDialog(AddElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
			

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Minutes are not zero-padded: 8 hours and 5 minutes gives "8:5", and 18:30 gives
				// "18:30".
				String timeString=hourOfDay+":"+minute;
				Message message=new Message();
				message.what=111;
				message.obj=tv;
				message.getData().putString("value",timeString);
				handler.sendMessage(message);
				
			}
		}, 8, 0, true).show();
	}
	
	/**
	 * 弹出结束时间
	 * @param view
	 */
	public void selectEndTime(View view){
		LinearLayout linearLayout=(LinearLayout) view;
		final TextView tv=(TextView) linearLayout.getChildAt(1);
		new TimePickerDialog(AddElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String timeString=hourOfDay+":"+minute;
				Message message=new Message();
				message.what=112;
				message.obj=tv;
				message.getData().putString("value",timeString);
				handler.sendMessage(message);
			}
		}, 18, 0, true).show();
	}
	
	/**
	 * 弹出休息时间开始
	 * @param view
	 */
	public void selectRestStartTime(View view){
		LinearLayout linearLayout=(LinearLayout) view;
		final TextView tv=(TextView) linearLayout.getChildAt(1);
		new TimePickerDialog(AddElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				
				String timeString=hourOfDay+":"+minute;
				Message message=new Message();
				message.what=113;
				message.obj=tv;
				message.getData().putString("value",timeString);
				handler.sendMessage(message);
			}
		}, 12, 0, true).show();
	}

	
	/**
	 * 弹出休息时间结束
	 * @param view
	 */
	public void selectRestEndTime(View view){
		
		LinearLayout linearLayout=(LinearLayout) view;
		final TextView tv=(TextView) linearLayout.getChildAt(1);
		
		new TimePickerDialog(AddElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String timeString=hourOfDay+":"+minute;
				Message message=new Message();
				message.what=114;
				message.obj=tv;
				message.getData().putString("value",timeString);
				handler.sendMessage(message);
			}
		}, 14, 0, true).show();
		
	}
	
	
	private void initView(){
		add_electronic_fence_name=(TextView) findViewById(R.id.add_electronic_fence_name);
		add_electronic_fence_area=(TextView) findViewById(R.id.add_electronic_fence_area);
	}

	
	/**
	 * Called from the layout. The request runs off the UI thread, and results come back through
	 * handler codes 1 or -1.
	 */
	public void next(View view){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String path=URLUtil.getDomainName() + "/electronicFence/addElectronicFence.app";
					HashMap<String, Object> params=new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and encrypted again with
					// another before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("electronicFenceName",add_electronic_fence_name.getText().toString());
					// The area key is left out entirely when the field is empty, rather than sent
					// as an empty string.
					if(null!=add_electronic_fence_area.getText() && add_electronic_fence_area.getText().toString().length()>0){
						params.put("area",add_electronic_fence_area.getText().toString());
					}
					params.put("startTime", startTime);
					params.put("endTime", endTime);
					params.put("restStartTime", restStartTime);
					params.put("restEndTime", restEndTime);
					// The signature is computed over every entry already in the map, so it must be
					// the last entry added; a parameter put after this line would not be covered.
					params.put("sign",Signature.getSignatureByDES(params));
					HTTPUtil httpUtil=new HTTPUtil(AddElectronicFenceActivity.this);
					String str = httpUtil.sendPOSTRequestAutoSession(path, params, "utf-8");
					// Only the exact body "1" counts as success. Any other body is shown to the
					// user as the error text.
					if(str.equals("1")){
						handler.sendEmptyMessage(1);
					}else{
						Message message=new Message();
						message.what=-1;
						message.getData().putString("value", str);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}));
	}
}
