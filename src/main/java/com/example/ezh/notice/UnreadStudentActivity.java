/*
 * Lists the users who have not read a given notice. The notice arrives as a Serializable extra,
 * and a pool thread posts its id with the signed account credentials. The parsed users go into a
 * field, and message 4 on the main-thread Handler binds them to the list. The header shows the
 * count extra followed by the 人 suffix. Tapping a row finds the user whose id matches the text in
 * that row's id view and opens that user's profile.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.example.ezh.entity.CgUser;
import com.example.ezh.user.ShowUserActivity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 还未阅读公告的人
 */
public class UnreadStudentActivity extends MyActivity {
	private CgNotice notice;
	private ListView listView;
	private List<CgUser> users;
	private MySimpleAdapter adapter;
	/**
	 * Static, so all instances share it, and each onCreate replaces it with a handler tied to the
	 * newest activity.
	 */
	private static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_unread_student);
		// initData reads notice.getId() on the worker thread. If the extra is missing, that call
		// throws, the exception is caught and printed, and the list stays empty.
		notice = (CgNotice) getIntent().getSerializableExtra("notice");
		((TextView) findViewById(R.id.submit_student_name)).setText(getIntent().getStringExtra("count") + "人");
		listView = (ListView) findViewById(R.id.listview);
		initHandler();
		initData();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					try {
						// Binds the id, head image URL and name into each row, and keeps the
						// returned adapter in a field.
						adapter = new SimpleAdapterUtil().bind(UnreadStudentActivity.this, users, listView, R.layout.item_simple_user,
								new int[] { R.id.simple_user_id, R.id.simple_user_image, R.id.simple_user_name }, new String[] { "id", "headImageUrlLOGO", "name" });
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			};
		};
	}

	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("noticeId", notice.getId());
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(UnreadStudentActivity.this).sendPOSTRequestAutoSession(
							URLUtil.getDomainName() + "/notice/getUnreadStudent.app", params, "utf-8");
					// Assigned only when the request and the parse succeed; after a failure the
					// field keeps its earlier value, null on first load.
					users = gson.fromJson(response, new TypeToken<List<CgUser>>() {}.getType());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * Row click handler; it opens the first user whose id matches, and does nothing if none does.
	 */
	public void gotoShowInfo(View view) {
		TextView id = (TextView) view.findViewById(R.id.simple_user_id);
		for (CgUser user : users) {
			// Both sides are compared as strings, so the id view must hold exactly the text of the
			// user's id.
			if (id.getText().toString().equals(user.getId())) {
				startActivity(new Intent(this, ShowUserActivity.class).putExtra("user", user));
				break;
			}
		}
	}
}
