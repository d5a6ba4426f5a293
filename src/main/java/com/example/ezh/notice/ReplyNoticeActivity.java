/*
 * Lets the user reply to a notice in one of two forms, chosen by whether the notice has an object
 * model id. One form is a free-text box with a length counter. The other is a template list with
 * one editable row per model key, prefilled from the signed-in CgUser wherever a key names one of
 * its fields. onCreate first collects CgUser's declared field names, except password, into
 * attributeName, and this list decides which keys get prefilled. next sends either the text or the
 * comma-joined row values to /notice/replyNotice.app on a pool thread. A reply of "1" makes the
 * handler set result 1 and finish; any other reply is shown as a toast.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgObjectModel;
import com.example.ezh.entity.CgUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ReplyNoticeActivity extends MyActivity {

	private TextView  reply_notice_context_length,show_notice_title;
	private EditText reply_notice_context;
	private Handler handler;
	private MySimpleAdapter adapter;
	/**
	 * Names of CgUser's declared fields except password. A template key or view tag is read
	 * through a getter only when it appears in this list.
	 */
	private List<String> attributeName = new ArrayList<>();
	private CgNotice notice;
	private ListView listview;
	/**
	 * One map per template row, with keys key, value and v, where v is the prefilled answer. next
	 * uses v for rows that have no view on screen.
	 */
	private List<HashMap<String, Object>> data;
	
	/**
	 * 初始化Handler，用做子线程与UI进行交互
	 */
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						// Result code 1 tells the caller the reply was stored.
						setResult(1);
						finish();
						break;
					case -1:
						Toast.makeText(ReplyNoticeActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
						break;
					}
				}catch(Exception e){e.printStackTrace();}
			}
		};
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		notice = (CgNotice) getIntent().getSerializableExtra("notice");
		initHandler();
		attributeName =new ArrayList<>();
		Field[] fs = CgUser.class.getDeclaredFields();
		for(Field temp :fs){
			if(!temp.getName().equals("password")){
				attributeName.add(temp.getName());
			}
		}
		// A null or empty object model id selects the free-text layout. Otherwise the template
		// layout is used, and its list requires notice.getObjectModel() to be set.
		if(notice.getObjectModelId() == null || notice.getObjectModelId().length()<1){//普通通知
			setContentView(R.layout.activity_reply_notice);
			initView();
		}else{//模板通知
			setContentView(R.layout.activity_reply_notice_model);
			show_notice_title = (TextView)findViewById(R.id.show_notice_title);
			show_notice_title.setText(notice.getTitle());
			listview = (ListView) findViewById(R.id.notice_reply_list_view);
			initList();
		}
	}
	
	/**
	 * 初始化填充数据的ListView
	 */
	 @SuppressWarnings("unused")
	private void initList(){
		data = new ArrayList<HashMap<String,Object>>();
		CgObjectModel objmodel = notice.getObjectModel();
		// Every ",," is removed before splitting on single commas; for example, "name,phone" gives
		// keys name and phone. keyName must yield at least as many entries as keyInfo, because
		// values is indexed by the same i.
		String[] keys = objmodel.getKeyInfo().replaceAll(",,", "").split(",");
		String[] values = objmodel.getKeyName().replaceAll(",,", "").split(",");
		for(int i = 0 ; i<keys.length ; i++){
			 LinkedHashMap<String,Object> item = new LinkedHashMap<String,Object>();
			 item.put("key", keys[i]);
			 item.put("value", values[i]);
			if(attributeName.contains(keys[i])){
				String attrName = keys[i];
				char[] chars = attrName.toCharArray();
				// Builds a getter name by upper-casing an ASCII lowercase first letter
				// (subtracting 32), so phone becomes getPhone.
				if (chars[0] >= 'a' && chars[0] <= 'z') {
					chars[0] -= 32;
				}
				attrName = "get" + new String(chars, 0, chars.length);
				try {
					Method method = CgUser.class.getMethod(attrName);
					// A getter that is missing, throws or returns null ends in the catch, so that
					// row is prefilled with an empty string.
					String value = method.invoke(myApplication.getUser("cg_user"), null).toString();
					if(value != null && value.length()>0){
						item.put("v", value);
					}else{
						item.put("v", "");
					}
				} catch (Exception e) {item.put("v", "");}
			}else{
				item.put("v", "");
			}
			data.add(item);
		}
		// key fills notice_reply_model, the label from keyName fills notice_reply_model_key, and
		// the prefilled answer v fills notice_reply_model_value.
		adapter = new MySimpleAdapter(
				ReplyNoticeActivity.this,
				data,
				R.layout.item_layout_notice_reply_model,
				new String[]{"key","value","v"},
				new int[]{R.id.notice_reply_model,R.id.notice_reply_model_key,R.id.notice_reply_model_value},false,true);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 读取控件标签对应的用户属性值，并发送给Handler
	 * @param v
	 */
	@SuppressWarnings("unused")
	private void bindChildData(View v){
		// Walks the view tree depth first and reads only leaf TextViews whose tag names a CgUser
		// field.
		if(v instanceof ViewGroup){
	        ViewGroup vg = (ViewGroup) v;
	        for(int i = 0; i<vg.getChildCount(); i++){
	            bindChildData(vg.getChildAt(i));
	        }
	    }else if(v instanceof TextView && v.getTag()!=null && attributeName.contains(v.getTag().toString())){
	    	Log.i("控制台", v.getTag().toString() );
	    	String attrName = v.getTag().toString();
			char[] chars = attrName.toCharArray();
			if (chars[0] >= 'a' && chars[0] <= 'z') {
				chars[0] -= 32;
			}
			attrName = "get" + new String(chars, 0, chars.length);
			try {
				Method method = CgUser.class.getMethod(attrName);
				// Looks up the getter the same way as initList. The value is sent to the handler
				// in a what=99 message with the view as obj, and any reflection error is ignored.
				String value = method.invoke(myApplication.getUser("cg_user"), null).toString();
				Message message = new Message();
				message.what = 99;
				message.obj = v;
				message.getData().putString("value",value);
				handler.sendMessage(message);
			} catch (Exception e) {}
	    }
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		reply_notice_context_length = (TextView) findViewById(R.id.reply_notice_context_length);
		reply_notice_context =  (EditText) findViewById(R.id.reply_notice_context);
		reply_notice_context.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String content = reply_notice_context.getText().toString();
				// Shows the current length over 250; for example, 12 characters shows 12/250.
				reply_notice_context_length.setText(content.length()+"/250");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// Passes result 1 on to this activity's caller and closes it.
			setResult(1);
			finish();
			break;

		}
	}
	
	/**
	 * “提交”按钮触发的方法
	 * @param view
	 */
	public void next(@SuppressWarnings("unused") View view) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("noticeId", notice.getId());
					if(notice.getObjectModelId() == null || notice.getObjectModelId().length()<1){
						params.put("message", reply_notice_context.getText().toString());
					}else{
						StringBuffer sb = new StringBuffer();
						for(int i = 0 ;i < data.size() ; i++){
							// ListView keeps views only for visible rows, so row i maps to child i
							// minus the first visible position. For example, first visible 3 and i
							// = 5 gives child 2, while a null child falls back to the stored v.
							View row = listview.getChildAt(i - listview.getFirstVisiblePosition());// 屏幕外的行没有视图，取填好的值
							sb.append(row == null ? data.get(i).get("v") : ((EditText) row.findViewById(R.id.notice_reply_model_value)).getText().toString());
							sb.append(",");
						}
						// Drops the trailing comma, so Tom and 123 give "Tom,123"; this needs at
						// least one row.
						sb.deleteCharAt(sb.length()-1);
						params.put("message", sb.toString());
					}
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ReplyNoticeActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/notice/replyNotice.app", params, "utf-8");
					// Only the exact body "1" counts as success; any other body is shown to the
					// user as the message text.
					if(response.equals("1")){
						handler.sendEmptyMessage(0);
					}else{
						Message message = new Message();
						message.what = -1;
						message.getData().putString("value", response);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
