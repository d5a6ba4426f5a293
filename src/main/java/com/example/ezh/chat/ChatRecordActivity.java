/*
 * Shows the chat messages of one day for a one-to-one or group chat and lets the user delete
 * messages or pick another day. date starts as the current time and is formatted as yyyy-MM-dd
 * into each request. getChatRecord sends the request from a pool thread, and message 501 returns
 * control to the UI thread for initList. selectDate opens a picker seeded from date and stores the
 * chosen day in year, month and day. Message 4 then turns those fields back into date, updates the
 * label and reloads. A successful delete sends message 5, which reloads the same day.
 */
package com.example.ezh.chat;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterSwipeChat;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgChatRecord;
import com.example.ezh.entity.CgGroupChatRecord;
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUser;
import com.example.ezh.ui.SwipeListView;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 根据日期查询聊天记录
 *
 */
public class ChatRecordActivity extends MyActivity {

	private static final long serialVersionUID = 1L;
	private SwipeListView listview;
	private TextView chatRecord_date;
	private MySimpleAdapterSwipeChat adapter;
	private static Handler handler;
	/**
	 * Paired by position with the view ids in initList: logoUrl, name, content, id and time fill
	 * the logo, name, content, id and time views of each row.
	 */
	private static final String[] attributes={"logoUrl","name","content","id","time"};
	
	//用户当前日期的聊天记录
	private List<CgChatRecord> chatRecords;
	//群组聊天
	private List<CgGroupChatRecord> groupChatRecords;
	//当前所选的聊天日期
	private SimpleDateFormat yyyyMMdd;
	/**
	 * Only its yyyy-MM-dd part is sent, so the time of day set by new Date() in onCreate has no
	 * effect on the query.
	 */
	private Date date;
	//记录时间
	private int year;
	/**
	 * month is zero-based while selectDate seeds the picker and one-based after a date is chosen.
	 * For the fifth of March the picker passes monthOfYear 2, which is stored as 3, so case 4
	 * builds the text year-3-5 with no zero padding; yyyyMMdd still parses it because each number
	 * is delimited by '-'.
	 */
	private int day;
	private int month;
	//是否为群聊
	private boolean isGroup=false;
	
