/*
 * Searches for users by keyword. search rejects empty input, then on a pool thread posts the
 * account, password, keyword and a signature over them to the friend-search endpoint. A reply that
 * parses as a user list replaces friend_data and sends message 1, and the handler binds account,
 * image and name rows. A reply that does not parse is toasted through message 0. clean sends
 * message 2, which empties the input field on the UI thread.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgUser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFriendsActivity extends MyActivity {
	private EditText text;
	private ListView listview;
	/**
	 * Static and replaced by inithandler on every onCreate; search and clean both send through it,
	 * so inithandler must run first.
	 */
	private static Handler handler;
	private List<CgUser> friend_data = new ArrayList<CgUser>();
	private MySimpleAdapter adapter;

	private void inithandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 toasts the server reply, 1 binds friend_data to the list, and 2
				// clears the input field.
				switch (msg.what) {
				case 0:
					String str = msg.getData().getString("value");
					Toast.makeText(SearchFriendsActivity.this, str,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					try {
						adapter = (new SimpleAdapterUtil())
								.bind(SearchFriendsActivity.this, friend_data,
										listview, R.layout.item_no2_user,
										new int[] { R.id.no2_user_account,
												R.id.no2_user_image,
												R.id.no2_user_name },
										new String[] { "account",
												"headImageUrl", "name" });
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					
					text.setText("");
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_searchfriends);
		inithandler();
		listview = (ListView) findViewById(R.id.listview_searchfriend);
		text = (EditText) findViewById(R.id.searchfriends_text);
	}

	/**
	 * 执行查询
	 */
	public void search(View view) {
		// Stops empty searches on the UI thread before any request is queued.
		if (text.getText() == null || text.getText().length() < 1) {
			Toast.makeText(SearchFriendsActivity.this, "搜索内容不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					/* 建立HTTP连接 */
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					// The stored password is decrypted and encrypted again under another key
					// before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					// Read from the EditText on the pool thread when the task runs, so it is the
					// field's text at that moment.
					params.put("keyword", text.getText().toString());
					try {
						// The signature covers the map as filled, so it must come after the
						// keyword; on IOException the request is sent unsigned.
						params.put("sign", Signature.getSignatureByDES(params));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					HTTPUtil http = null;
					http = new HTTPUtil(SearchFriendsActivity.this);
					String result = http.sendPOSTRequestAutoSession(
							URLUtil.getDomainName() + "/search/friends.app",
							params, "utf-8");
					try {
						// A reply that is not a user list throws here, and the raw reply is shown
						// as a toast instead.
						friend_data = gson.fromJson(result,
								new TypeToken<List<CgUser>>() {
								}.getType());
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						Message msg = new Message();
						Bundle bundle = msg.getData();
						bundle.putString("value", result);
						msg.setData(bundle);
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	public void clean(View view) {
		 // Routed through the handler, so the field is cleared on the UI thread.
		 handler.sendEmptyMessage(2);
	}
}
