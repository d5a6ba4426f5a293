/*
 * Shows the students a teacher can grade and lets the teacher filter them by class name or search
 * text. onCreate sets up the handler, then the views, then starts two background requests: one
 * fills the class spinner and one loads the student list. Worker threads only store results in
 * fields and post message codes, and the handler then binds adapters on the main thread. Choosing
 * a class or submitting a search runs the student query again, and tapping a row opens the student
 * screen for that row's user id.
 */
package com.example.ezh.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AchievementTeacherActivity extends MyActivity{

	// UI
	private Spinner spinner_grounname;
	private ListView listview;
	private EditText achievement_teacher_search_content;
	private LinearLayout achievement_teacher_search_layout;
	private LinearLayout achievement_teacher_filter_layout;
	
	// Data
	private List<CgUserGroupMapping> userGroupMappings;
	/**
	 * Spinner entries; index 0 always holds the "所有年级" placeholder, so position 0 means "no class
	 * filter" in initData.
	 */
	private List<String> groupName = new ArrayList<>();
	private MySimpleAdapter adapter;
	/**
	 * Last submitted search text; null or empty means no userfilter parameter is sent.
	 */
	private String userfilter;
	
	// Handler
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_achievement_teacher);
		
		// The handler must exist before any worker thread posts to it, and the views must be found
		// before initData reads the spinner.
		initHandler();
		initView();
		initData();
		initGroupNameData();
	}
	
	// 初始化Handler
	private void initHandler() {
		// Created in onCreate with no Looper argument, so it binds to the main thread's looper and
		// every case below may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent from initData's finally block, so the scroll position is restored after
				// every student load, whether or not it failed.
				case -22:
					listview.setSelection(startItem);
					break;
				case 4:
					try {
						// Each mapping is bound by dotted property paths; the five view ids pair
						// in order with the five paths, so user.name fills
						// attendance_teacher_user_name.
						adapter = new SimpleAdapterUtil().bind(AchievementTeacherActivity.this, userGroupMappings, listview, 
							R.layout.item_achievement_user, 
							new int[]{R.id.attendance_teacher_user_logo, R.id.attendance_teacher_user_id, R.id.attendance_teacher_user_name, R.id.attendance_teacher_user_number, R.id.attendance_teacher_user_classname}, 
							new String[]{"user.headImageUrl", "user.id", "user.name", "user.schoolNumber", "group.name"});
						listview.setAdapter(adapter);
						page.setPage(userGroupMappings.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 101:	// 用户所教班级
					// A new spinner adapter is built each time 101 arrives, from the current
					// contents of groupName.
					ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(AchievementTeacherActivity.this, android.R.layout.simple_spinner_item, groupName); 
				    //设置样式   
				    arr_adapter.setDropDownViewResource(R.layout.item_my_spinner);     
				    //加载适配器   
				    spinner_grounname.setAdapter(arr_adapter);     
				    break;
				default:
					break;
				}
			}
		};
	}
	
	// 初始化班级数据
	private void initGroupNameData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Clearing first keeps a repeated call from duplicating names, and the
					// placeholder is re-added so it stays at index 0.
					groupName.clear();
					groupName.add("所有年级");
					HashMap<String, Object> params = new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and re-encrypted with another
					// before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// The signature covers only the entries already in params, so it must stay the
					// last put before the request.
					params.put("sign", Signature.getSignatureByDES(params));
					String data = new HTTPUtil(AchievementTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/achievement/getMyGroupName.app", params, "utf-8");
					// The server's JSON string array goes after the placeholder; if parsing or the
					// request throws, 101 is never sent and the spinner keeps its old adapter.
					groupName.addAll((Collection<String>) gson.fromJson(data, new TypeToken<List<String>>(){}.getType()));
					handler.sendEmptyMessage(101);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	// 初始化数据
	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// Only a real class (position above the placeholder) adds a filter, and its
					// name is read from the selected view's text.
					if (spinner_grounname.getSelectedItemPosition() > 0) {
						params.put("groupName", ((TextView)spinner_grounname.getSelectedView()).getText().toString());
					}
					if (userfilter != null && userfilter.length() > 0) {
						params.put("userfilter", userfilter);
					}
					params.put("sign", Signature.getSignatureByDES(params));
					String data = new HTTPUtil(AchievementTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/achievement/getStudent.app", params, "utf-8");
					// The list is replaced as a whole; the row click handler indexes this same
					// list, so it must stay in step with the adapter.
					userGroupMappings = gson.fromJson(data, new TypeToken<List<CgUserGroupMapping>>(){}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					handler.sendEmptyMessage(-22);
				}
			}
		}));
	}
	
	// 初始化UI
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight onto userGroupMappings because the adapter was
				// bound from that list.
				startActivity(new Intent(AchievementTeacherActivity.this, AchievementStudentActivity.class).putExtra("userId", userGroupMappings.get(position).getUserId()));
			}
		});
		spinner_grounname = (Spinner) findViewById(R.id.spinner_grounname);
		spinner_grounname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every spinner selection reloads the student list with the new class filter.
				initData();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		achievement_teacher_search_content = (EditText) findViewById(R.id.achievement_teacher_search_content);
		achievement_teacher_search_layout = (LinearLayout) findViewById(R.id.achievement_teacher_search_layout);
		achievement_teacher_filter_layout = (LinearLayout) findViewById(R.id.achievement_teacher_filter_layout);
	}
	
	/**
	 * Switches the header to the search bar; hideSearch does the reverse, and both ignore any
	 * exception.
	 */
	public void showSearch(View view) {
		try {
			achievement_teacher_search_layout.setVisibility(View.VISIBLE);
			achievement_teacher_filter_layout.setVisibility(View.GONE);
		} catch (Exception e) {}
	}
	
	public void hideSearch(View view) {
		try {
			achievement_teacher_search_layout.setVisibility(View.GONE);
			achievement_teacher_filter_layout.setVisibility(View.VISIBLE);
		} catch (Exception e) {}
	}
	
	public void searchContent(View view) {
		try {
			// The text is copied on the main thread into userfilter before the background load
			// reads it.
			userfilter = achievement_teacher_search_content.getText().toString();
			initData();
		} catch (Exception e) {}
	}
	
	public void cancelSearchContent(View view) {
		try {
			// Only the text box is cleared; userfilter keeps the old value, so the list stays
			// filtered until the next searchContent.
			achievement_teacher_search_content.setText("");
		} catch (Exception e) {}
	}
}
