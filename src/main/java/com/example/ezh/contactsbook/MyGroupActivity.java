/*
 * Sets up the group list screen: onCreate inflates the layout, creates a handler that shows
 * message -1's "value" as a toast and, on message 100, binds myfriend_datas to group rows, then
 * calls loadGroupData.
 */
package com.example.ezh.contactsbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.entity.CgUser;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends MyActivity {
	private ListView listview;
	/**
	 * Static, so one handler is shared by all instances and replaced on each onCreate.
	 */
	private static Handler mHandler;
	private MySimpleAdapter adapter;
	private List<CgUser> myfriend_datas = new ArrayList<CgUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_mygroup);
		listview = (ListView) findViewById(R.id.listview_mygroup);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case -1:
						Toast.makeText(MyGroupActivity.this,
								msg.getData().getString("value"),
								Toast.LENGTH_SHORT).show();
						break;
					case 100:
						// Binds headImageUrl and name to the image and group-name views; the count
						// view is paired with an empty field name.
						adapter = new SimpleAdapterUtil()
								.bindCache(
										MyGroupActivity.this,
										myfriend_datas,
										listview,
										R.layout.item_select_group_mygroup,
										new int[] { R.id.mygroup_image,
												R.id.mygroup_groupname,
												R.id.mygroup_groupcount },
										new String[] { "headImageUrl", "name",
												"" });
						listview.setAdapter(adapter);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadGroupData();
	}

	private void loadGroupData() {
	}
}
