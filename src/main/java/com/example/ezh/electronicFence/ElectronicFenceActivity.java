/*
 * Shows two tabs of electronic-fence data for the logged-in user. The first is a flat list of the
 * fences the user owns. The second groups, by practice station, the students mapped to each
 * station, along with the fence bound to each of them if any. onCreate wires the tab labels,
 * builds the UI-thread Handler and then calls initData. On a pool thread, initData posts the
 * credentials to two endpoints in turn, stores each Gson-parsed list in a field and sends message
 * 4 or 5. The handler then builds the matching adapter from that field. Row clicks find the
 * clicked item by the id shown in the row and open a detail activity, and a result code of 1 from
 * any of those activities reloads both lists.
 */
package com.example.ezh.electronicFence;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleExpandableListAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgElectronicFence;
import com.example.ezh.entity.CgUserPracticeStationMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子围栏：我的围栏（添加、查看）和我的实习点学生绑定的围栏（设置）
 */
public class ElectronicFenceActivity extends MyActivity {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in initHandler while onCreate runs on the UI thread, so its messages are handled
	 * there; the worker thread in initData only uses it to hand results back.
	 */
	private Handler handler;
	private ListView listview;
	private ExpandableListView expandableListView;
	private TextView myFencesTab, mySettingTab;
	/**
	 * Written by the worker thread before message 4 is sent, then read on the UI thread by the
	 * adapter and by gotoShowElectronicFence; null until the first response has been parsed.
	 */
	private List<CgElectronicFence> electronicFences;
	/**
	 * Written by the worker thread before message 5 is sent and read by the grouping code and by
	 * gotoSelectElectronicFence; null until the second response has been parsed.
	 */
	private List<CgUserPracticeStationMapping> userPracticeStationMappings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_electronic_fence);
		listview = (ListView) findViewById(R.id.listview);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		myFencesTab = (TextView) findViewById(R.id.t1);
		mySettingTab = (TextView) findViewById(R.id.t2);
		myFencesTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		mySettingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		// The handler must exist before initData starts, because the worker thread calls
		// handler.sendEmptyMessage on it.
		initHandler();
		// Starts on the first tab; both lists have no adapter yet and fill in as messages 4 and 5
		// arrive.
		selectTab(0);
		initData();
	}

	/**
	 * Index 0 highlights the first label and shows the plain list, and 1 highlights the second and
	 * shows the expandable list; any other index greys both labels and hides both lists.
	 */
	private void selectTab(int index) {
		myFencesTab.setTextColor(index == 0 ? Color.parseColor("#459BE8") : Color.parseColor("#929292"));
		mySettingTab.setTextColor(index == 1 ? Color.parseColor("#459BE8") : Color.parseColor("#929292"));
		listview.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		expandableListView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					try {
						// Maps a fence's status value to a row layout, with 1 and -1 each getting
						// their own layout; the adapter also receives item_electronic_fence_0 as
						// its base layout and "status" as the field to read.
						Map<Object, Integer> items = new HashMap<Object, Integer>();
						items.put(1, R.layout.item_electronic_fence_0);
						items.put(-1, R.layout.item_electronic_fence_1);
						listview.setAdapter(new SimpleAdapterUtil().getbindAdapter(ElectronicFenceActivity.this, electronicFences, listview, R.layout.item_electronic_fence_0,
								new int[] { R.id.electronic_fence_id, R.id.electronic_fence_name, R.id.electronic_fence_starttime, R.id.electronic_fence_endtime, R.id.electronic_fence_status },
								new String[] { "id", "electronicFenceName", "startTime", "endTime", "status" }, "status", items));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						// 按实习点分组
						List<Map<String, ?>> parentData = new ArrayList<Map<String, ?>>();
						List<List<Map<String, ?>>> childData = new ArrayList<List<Map<String, ?>>>();
						// Maps a station id to the index of its group; parentData and childData
						// grow in step, so one index addresses both. Groups follow the order in
						// which stations are first met: mappings for stations A, B, A give
						// parentData [A, B] and childData [[first, third], [second]].
						Map<String, Integer> parentMap = new HashMap<String, Integer>();
						for (CgUserPracticeStationMapping u : userPracticeStationMappings) {
							if (!parentMap.containsKey(u.getPracticeStationId())) {
								parentMap.put(u.getPracticeStationId(), parentData.size());
								HashMap<String, Object> m = new HashMap<String, Object>();
								m.put("id", u.getPracticeStation().getId());
								m.put("name", u.getPracticeStation().getPracticeStationName());
								m.put("userCount", u.getPracticeStation().getUserCount());
								parentData.add(m);
								childData.add(new ArrayList<Map<String, ?>>());
							}
							HashMap<String, Object> m2 = new HashMap<String, Object>();
							m2.put("id", u.getId());
							m2.put("image", u.getUser().getHeadImageUrlLOGO());
							m2.put("name", u.getUser().getName());
							// A bound fence needs both the user-fence mapping and its fence. Then
							// the child gets the fence name and type 1. Otherwise it gets type 0
							// and no "fence" key, and type selects the child layout in
							// itemLayouts.
							if (u.getUserElectronicFenceMapping() != null && u.getUserElectronicFenceMapping().getElectronicFence() != null) {
								m2.put("fence", u.getUserElectronicFenceMapping().getElectronicFence().getElectronicFenceName());
								m2.put("type", 1);
							} else {
								m2.put("type", 0);
							}
							childData.get(parentMap.get(u.getPracticeStationId())).add(m2);
						}
						Map<Object, Integer> itemLayouts = new HashMap<Object, Integer>();
						itemLayouts.put(1, R.layout.item_electronic_fence_mysetting_user);
						itemLayouts.put(0, R.layout.item_electronic_fence_mysetting_user1);
						expandableListView.setAdapter(new MySimpleExpandableListAdapterVariableTemplate(ElectronicFenceActivity.this,
								parentData, R.layout.item_electronic_fence_mysetting_practice_station,
								new String[] { "id", "name", "userCount" },
								new int[] { R.id.manage_practice_station_id, R.id.manage_practice_station_name, R.id.manage_practice_station_usercount },
								childData, new String[] { "id", "image", "name", "fence", "type" },
								new int[] { R.id.electronic_fence_mysetting_id, R.id.electronic_fence_mysetting_user_image, R.id.electronic_fence_mysetting_user_name,
										R.id.electronic_fence_mysetting_electronic_fence_name, R.id.electronic_fence_mysetting_type },
								"type", itemLayouts));
						// Removes the default expand/collapse arrow; every group is then expanded
						// so all students show without tapping.
						expandableListView.setGroupIndicator(null);
						for (int i = 0; i < parentData.size(); i++) {
							expandableListView.expandGroup(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	private void initData() {
		// Both requests run in sequence in one pool task, and the second starts only after the
		// first list is parsed and message 4 is sent. An exception in any step is printed and
		// skips everything after it, including the second request.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key string and re-encrypted with
					// another before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// Computed over the map as it stands, which holds account and password only,
					// so sign must be added last; the same map, sign included, is reused for the
					// second request.
					params.put("sign", Signature.getSignatureByDES(params));
					String str = new HTTPUtil(ElectronicFenceActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/electronicFence/getMyElectronicFence.app", params, "utf-8");
					// The TypeToken keeps the List element type, so Gson builds CgElectronicFence
					// objects rather than generic maps.
					electronicFences = gson.fromJson(str, new TypeToken<List<CgElectronicFence>>() {}.getType());
					handler.sendEmptyMessage(4);
					str = new HTTPUtil(ElectronicFenceActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/electronicFence/getMySettingElectronicFence.app", params, "utf-8");
					userPracticeStationMappings = gson.fromJson(str, new TypeToken<List<CgUserPracticeStationMapping>>() {}.getType());
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 添加电子围栏
	 */
	public void gotoAddElectronicFence(View view) {
		startActivityForResult(new Intent(this, AddElectronicFenceActivity.class), 1);
	}

	/**
	 * 查看、修改一个电子围栏
	 */
	public void gotoShowElectronicFence(View view) {
		// Reads the hidden id view in the clicked row and opens the first fence whose id equals
		// its text; if nothing matches, nothing opens. The fence travels as a Serializable extra.
		TextView id = (TextView) view.findViewById(R.id.electronic_fence_id);
		for (CgElectronicFence e : electronicFences) {
			if (e.getId().equals(id.getText().toString())) {
				startActivityForResult(new Intent(this, ShowElectronicFenceActivity.class).putExtra("electronicFence", e), 1);
				break;
			}
		}
	}

	/**
	 * 给实习点的学生设置电子围栏
	 */
	public void gotoSelectElectronicFence(View view) {
		// Same lookup against the mappings: the first mapping whose id equals the row's hidden id
		// text is passed to SelectElectronicFenceActivity, and no match opens nothing.
		TextView id = (TextView) view.findViewById(R.id.electronic_fence_mysetting_id);
		for (CgUserPracticeStationMapping u : userPracticeStationMappings) {
			if (u.getId().equals(id.getText().toString())) {
				startActivityForResult(new Intent(this, SelectElectronicFenceActivity.class).putExtra("userPracticeStationMapping", u), 1);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads both lists, whichever of the three started activities
		// returned it; the request code is not checked.
		if (resultCode == 1) {
			initData();
		}
	}
}
