/*
 * Lists the signed-in user's friends. onCreate creates the handler, then loadFriendData posts the
 * account, the password and a signature over both to the friends endpoint on a pool thread. A
 * reply that parses as a list replaces myfriend_datas and sends message 100, and the handler binds
 * image and name rows on the UI thread. A reply that does not parse is shown as a toast through
 * message -1.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.example.ezh.entity.CgUserFriend;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFriendActivity extends MyActivity {
	/**
	 * Static, so it is shared by every instance and replaced each time onCreate runs.
	 */
	private static Handler mHandler;
	private MySimpleAdapter adapter;
	private List<CgUser> myfriend_datas = new ArrayList<CgUser>();
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_myfriend);
		listview = (ListView) findViewById(R.id.listview_myfriend);
		// 配置Handler，接受子线程的通知，并完成主UI的相关操作
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// 提示
					case -1:
						Toast.makeText(MyFriendActivity.this,
								msg.getData().getString("value"),
								Toast.LENGTH_SHORT).show();
						break;
					// 好友加载完成，加载到适配器并显示
					case 100:
						// Rebuilt from myfriend_datas on each message 100, binding headImageUrl
						// and name by index to the image and name views.
						adapter = new SimpleAdapterUtil()
								.bindCache(
										MyFriendActivity.this,
										myfriend_datas,
										listview,
										R.layout.item_no2_user,
										new int[] { R.id.simple_user_image,
												R.id.simple_user_name },
										new String[] { "headImageUrl",
												"name" });
						listview.setAdapter(adapter);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// 配置点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		loadFriendData();
	}

	/*
	 * 从服务器获得好友数据
	 */
	private void loadFriendData() {

		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					// The stored password is decrypted and encrypted again under another key
					// before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					try {
						// Computed from the map as filled so far, so it must follow every other
						// parameter; on IOException the request goes out without a sign.
						params.put("sign", Signature.getSignatureByDES(params));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					String result = new HTTPUtil(
							MyFriendActivity.this)
							.sendPOSTRequestAutoSession(
									URLUtil.getDomainName() + "/user/loadFriends.app",
									params,
									"utf-8");
					try {
						// A parse failure skips message 100 and falls through to showing the raw
						// reply.
						myfriend_datas = gson
								.fromJson(
										result,
										new TypeToken<List<CgUserFriend>>() {
										}.getType());
						mHandler.sendEmptyMessage(100);
					} catch (Exception e) {
						// The raw server reply becomes the toast text for message -1.
						Message message = new Message();
						message.getData().putString("value", result);
						message.what = -1;
						mHandler.sendMessage(message);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}));
	}
}
