/*
 * Shows one electronic fence passed in through the launching Intent and lets the user edit it and
 * then save or delete it on the server. The editable parts are its name, area, four working and
 * rest times and on/off status. onCreate reads the fence, then initView fills the views and seeds
 * the four time fields from it. The four time pickers and both network calls report back through
 * the single Handler, which updates those fields or closes the screen. Saving and deleting run on
 * a shared thread pool and pass their results to the Handler by message code.
 */
package com.example.ezh.electronicFence;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgElectronicFence;
import com.example.ezh.ui.CheckSwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowElectronicFenceActivity extends MyActivity {
	private static final long serialVersionUID = 1L;
	/**
	 * Created in onCreate on the main thread, so every message it handles runs on the UI thread.
	 * Codes -1 and 1 come from the network calls, and codes 111 to 114 come from the four time
	 * pickers.
	 */
	private Handler handler;

	private TextView show_electronic_fence_name;
	private TextView show_electronic_fence_area;
	private CheckSwitchButton show_electronic_fence_status;
	private ArrayList<View> views;
    private CgElectronicFence electronicFence;

    /**
     * The times sent on save. They are seeded from the fence in initView and replaced whenever a
     * picker returns, so untouched times are sent back as loaded.
     */
    private String startTime,endTime,restStartTime,restEndTime;

	/**
	 * Code -1 shows the "value" string as a toast, and code 1 sets result 1 and finishes. Codes
	 * 111 to 114 each store the picked time into one of the four fields and show it in the
	 * TextView the picker placed in msg.obj. Swapping two codes would save a time under the wrong
	 * field.
	 */
	private void inithandler(){
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) 
				{	
					case -1:
						Toast.makeText( ShowElectronicFenceActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						setResult(1);
						finish();
						break;
					case 111:
						TextView tv = (TextView)msg.obj;
						String time = msg.getData().getString("value");
						startTime = time;
						tv.setText(startTime);
						break;
					case 112:
						TextView tv2 = (TextView)msg.obj;
						String time2 = msg.getData().getString("value");
						endTime = time2;
						tv2.setText(endTime);
						break;
					case 113:
						TextView tv3 = (TextView)msg.obj;
						String time3 = msg.getData().getString("value");
						restStartTime = time3;
						tv3.setText(restStartTime);
						break;
					case 114:
						TextView tv4 = (TextView)msg.obj;
						String time4 = msg.getData().getString("value");
						restEndTime = time4;
						tv4.setText(restEndTime);
						break;
						
					default:
						break;
				}
			}
		};	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
        // Must be read before initView, which dereferences the fence; a launch without this extra
        // fails there.
        this.electronicFence = (CgElectronicFence) this.getIntent().getSerializableExtra("electronicFence");
		// The layout is set before initView because findViewById finds nothing until then.
		setContentView(R.layout.activity_show_electronic_fence);
		inithandler();
		initView();
	}
	
    /**
     * Bound as a click handler to a LinearLayout row whose child at index 1 is the TextView
     * showing the time; a row with another structure fails the cast. The picker opens at 8:00 in
     * 24-hour mode.
     */
    public void selectStartTime(View view){
    	LinearLayout layout = (LinearLayout)view;
    	final TextView tv = (TextView)layout.getChildAt(1);
    	TimePickerDialog dialog = new TimePickerDialog(ShowElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				// Hour and minute are joined with a colon, so 18 and 30 give "18:30".
				String time = hourOfDay+":"+minute;
				Message message = new Message();
				message.what=111;
				message.obj = tv;
				message.getData().putString("value", time);
				handler.sendMessage(message);
			}
		},8,0,true);
    	dialog.show();
    }
	
    /**
     * Works like selectStartTime, but sends code 112 and opens at 18:00.
     */
    public void selectEndTime(View view){
    	LinearLayout layout = (LinearLayout)view;
    	final TextView tv = (TextView)layout.getChildAt(1);
    	TimePickerDialog dialog = new TimePickerDialog(ShowElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				String time = hourOfDay+":"+minute;
				Message message = new Message();
				message.what=112;
				message.obj = tv;
				message.getData().putString("value", time);
				handler.sendMessage(message);
			}
		},18,0,true);
    	dialog.show();
    }
    
    /**
     * Works like selectStartTime, but sends code 113 and opens at 12:00.
     */
    public void selectRestStartTime(View view){
    	LinearLayout layout = (LinearLayout)view;
    	final TextView tv = (TextView)layout.getChildAt(1);
    	TimePickerDialog dialog = new TimePickerDialog(ShowElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				String time = hourOfDay+":"+minute;
				Message message = new Message();
				message.what=113;
				message.obj = tv;
				message.getData().putString("value", time);
				handler.sendMessage(message);
			}
		},12,0,true);
    	dialog.show();
    }

    /**
     * Works like selectStartTime, but sends code 114 and opens at 14:00.
     */
    public void selectRestEndTime(View view){
    	LinearLayout layout = (LinearLayout)view;
    	final TextView tv = (TextView)layout.getChildAt(1);
    	TimePickerDialog dialog = new TimePickerDialog(ShowElectronicFenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				String time = hourOfDay+":"+minute;
				Message message = new Message();
				message.what=114;
				message.obj = tv;
				message.getData().putString("value", time);
				handler.sendMessage(message);
			}
		},14,0,true);
    	dialog.show();
    }

	private void initView(){
		show_electronic_fence_name = (TextView)findViewById(R.id.show_electronic_fence_name);
		show_electronic_fence_area = (TextView)findViewById(R.id.show_electronic_fence_area);
		// These views are handed to SimpleAdapterUtil with the "data." prefix to be filled from
		// the fence. The status switch is not among them and is set by hand just below.
		this.views = new ArrayList<View>();
		this.views.add(findViewById(R.id.show_electronic_fence_name));
		this.views.add(findViewById(R.id.show_electronic_fence_starttime));
		this.views.add(findViewById(R.id.show_electronic_fence_endtime));
		this.views.add(findViewById(R.id.show_electronic_fence_reststarttime));
		this.views.add(findViewById(R.id.show_electronic_fence_restendtime));
		this.views.add(findViewById(R.id.show_electronic_fence_area));
		show_electronic_fence_status = (CheckSwitchButton)findViewById(R.id.show_electronic_fence_status);
		// Status -1 shows the switch off; any other value shows it on.
		if(this.electronicFence.getStatus()==-1){
			show_electronic_fence_status.setChecked(false);
		}else{
			show_electronic_fence_status.setChecked(true);
		}
		try {
			// A binding failure is only printed, so the screen still opens with whatever was
			// filled.
			new SimpleAdapterUtil().bindViewByTag(this, this.electronicFence, views,"data.");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		// Seeded after binding, so next sends the loaded times when no picker is used.
		startTime = electronicFence.getStartTime();
		endTime = electronicFence.getEndTime();
		restStartTime = electronicFence.getRestStartTime();
		restEndTime = electronicFence.getRestEndTime();
	}
	
	/**
	 * Builds the update request on a pool thread. It sends the credentials, the fence id, the
	 * edited name, the area, the four times and status "1" for on or "-1" for off, followed by a
	 * signature.
	 */
	public void next(View view) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
			public void run(){
				try {
					String path = URLUtil.getDomainName() + "/electronicFence/updateElectronicFence.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// the stored password is decrypted with the local key and re-encrypted for the server
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
					params.put("id", electronicFence.getId());
					params.put("electronicFenceName", show_electronic_fence_name.getText().toString());
					// An empty area is left out of the request entirely rather than sent as an
					// empty string.
					if(show_electronic_fence_area.getText()!=null&&show_electronic_fence_area.getText().toString().length()>0){
						params.put("area", show_electronic_fence_area.getText().toString());
					}
                    params.put("startTime", startTime);
                    params.put("endTime", endTime);
                    params.put("restStartTime", restStartTime);
                    params.put("restEndTime", restEndTime);
					params.put("status", show_electronic_fence_status.isChecked()?"1":"-1");
					// The signature is computed from the map as filled so far, so any parameter
					// added after this line is not covered by it.
					params.put("sign", Signature.getSignatureByDES(params));
					String result = new HTTPUtil(ShowElectronicFenceActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
					// The server answers "1" on success, and any other text is shown as a toast.
					// An exception, including one from a null result, is only printed and the
					// screen stays open.
					if(result.equals("1")){
						handler.sendEmptyMessage(1);
					}else{
						Message m = new Message();
						m.what = -1;
						m.getData().putString("value", result);
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Asks for confirmation in a dialog whose title names the fence. Only the positive button
	 * sends the delete request; the negative one just dismisses the dialog.
	 */
	public void delete(View view){
		new AlertDialog.Builder(ShowElectronicFenceActivity.this).setTitle("确认要把\""+electronicFence.getElectronicFenceName()+"\"删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
					public void run(){
						try {
							String path = URLUtil.getDomainName() + "/electronicFence/deleteElectronicFence.app";
							// Delete needs only the credentials, the fence id and the signature
							// over them. The reply is handled exactly as in next.
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
							params.put("id", electronicFence.getId());
							params.put("sign", Signature.getSignatureByDES(params));
							String result = new HTTPUtil(ShowElectronicFenceActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
							if(result.equals("1")){
								handler.sendEmptyMessage(1);
							}else{
								Message m = new Message();
								m.what = -1;
								m.getData().putString("value", result);
								handler.sendMessage(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
}
