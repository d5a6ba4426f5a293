/*
 * Lets a teacher choose a group to publish a task to. The task arrives as a serialized intent
 * extra. On create, a pool thread fetches the user's group mappings, and the main-thread handler
 * binds them into the list when message 4 arrives. Tapping a row calls selectself, which posts the
 * task with that row's group id. On a success reply the handler opens the teacher's task list; on
 * any other reply it shows the server text. The handler must exist before initData starts, because
 * the worker posts to it.
 */
package com.example.ezh.task;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class SelectGroupActivity extends MyActivity {
	private static final long serialVersionUID = 1L;
	private ListView listview;
	private CgTask task;
	private List<CgUserGroupMapping> datas;
	private MySimpleAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_select_group_task);
		// Null if the launching intent had no "task" extra; selectself would then throw inside its
		// try block and only print the stack trace.
		task = (CgTask)this.getIntent().getSerializableExtra("task");
		this.initHandler();
		this.initView();
		this.initData();
	}
	/**
	 * Static, so it is shared across instances; each onCreate replaces it with one bound to the
	 * newest activity.
	 */
	private static Handler handler;
	private void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 1 is sent by selectself only when the server answers exactly "1".
				case 1:
					Toast.makeText(SelectGroupActivity.this, "发布成功！", Toast.LENGTH_SHORT).show(); 
					startActivity(new Intent(SelectGroupActivity.this,MyTaskActivityTeacher.class));
					finish();
					break;
				case -1:
					Toast.makeText(SelectGroupActivity.this,  msg.getData().getString("value"), Toast.LENGTH_SHORT).show(); 
					break;
				// initData sends code 4 only after datas holds at least one entry, so datas is
				// ready to bind here. Keys such as "group.id" are paths into each
				// CgUserGroupMapping and pair by position with the view ids, so the first key
				// fills select_group_id, which selectself later reads back.
				case 4:
					try {
						SimpleAdapterUtil util = new SimpleAdapterUtil();
						adapter = util.bind(SelectGroupActivity.this, datas, listview, R.layout.item_select_group_task, new int[]{
								R.id.select_group_id,
								R.id.select_group_name,
								R.id.select_group_name_usercount
							}, new String[]{
								"group.id",
								"group.name",
								"group.userCount"
							}
						);
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	private void initView() {
		listview=(ListView)this.findViewById(R.id.listview);
	}
	
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String path=URLUtil.getDomainName() + "/group/getGroup.app";
					HashMap<String, Object>params=new  HashMap<String, Object>();
					params.put("account", SelectGroupActivity.this.myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one fixed key and re-encrypted with
					// another before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(SelectGroupActivity.this.myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// The signature is computed over the map after the other entries are added, so
					// it must be put last.
					params.put("sign", Signature.getSignatureByDES(params));
					String	responseJson=new HTTPUtil(SelectGroupActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
					try {
						// An empty list sends no message, so the list view never gets an adapter.
						// A null parse result makes size() throw, and the inner catch swallows
						// that.
						datas= gson.fromJson(responseJson,new TypeToken<List<CgUserGroupMapping>>(){}.getType());
						if(datas.size()>0){
							handler.sendEmptyMessage(4);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		));
	}
	
	/**
	 * The view passed in must contain the select_group_id TextView, as a row of
	 * item_select_group_task does, because the group id is taken from its text.
	 */
	public void selectself(View view){
		final TextView id =(TextView)view.findViewById(R.id.select_group_id);
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String path=URLUtil.getDomainName() + "/task/addTask.app";
					HashMap<String, Object>params=new  HashMap<String, Object>();
					params.put("account", SelectGroupActivity.this.myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(SelectGroupActivity.this.myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("name", task.getName());
					params.put("content", task.getContent());
					params.put("endTimeSTR", task.getEndTime());
					params.put("groupId", id.getText().toString());
					params.put("sign", Signature.getSignatureByDES(params));
					String	responseStr=new HTTPUtil(SelectGroupActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
					// Any other reply, error text included, goes to the handler as code -1 and is
					// shown as a toast; exceptions from the request are only printed.
					if(responseStr.equals("1")){
						handler.sendEmptyMessage(1);
					}else{
						Message message = new Message();
						message.what=-1;
						message.getData().putString("value", responseStr);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		));
	}
}
