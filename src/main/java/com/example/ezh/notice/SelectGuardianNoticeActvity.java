/*
 * Shows guardians grouped by group so the user can pick recipients for a notice handed in through
 * the intent, then publishes that notice to the picked users. onCreate reads the preselected user
 * ids and the notice, then getMyClass fetches group-user mappings on a pool thread and posts
 * message 100. The handler then builds the group and member row data, the adapter and the expanded
 * list. selectAll and selectself keep the shared select list and the adapter's row maps in step as
 * boxes are toggled. next posts the notice with those ids, and the handler either finishes with
 * result 1 or toasts the server reply.
 */
package com.example.ezh.notice;

import com.example.ezh.Utils.URLUtil;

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
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGuardianNoticeActvity extends MyActivity {
	private ExpandableListView listView;// 小组成员列表
	private Handler handler;// 处理请求
	/**
	 * Replaced wholesale by the parsed server response; each entry ties one user to one group.
	 */
	private List<CgUserGroupMapping> userGroupMappings;// 用户所在小组
	/**
	 * childData.get(p) holds one map per member of the group at position p, in the same order as
	 * child.get(p).
	 */
	private List<List<Map<String, ?>>> childData;// 小组成员（用于拼接）
	private List<Map<String, ?>> parentData;//小组（用于拼接）
	/**
	 * Holds user ids, not mapping ids; it is seeded from the intent and sent as JSON by next.
	 */
	private ArrayList<String> select;// 标记选中的id
	private List<List<CgUserGroupMapping>> child;//小组成员
	/**
	 * Group id to position in parentData, numbered in order of first appearance.
	 */
	private Map<String,Integer>parentMap;//标记小组位置
	/**
	 * Maps a child row's "type" value to its layout; only type 1 is registered.
	 */
	private Map<Object, Integer>itemf;//标记不同视图
	private MySimpleExpandableListAdapterVariableTemplate adapter;
	private CgNotice notice;
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Carries the server's reply text under "value".
				case -2:
					Toast.makeText(SelectGuardianNoticeActvity.this, msg.getData()
							.getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 100:
					// Grouping example: mappings (g1,u1),(g2,u2),(g1,u3) give parentMap {g1:0,
					// g2:1}, with u1 and u3 under position 0 and u2 under position 1.
					itemf=new HashMap<Object,Integer>();
					itemf.put(1, R.layout.item_add_user_practice_station_user);
					int index=0;
					parentMap=new HashMap<String, Integer>();
					for(CgUserGroupMapping userGroupMapping:userGroupMappings){
						// Marks a mapping as selected when its user id was passed in through the
						// intent.
						if(select.contains(userGroupMapping.getUserId())) userGroupMapping.setSelect(true);
						if(!parentMap.containsKey(userGroupMapping.getGroupId())){
							parentMap.put(userGroupMapping.getGroupId(),index++);
							Map<String, Object>item=new HashMap<String, Object>();
							item.put("name", userGroupMapping.getGroup().getName());
							item.put("id", userGroupMapping.getGroup().getId());
							item.put("userCount", userGroupMapping.getGroup().getUserCount());
							parentData.add(item);
							// childData and child grow together with parentData so all three stay
							// index-aligned.
							childData.add(new ArrayList<Map<String,?>>());
							child.add(new ArrayList<CgUserGroupMapping>());
						}
						// The group was registered just above if it was new, so this lookup finds
						// a position.
						int pIndex=parentMap.get(userGroupMapping.getGroupId());
						Map<String, Object>item=new HashMap<String, Object>();
						item.put("id",userGroupMapping.getId());
						item.put("name", userGroupMapping.getUser().getName());
						item.put("user", userGroupMapping.getUser().getId());
						item.put("image", userGroupMapping.getUser().getHeadImageUrlLOGO());
						item.put("select",userGroupMapping.isSelect());
						// Type 1 picks the child layout registered in itemf.
						item.put("type", 1);
						childData.get(pIndex).add(item);
						child.get(pIndex).add(userGroupMapping);
					}
					// Group rows bind id, name and userCount; child rows bind the six keys to
					// views in the same order; "type" chooses the child layout through itemf.
					adapter=new MySimpleExpandableListAdapterVariableTemplate(SelectGuardianNoticeActvity.this, 
							parentData,
							R.layout.item_add_user_practice_station_group,
							new String[]{"id","name","userCount"},
							new int[]{R.id.add_user_practice_station_group_id,R.id.add_user_practice_station_group_name,R.id.add_user_practice_station_group_usercount},
							childData,
							new String[]{"name","id","user","image","type","select"},
							new int[]{R.id.add_user_practice_station_user_name,R.id.add_user_practice_station_id,R.id.add_user_practice_station_user_id,R.id.add_user_practice_station_user_image,R.id.add_user_practice_station_user_type,R.id.add_user_practice_station_user_checkbox},
							"type",itemf);
					listView.setAdapter(adapter);
					listView.setGroupIndicator(null);
					// Expands positions 0 through the group count minus one, one per entry in
					// parentMap.
					index=0;
					for(String i:parentMap.keySet()){
						listView.expandGroup(index++);
					}
					break;
				case 4://通知发布成功
					// Result code 1 tells the caller the notice was published.
					setResult(1);
					finish();
					break;
				}
			}
		};
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_select_guardian_notice);
		userGroupMappings = new ArrayList<CgUserGroupMapping>();
		childData = new ArrayList<>();
		parentData = new ArrayList<>();
		child = new ArrayList<List<CgUserGroupMapping>>();
		try{
			// A missing extra yields null, which is replaced by an empty list below.
			select = getIntent().getStringArrayListExtra("select");
		}catch(Exception e){}
		if(select==null) select=new ArrayList<>();
		// next later reads its title, content and brief.
		notice=(CgNotice)getIntent().getSerializableExtra("notice");
		// The handler must exist before getMyClass starts, because the worker thread posts to it.
		initHandler();
		initView();
		getMyClass();
	}
	
	private void getMyClass() {
		ThreadExecutorUtil.getPool().execute(
				new Thread(new Runnable() {
					public void run() {
						try {
							String path = URLUtil.getDomainName() + "/group/getGuardian.app";
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							// The stored password is decrypted and re-encrypted under a second key
							// before it is sent.
							params.put("password",DesUtil.encryptRandom(
									DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
							// The signature covers the params added so far, so it must be added
							// last.
							params.put("sign", Signature.getSignatureByDES(params));
							String response = new HTTPUtil(SelectGuardianNoticeActvity.this).sendPOSTRequestAutoSession(
									path, params,"utf-8");
							try{
								userGroupMappings = gson.fromJson(response,
										new TypeToken<List<CgUserGroupMapping>>() {
								}.getType());
								// An empty list posts nothing, so no adapter is created.
								if(userGroupMappings.size()>0){
									// The list is built on the handler's thread rather than on
									// this worker.
									handler.sendEmptyMessage(100);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}
	/**
	 * 全选、全不选
	 */
	@SuppressWarnings("unchecked")
	public void selectAll(View view){
		int index=0;
		// The clicked view's parent is the group row holding the toggle image and the hidden group
		// id.
		View parentView=(View)view.getParent();
		// Cached row views indexed [group][child]; a slot is null when no view has been cached for
		// that row.
		View[][]views=adapter.getConvertViews();
		ImageView add_user_practice_station_group_select=(ImageView)parentView.findViewById(R.id.add_user_practice_station_group_select);
		// The content description "off" or "on" stores the toggle state.
		if(add_user_practice_station_group_select.getContentDescription().equals("off")){
			add_user_practice_station_group_select.setContentDescription("on");
			add_user_practice_station_group_select.setImageResource(R.drawable.icon_selected);
			TextView id=(TextView)parentView.findViewById(R.id.add_user_practice_station_group_id);
			// The id text is bound from the group's "id", so it maps back to the group's position.
			int pIndex=parentMap.get(id.getText().toString());
			for(CgUserGroupMapping userGroupMapping:child.get(pIndex)){
				// Skips ids already present, so the list holds no duplicates.
				if(!select.contains(userGroupMapping.getUserId())) select.add(userGroupMapping.getUserId());
				// index tracks the child position in step with the loop, so the matching adapter
				// row gets its "select" flag.
				Map<String, Object>map=(Map<String, Object>)adapter.getChild(pIndex, index);
				map.put("select",true);
				index++;
			}
			adapter.updateChildData(childData, pIndex);
			int length=child.get(pIndex).size();
			// Only rows with a cached view are ticked; null slots are skipped.
			for(int i=0;i<length;i++){
				View v=views[pIndex][i];
				if(v!=null){
					CheckBox each_checkbox=(CheckBox)v.findViewById(R.id.add_user_practice_station_user_checkbox);
					if(each_checkbox!=null) each_checkbox.setChecked(true);
				}
			}
		}else{
			add_user_practice_station_group_select.setContentDescription("off");
			add_user_practice_station_group_select.setImageResource(R.drawable.icon_choose);
			TextView id=(TextView)parentView.findViewById(R.id.add_user_practice_station_group_id);
			int pIndex=parentMap.get(id.getText().toString());
			for(CgUserGroupMapping userGroupMapping:child.get(pIndex)){
				// Removes the first occurrence of this user id from the list.
				select.remove(userGroupMapping.getUserId());
				Map<String, Object>map=(Map<String, Object>)adapter.getChild(pIndex, index);
				map.put("select",false);
				index++;
			}
			adapter.updateChildData(childData, pIndex);
			int length=child.get(pIndex).size();
			for(int i=0;i<length;i++){
				View v=views[pIndex][i];
				if(v!=null){
					CheckBox each_checkbox=(CheckBox)v.findViewById(R.id.add_user_practice_station_user_checkbox);
					if(each_checkbox!=null) each_checkbox.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * 设置个人选中状态
	 */
	public void selectself(View view) {
		int index=0;
		View parentView=(View)view.getParent();
		// Hidden field holding the mapping id bound from the child's "id".
		TextView id=(TextView)parentView.findViewById(R.id.add_user_practice_station_id);
		CheckBox checkBox=(CheckBox)parentView.findViewById(R.id.add_user_practice_station_user_checkbox);
		// An unchecked box means this click selects the user; a checked one deselects.
		if(!checkBox.isChecked()){//没有选择
			for(CgUserGroupMapping userGroupMapping:userGroupMappings){
				// Matches by mapping id, so only this row changes, not the same user's rows in
				// other groups.
				if(userGroupMapping.getId().equals(id.getText().toString())){
					if(!select.contains(userGroupMapping.getUserId())) select.add(userGroupMapping.getUserId());
					checkBox.setChecked(true);
					((Map<String, Object>) adapter.getChild(parentMap.get(userGroupMapping.getGroupId()), child.get(parentMap.get(userGroupMapping.getGroupId())).indexOf(userGroupMapping))).put("select", true);
					userGroupMapping.setSelect(true);
				}
				index++;
			}
		}else{
			for(CgUserGroupMapping userGroupMapping:userGroupMappings){
				Log.i("控制台", userGroupMapping.getId()+" ,, "+id.getText().toString());
			if(userGroupMapping.getId().equals(id.getText().toString())){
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

	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	/**
	 * 下一步
	 *
	 * @param view
	 */
	public void next(View view) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/notice/addNotice.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("title", notice.getTitle());
					params.put("noticeContent", notice.getNoticeContent());
					params.put("noticeContentBrief", notice.getNoticeContentBrief());
					// Selected user ids go as a JSON array, for example ["u1","u3"].
					params.put("userIds",gson.toJson(select));
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(
							DesUtil.decryptRandom(myApplication
									.getUser("cg_user").getPassword(), "00001111"),
							"321cvcxa"));
					// Added after every other parameter so the signature covers them all.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(SelectGuardianNoticeActvity.this)
							.sendPOSTRequestAutoSession(path, params,"utf-8");
					// Only the literal reply "1" counts as success; any other body is shown as a
					// toast.
					if (response.equals("1")) {
						handler.sendEmptyMessage(4);
					} else {
						Message message = new Message();
						// The text travels in the message's data bundle under "value", as case -2
						// expects.
						message.getData().putString("value", response);
						message.what = -2;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
}
