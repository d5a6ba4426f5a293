/*
 * Lists the groups the current user can draw members from as an expandable tree. The user can tick
 * members one by one or a whole group at once, and the chosen user ids are sent to the server as
 * invitations into groupTemp. onCreate reads the preselected ids and groupTemp from the intent,
 * then getMyClass fetches every user-group mapping on a pool thread. Handler code 100 builds
 * parentData, childData and child, whose indexes line up through parentMap. selectAll and
 * selectself keep select, the child maps and the row checkboxes in step. next posts select, and a
 * reply of "1" hands select back to the caller and closes the screen.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleExpandableListAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserGroup extends MyActivity {
	private ExpandableListView listView;///显示用户和班组的组件
	private CgGroupTemp groupTemp;//班组临时表
	private List<CgUserGroupMapping> userGroupMappings;// 维护用户班级关系映射表
	private List<Map<String, ?>> parentData;//班组数据
	private List<List<Map<String, ?>>> childData;//班组内成员数据
	private List<List<CgUserGroupMapping>> child;//班级中的用户信息
	private ArrayList<String> select;//被选中添加到班组的用户
	private static final long serialVersionUID = 1L;
	private MySimpleExpandableListAdapterVariableTemplate adapter;
	/**
	 * Maps child "type" value 1 to the member row layout. The adapter picks each child's layout
	 * through this map.
	 */
	private Map<Object,Integer> itemf;
	private Handler handler;
	/**
	 * Group id to its index in parentData, childData and child; all three lists are appended
	 * together, so one index addresses the same group in each.
	 */
	private Map<String, Integer> parentMap;

	/** Called when the activity is first created. */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSelfThis(this);
		setContentView(R.layout.activity_select_user_practice_station);
		userGroupMappings = new ArrayList<CgUserGroupMapping>();
		childData = new ArrayList<List<Map<String, ?>>>();
		parentData = new ArrayList<Map<String, ?>>();
		child = new ArrayList<List<CgUserGroupMapping>>();
		// A missing or unreadable "select" extra leaves select empty, so no member starts ticked.
		try {
			select = getIntent().getStringArrayListExtra("select");
		} catch (Exception e) {
		}
		if (select == null) {
			select = new ArrayList<String>();
		}
		groupTemp=(CgGroupTemp) getIntent().getSerializableExtra("groupTemp");
		initHandler();
		initView();
		getMyClass();
	}
	private void getMyClass() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String url = URLUtil.getDomainName() + "/group/getSelectUsers.app";
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("account", myApplication.getUser("cg_user").getAccount());
					data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom
							(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					data.put("sign", Signature.getSignatureByDES(data));
					String res = new HTTPUtil(SelectUserGroup.this).sendPOSTRequestAutoSession(url, data, "utf-8");
					try {
						userGroupMappings = gson.fromJson(res,
								new TypeToken<List<CgUserGroupMapping>>() {
								}.getType());
						// An empty list sends no message and the tree stays blank. A reply that is
						// not a mapping list throws, and the error is only printed.
						if (userGroupMappings.size() > 0) {
							handler.sendEmptyMessage(100);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		
	}
	private void initHandler() {
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:/// 获取到所有班级数据，装换list到树形列表中
					itemf=new HashMap<Object, Integer>();
					itemf.put(1, R.layout.item_add_user_practice_station_user);
					int parentIndex = 0;
					parentMap = new HashMap<String, Integer>();
					for (CgUserGroupMapping userGroupMapping : userGroupMappings) {
						// Mappings lacking a group or a user on either side are skipped. They
						// never appear in the tree, and selectAll never adds them.
						if (userGroupMapping.getGroupId() != null
								&& userGroupMapping.getGroup() != null
								&& userGroupMapping.getUserId() != null
								&& userGroupMapping.getUser() != null) {
							// Ids passed in through the intent start out ticked.
							if (select.contains(userGroupMapping.getUserId())) {
								userGroupMapping.setSelect(true);
							}

							// The first mapping of each group id gives it the next index and new
							// parallel entries. For mappings in groups A, B, A, group A gets index
							// 0 and B gets 1, and the third mapping becomes the second child under
							// index 0.
							if (!parentMap.containsKey(userGroupMapping
									.getGroupId())) {
								parentMap.put(userGroupMapping.getGroupId(),
										parentIndex);
								parentIndex++;
								HashMap<String, Object> itemmap = new HashMap<String, Object>();
								itemmap.put("name", userGroupMapping.getGroup().getName());
								itemmap.put("id", userGroupMapping.getGroup().getId());
								itemmap.put("userCount", userGroupMapping.getGroup().getUserCount());
								parentData.add(itemmap);
								childData.add(new ArrayList<Map<String, ?>>());
								child.add(new ArrayList<CgUserGroupMapping>());
							}
							int pIndex = parentMap
									.get(userGroupMapping.getGroupId());
							// 已选人员select属性
							HashMap<String, Object> itemmap = new HashMap<String, Object>();
							itemmap.put("id", userGroupMapping.getId());
							itemmap.put("name", userGroupMapping.getUser().getName());
							itemmap.put("user", userGroupMapping.getUser().getId());
							itemmap.put("image",userGroupMapping.getUser().getHeadImageUrlLOGO());
							// "select" drives the checkbox of the row, and "type" 1 picks the
							// member layout through itemf.
							itemmap.put("select", userGroupMapping.isSelect());
							itemmap.put("type", 1);
							childData.get(pIndex).add(itemmap);
							child.get(pIndex).add(userGroupMapping);
						}
					}
					// Group keys fill the group row's id, name and count views. Child keys fill
					// the member row's views in the same order, and the "type" key with itemf
					// chooses the child layout.
					adapter = new MySimpleExpandableListAdapterVariableTemplate(
							SelectUserGroup.this, parentData,
							R.layout.item_add_user_practice_station_group,
							new String[] { "id", "name", "userCount" },
							new int[] { R.id.add_user_practice_station_group_id,
									 R.id.add_user_practice_station_group_name,
									 R.id.add_user_practice_station_group_usercount},
							childData, new String[] { "name", "id", "user",
									"image", "type" ,"select"}, new int[] {
									R.id.add_user_practice_station_user_name,
									R.id.add_user_practice_station_id,
									R.id.add_user_practice_station_user_id,
									R.id.add_user_practice_station_user_image,
									R.id.add_user_practice_station_user_type,
									R.id.add_user_practice_station_user_checkbox},"type",itemf);

					listView.setAdapter(adapter);
					listView.setGroupIndicator(null);
					int groupIndex = 0;
					// Expands indexes 0 to n-1, one for each distinct group in parentMap.
					for (String str : parentMap.keySet()) {// 展开所有的组
						listView.expandGroup(groupIndex++);
					}
					break;
				case 4:
					Intent intent = new Intent();
					intent.putStringArrayListExtra("select", select);
					// Result code 1 carries the final select list back to the activity that
					// started this one.
					setResult(1, intent);
					finish();
					break;
				case -2:
					Toast.makeText(SelectUserGroup.this,
							msg.getData().getString("value"), Toast.LENGTH_SHORT)
							.show();
				default:
					break;
				}
			};
		};

	}

	// 全选方法
	public void selectAll(View view) {
		// Position within the group's children, advanced in step with child.get(pIndex) so that
		// adapter.getChild(pIndex, index) reaches the matching map.
		int index = 0;
		View parent = (View) view.getParent();
		// Row views stored by [group][child]. Rows that have not been drawn can be null, hence the
		// null checks below.
		View[][] views = adapter.getConvertViews();
		ImageView imageView = (ImageView) parent.findViewById(R.id.add_user_practice_station_group_select);
		// The group row's image keeps its on/off state in contentDescription, so each tap flips
		// the whole group.
		if (imageView.getContentDescription().equals("off")) {
			imageView.setContentDescription("on");
			imageView.setImageResource(R.drawable.icon_selected);
			TextView textView = (TextView) parent.findViewById(R.id.add_user_practice_station_group_id);
			// The group id shown in the row is mapped back to its index through parentMap.
			int pIndex = parentMap.get(textView.getText().toString());
			int length = child.get(pIndex).size();
			for (int i = 0; i < length; i++) {
				View childView2 = views[pIndex][i];
				if (childView2 != null) {
					CheckBox checkBox = (CheckBox) childView2.findViewById(R.id.add_user_practice_station_user_checkbox);
					if (checkBox != null) {
						checkBox.setChecked(true);
					}
				}
			}
			for (CgUserGroupMapping userGroupMapping : child.get(pIndex)) {
				// The check keeps a user from being added twice when some members were already
				// ticked.
				if (!select.contains(userGroupMapping.getUserId())) {
					select.add(userGroupMapping.getUserId());
				}
				Map<String, Object> map = (Map<String, Object>) adapter.getChild(pIndex, index);
				map.put("select", true);
				index++;
			}
			// Pushes the changed child maps to the adapter so that rows drawn later show the new
			// state.
			adapter.updateChildData(childData, pIndex);
		} else {
			imageView.setContentDescription("off");
			imageView.setImageResource(R.drawable.icon_choose);
			TextView textView = (TextView) parent.findViewById(R.id.add_user_practice_station_group_id);
			int pIndex = parentMap.get(textView.getText().toString());
			for (CgUserGroupMapping userGroupMapping : child.get(pIndex)) {
				// remove takes out one occurrence of the id.
				select.remove(userGroupMapping.getUserId());
				Map<String, Object> map = (Map<String, Object>) adapter.getChild(pIndex, index);
				map.put("select", false);
				index++;
			}
			adapter.updateChildData(childData,pIndex);
			int length = child.get(pIndex).size();
			for (int i = 0; i < length; i++) {
				View childView = views[pIndex][i];
				if (childView != null) {
					CheckBox checkBox = (CheckBox) childView.findViewById(R.id.add_user_practice_station_user_checkbox);
					if (checkBox != null) {
						checkBox.setChecked(false);
					}
				}
			}
		}
	}

	// 单独选择方法
	public void selectself(View view) {
		// select 是被选中用户
		int index = 0;
		View parent = (View) view.getParent();
		TextView textView = (TextView) parent.findViewById(R.id.add_user_practice_station_id);
		CheckBox checkBox = (CheckBox) parent.findViewById(R.id.add_user_practice_station_user_checkbox);
		// The checkbox state decides the direction: unchecked adds the user and ticks the row,
		// checked removes and unticks. Every mapping whose id equals the row's hidden id is
		// updated.
		if (!checkBox.isChecked()) {
			for (CgUserGroupMapping userGroupMapping : userGroupMappings) {
				if (userGroupMapping.getId().equals(textView.getText().toString())) {
					select.add(userGroupMapping.getUserId());
					Log.i("控制台",gson.toJson(select));
					checkBox.setChecked(true);
					((Map<String, Object>) adapter.getChild(parentMap.get(userGroupMapping.getGroupId()), child.get(parentMap.get(userGroupMapping.getGroupId())).indexOf(userGroupMapping))).put("select", true);
					userGroupMapping.setSelect(true);
				}
				index++;
			}

		} else {

			for (CgUserGroupMapping userGroupMapping : userGroupMappings) {
				Log.i("控制台", userGroupMapping.getId()+" ,, "+textView.getText().toString());
				if (userGroupMapping.getId().equals(
						textView.getText().toString())) {
					select.remove(userGroupMapping.getUserId());
					Log.i("控制台",gson.toJson(select));
					checkBox.setChecked(false);
					((Map<String, Object>) adapter.getChild(parentMap.get(userGroupMapping.getGroupId()), child.get(parentMap.get(userGroupMapping.getGroupId())).indexOf(userGroupMapping))).put("select", false);
					userGroupMapping.setSelect(false);
				}
				index++;
			}
		}
	}

	// 确认
	public void next(View view) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String url = URLUtil.getDomainName() + "/group/invitationUsers.app";
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("id", groupTemp.getId());
					// select is sent as a JSON array string under "userIds", together with the
					// group template's id.
					data.put("userIds", gson.toJson(select));
					data.put("account", myApplication.getUser("cg_user").getAccount());
					data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom
							(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
					data.put("sign", Signature.getSignatureByDES(data));
					String res = new HTTPUtil(SelectUserGroup.this).sendPOSTRequestAutoSession(url, data, "utf-8");
					// Only the exact reply "1" counts as success; any other text is passed to the
					// handler under code -2 and shown as a toast.
					if (res.equals("1")) {
						handler.sendEmptyMessage(4);
					}else {
						Message message=new Message();
						Bundle b=message.getData();
						b.putString("value", res);
						message.what=-2;
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		
	}

	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

}