	private CgUser tuser;
	private CgGroupTemp groupTemp;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    private void initHandler(){
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Toast.makeText(ChatRecordActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					finish();
					break;
				case 4:
					//显示所选日期
					chatRecord_date.setText(year+"-"+month+"-"+day);
					try {
						// If parsing fails, date keeps its old value and the reload below still
						// runs, so the label and the listed day can differ.
						date=yyyyMMdd.parse(year+"-"+month+"-"+day);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					//获取聊天记录
					getChatRecord();
					break;
				case 5:
					//删除成功返回，刷新
					getChatRecord();
					break;
				case 501:
					//绑定数据
					initList();
					break;
				case 999:
					//刷新
					getChatRecord();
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
		date=new Date();
		setSelfThis(this);
		setContentView(R.layout.activity_chat_record);
		
		//判断是否是群聊
		isGroup=this.getIntent().getBooleanExtra("isGroup", false);
		if(isGroup){
			//获取群组对象
			groupTemp=(CgGroupTemp)this.getIntent().getSerializableExtra("groupTemp");
		}else{
			//获取用户对象
			tuser=(CgUser)this.getIntent().getSerializableExtra("tuser");
		}
		
		//注册
		initHandler();
		
		//初始化组件
		initView();
		
		// Must be assigned before getChatRecord, whose worker formats date with it; initView uses
		// its own formatter, so calling initView first does not depend on this field.
		yyyyMMdd=new SimpleDateFormat("yyyy-MM-dd");
		
		//获取聊天记录
		getChatRecord();
	}
	
	private void initList(){
		try {
			// Cleared first so that a null or empty result leaves a null adapter on the list view,
			// which removes the rows of the day shown before.
			adapter=null;
			if(!isGroup){
				if(chatRecords!=null&&chatRecords.size()>0){
					adapter=new SimpleAdapterUtil().bindSwipeChatcache(ChatRecordActivity.this, chatRecords, listview, R.layout.item_chat_record, 
							new int[]{R.id.chat_record_user_logo,R.id.chat_record_user_name,R.id.chat_record_context,R.id.chat_record_id,R.id.chat_record_time}, attributes);
				}
			}else{
				if(groupChatRecords!=null&&groupChatRecords.size()>0){
					adapter=new SimpleAdapterUtil().bindSwipeChatcache(ChatRecordActivity.this, groupChatRecords, listview, R.layout.item_chat_record, 
							new int[]{R.id.chat_record_user_logo,R.id.chat_record_user_name,R.id.chat_record_context,R.id.chat_record_id,R.id.chat_record_time}, attributes);
				}
			}
			listview.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //初始化组件
    private void initView(){
    	listview=(SwipeListView)findViewById(R.id.chatrecord_swipe_list_view);
    	chatRecord_date=(TextView)findViewById(R.id.chat_record_date);
    	// The first label is zero-padded by this formatter, while labels written later by message
    	// 4 are not.
    	chatRecord_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
    
    /**
	 * 获取聊天记录
	 */
	private void getChatRecord(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path=null;
					if(!isGroup){
						path=URLUtil.getDomainName() + "/chat/getChatRecord.app";
					}else{
						path=URLUtil.getDomainName() + "/chat/getGroupChatRecord.app";
					}
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// Read on the worker thread each time, so a reload after a new pick uses the
					// date set by message 4.
					params.put("date", yyyyMMdd.format(date));
					if(!isGroup){
						params.put("tuserId",tuser.getId());
					}else{
						params.put("groupId",groupTemp.getId());
					}
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ChatRecordActivity.this).sendPOSTRequestAutoSession(path,params,"utf-8");
					try {
						if(!isGroup){
							chatRecords=gson.fromJson(response, new TypeToken<List<CgChatRecord>>() {}.getType());
						}else{
							groupChatRecords=gson.fromJson(response, new TypeToken<List<CgGroupChatRecord>>() {}.getType());
						}
						handler.sendEmptyMessage(501);
					} catch (Exception e) {
						Message message = new Message();
						message.what=-1;
						message.getData().putString("value",response);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * 删除消息
	 * @param view
	 */
	public void delete(View view){
		// Final so the dialog listener can read it; its text is sent as chatRecordId.
		final TextView id=(TextView)view.findViewById(R.id.chat_record_id);
		new AlertDialog.Builder(ChatRecordActivity.this).setTitle("确认要删除该聊天记录吗？")
		 .setPositiveButton("确认", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String path=null;
							if(!isGroup){
								path=URLUtil.getDomainName() + "/chat/deleteChatRecord.app";
							}else{
								path=URLUtil.getDomainName() + "/chat/deleteGroupChatRecord.app";
							}
							
							HashMap<String,Object> params=new HashMap<String,Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
							params.put("chatRecordId", id.getText().toString());
							params.put("sign", Signature.getSignatureByDES(params));
							String response = new HTTPUtil(ChatRecordActivity.this).sendPOSTRequestAutoSession(path,params,"utf-8");
							// Only the exact reply "1" counts as success; other text, such as a
							// server message, is shown as a toast.
							if(response.equals("1")){
								//删除成功
								handler.sendEmptyMessage(5);
							}else{
								Message message = new Message();
								message.what=-1;
								message.getData().putString("value",response);
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
            	 }));//执行结束
            }
	     }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	     }).show();
	}
	/**
	 * 选择日期
	 * @param view
	 */
	public void selectDate(View view){
		// Seeds the picker from the day currently shown; Calendar.MONTH is zero-based, as
		// DatePickerDialog expects.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(ChatRecordActivity.this, 
				     new DatePickerDialog.OnDateSetListener() {
				//只处理第一次回调
				boolean firstDateSet=true;
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					if(firstDateSet){
						firstDateSet=false;
						//获取用户选择的日期
						ChatRecordActivity.this.year=year;
						ChatRecordActivity.this.month=monthOfYear+1;
						ChatRecordActivity.this.day=dayOfMonth;
						// Message 4 handles the label, the parse into date and the reload.
						handler.sendEmptyMessage(4);
					}
			}}, 
			year, month, day).show();
	}
}
