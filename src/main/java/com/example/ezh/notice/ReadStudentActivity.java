/*
 * Lists the students who have read a given notice. onCreate takes the notice and a count string
 * from the intent and shows the count with the 人 suffix. A pool thread then posts the notice id to
 * /notice/getReadStudent.app. The parsed list is stored in userNoticeMappings, and message 4 binds
 * it to the list view on the UI thread. gotoShowInfo resolves a row view to its user in that same
 * list and opens ShowUserActivity.
 */
package com.example.ezh.notice;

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
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgUserNoticeMapping;
import com.example.ezh.user.ShowUserActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class ReadStudentActivity extends MyActivity {

	private ListView listView;
	
	private TextView submit_student_name;
	
	private CgNotice notice;
	
	private List<CgUserNoticeMapping> userNoticeMappings;
	/**
	 * Static, so it is shared by all instances and replaced by each onCreate; a worker posts to
	 * whichever handler is current when it finishes.
	 */
	private static Handler handler;
	private MySimpleAdapter adapter;
	
	
	private String count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_read_student);
		notice = (CgNotice) getIntent().getSerializableExtra("notice");
		count= getIntent().getStringExtra("count");
		submit_student_name = (TextView) findViewById(R.id.submit_student_name);
		submit_student_name.setText(count+"人");
		listView = (ListView) findViewById(R.id.listview);
		// initHandler must run before initData, since the worker sends message 4 to handler.
		initHandler();
		initData();
	}
	
	
	
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 4:
					try {
						// Row values come from nested paths such as user.name. The first path,
						// user.id, fills a text view that gotoShowInfo reads back to find the
						// user.
						adapter = new SimpleAdapterUtil().bind(ReadStudentActivity.this, userNoticeMappings, listView, R.layout.item_reply_notice_student, new int[]{R.id.reply_notice_user_id,R.id.reply_notice_user_logo ,R.id.reply_notice_user_name, R.id.reply_notice_context }, new String[]{"user.id","user.headImageUrlLOGO","user.name","message"});
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap < String, Object > params = new HashMap < >();
					params.put("account",myApplication.getUser("cg_user").getAccount());
					params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("noticeId", notice.getId());
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ReadStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/notice/getReadStudent.app", params, "utf-8");
					// The reply is parsed as a bare JSON array rather than through a Page wrapper.
					// On failure the exception is only printed and no adapter is bound.
					userNoticeMappings = gson.fromJson(response, new TypeToken < List < CgUserNoticeMapping >> () {}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * 跳转到详情页面
	 * @param view
	 */
	public void gotoShowInfo(View view){
		// Compares the id text with each mapping's user id as strings and opens only the first
		// match; if nothing matches, nothing happens.
		TextView id = (TextView) view.findViewById(R.id.reply_notice_user_id);
		for(CgUserNoticeMapping temp : userNoticeMappings){
			if(id.getText().toString().equals(temp.getUser().getId())){
				startActivity(new Intent(this, ShowUserActivity.class).putExtra("user", temp.getUser()));
				break;
			}
		}
	}
	

	
}
