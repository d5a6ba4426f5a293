/*
 * Lets the user pick students, grouped by class group, for a practice station and sends the picked
 * user ids to the server. onCreate takes the preselected ids and the station from the intent, then
 * getMyClass fetches all group-to-user mappings on a pool thread and posts message 100. The
 * handler for 100 sorts those mappings into parallel group and row lists and shows them fully
 * expanded. selectAll and selectself keep the shared select list, the adapter's row maps and the
 * visible checkboxes in step. next posts the selection; on a reply of "1" it returns the list with
 * result code 1 and finishes.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.ezh.entity.CgPracticeStation;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserPracticeStation extends MyActivity{
	private List<List<CgUserGroupMapping>> child;//全部子选项数据
	private List<Map<String, ?>> parentData;//父选项数据
	private List<List<Map<String, ?>>> childData;//子选项数据
	private MySimpleExpandableListAdapterVariableTemplate adapter;
	private Handler handler;
	private ExpandableListView listView;
	private Map<String,Integer> parentMap;//父选择框存放map，key为组的id，value指（0,k）
	private Map<Object,Integer> itemLayouts;//item布局表
	private List<CgUserGroupMapping> userGroupMappings;
	/**
	 * User ids currently chosen. It is filled from the intent, changed by the select handlers and
	 * sent by next.
	 */
	private ArrayList<String> select;
	private CgPracticeStation practiceStation;
	
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					String info=msg.getData().getString("value");
					Toast.makeText(SelectUserPracticeStation.this, info, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Intent intent=new Intent();
					intent.putStringArrayListExtra("select", select);
					setResult(1,intent);
					finish();
					break;
				case 100:
					itemLayouts=new HashMap<Object, Integer>();
					// Rows built below carry "type" 1, which the adapter matches against this key
					// to pick the user row layout.
					itemLayouts.put(1, R.layout.item_add_user_practice_station_user);
					int i=0;
					parentMap=new HashMap<String, Integer>();
					for(CgUserGroupMapping u:userGroupMappings){
						// Mappings missing a group id, group, user id or user are skipped
						// entirely.
						if(u.getGroupId()!=null&&u.getGroup()!=null&&u.getUserId()!=null&&u.getUser()!=null){
							if(select.contains(u.getUserId())){
								u.setSelect(true);
							}
							if(!parentMap.containsKey(u.getGroupId())){
								// Groups get indexes in order of first appearance, and parentData,
								// childData and child grow together, so one index addresses the
								// same group in all three. For mappings in groups A, B, A: A gets
								// 0 and B gets 1, and group 0 ends up with two rows.
								parentMap.put(u.getGroupId(), i++);
								HashMap<String, Object> m=new HashMap<String, Object>();
								m.put("name", u.getGroup().getName());
								m.put("id", u.getGroup().getId());
								m.put("userCount", u.getGroup().getUserCount());
								parentData.add(m);
								childData.add(new ArrayList<Map<String,?>>());
								child.add(new ArrayList<CgUserGroupMapping>());
							}
							if(parentMap.containsKey(u.getGroupId())){
								int k=parentMap.get(u.getGroupId());
								HashMap<String, Object> m2=new HashMap<String, Object>();
								m2.put("id", u.getId());
								m2.put("name", u.getUser().getName());
								m2.put("user", u.getUser().getId());
								m2.put("image", u.getUser().getHeadImageUrlLOGO());
								m2.put("select", u.isSelect());
								m2.put("type", 1);
								childData.get(k).add(m2);
								child.get(k).add(u);
							}
						}
					}
					adapter=new MySimpleExpandableListAdapterVariableTemplate(
								SelectUserPracticeStation.this, parentData, R.layout.item_add_user_practice_station_group,
								new String[]{"id","name","userCount"}, 
								new int[]{R.id.add_user_practice_station_group_id,R.id.add_user_practice_station_group_name,R.id.add_user_practice_station_group_usercount},
								childData, new String[]{"name","id","user","image","type","select"}, 
								new int[]{R.id.add_user_practice_station_user_name,R.id.add_user_practice_station_id,R.id.add_user_practice_station_user_id,R.id.add_user_practice_station_user_image,R.id.add_user_practice_station_user_type,R.id.add_user_practice_station_user_checkbox}, 
								"type", itemLayouts);
					listView.setAdapter(adapter);
					listView.setGroupIndicator(null);
					//所有父项视图展开
					int n=0;
					// One group is expanded per distinct group id, indexes 0 up to the group count
					// minus 1; the key itself is not used.
					for(String s:parentMap.keySet()){
						listView.expandGroup(n++);
					}
					break;	

				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_select_user_practice_station);
		userGroupMappings=new ArrayList<CgUserGroupMapping>();
		childData=new ArrayList<List<Map<String,?>>>();
		parentData=new ArrayList<Map<String,?>>();
		child=new ArrayList<List<CgUserGroupMapping>>();
		try{
			select= getIntent().getStringArrayListExtra("select");
		}catch (Exception e) {}
		// A missing extra becomes an empty list, so later contains, add and remove calls have a
		// list to work on.
		if(select==null){
			select=new ArrayList<String>();
		}
		practiceStation=(CgPracticeStation) getIntent().getSerializableExtra("practiceStation");
		// The lists above and the views must exist before getMyClass, since message 100 appends to
		// them and binds listView.
		initHandler();
		initView();
		getMyClass();
	}
	
	private void getMyClass(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					String path=URLUtil.getDomainName() + "/group/getStudent.app";
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("account", myApplication.getUser("cg_user").getAccount());
					
					String PASSWORD_KEY_SRC = "00001111";
					String passwordKey= DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),PASSWORD_KEY_SRC);
				   
					String PASSWORD_KEY_DES = "321cvcxa";
					String encryptedPassword = DesUtil.encryptRandom(passwordKey, PASSWORD_KEY_DES);
					map.put("password", encryptedPassword);
					
					map.put("sign", Signature.getSignatureByDES(map));
					HTTPUtil httpUtil=new HTTPUtil(SelectUserPracticeStation.this);
					String result=httpUtil.sendPOSTRequestAutoSession(path, map, "utf-8");
					try{
						userGroupMappings=gson.fromJson(result, new TypeToken<List<CgUserGroupMapping>>(){}.getType());
						// An empty reply sends nothing, so no adapter is set. A parse failure is
						// printed by the inner catch.
						if(userGroupMappings.size()>0){
							handler.sendEmptyMessage(100);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}));
	}

	@SuppressWarnings("unchecked")
	public void selectAll(View v){
		// The tapped view's parent is the group row. Its image's content description, "on" or
		// "off", serves as that group's select-all state.
		View parent=(View) v.getParent();
		ImageView selectall=(ImageView) parent.findViewById(R.id.add_user_practice_station_group_select);
		int j=0;
		if(selectall.getContentDescription().equals("off")){
			selectall.setContentDescription("on");
			selectall.setImageResource(R.drawable.icon_selected);
			TextView gid=(TextView) parent.findViewById(R.id.add_user_practice_station_group_id);
			// Turns the hidden group id on the row back into the group index through parentMap.
			int p=parentMap.get(gid.getText().toString());
			for(CgUserGroupMapping u:child.get(p)){
				if(!select.contains(u.getUserId())){
					select.add(u.getUserId());
				}
				// Marks each row map the adapter holds for this group. j runs in step with the
				// loop over child, whose order matches childData.
				Map<String, ?> m=(Map)adapter.getChild(p, j++);
				((Map<String,Object>)m).put("select", true);
			}
			adapter.updateChildData(childData, p);
			View[][] vs=adapter.getConvertViews();
			int childsize=child.get(p).size();
			// Only rows that already have a cached view get their checkbox set; null entries are
			// skipped.
			for(int i=0;i<childsize;i++){
				View t=vs[p][i];
				if(t!=null){
					CheckBox cb=(CheckBox) t.findViewById(R.id.add_user_practice_station_user_checkbox);
					if(cb!=null){
						cb.setChecked(true);
					}
				}
			}
		}else{
			selectall.setContentDescription("off");
			selectall.setImageResource(R.drawable.icon_choose);
			TextView gid=(TextView) parent.findViewById(R.id.add_user_practice_station_group_id);
			int p=parentMap.get(gid.getText().toString());
			for(CgUserGroupMapping u:child.get(p)){
				// ArrayList.remove drops one matching occurrence of each user id in this group.
				select.remove(u.getUserId());
				Map<String, ?> m=(Map)adapter.getChild(p, j++);
				((Map<String,Object>)m).put("select", false);
			}
			adapter.updateChildData(childData, p);
			View[][] vs=adapter.getConvertViews();
			int childsize=child.get(p).size();
			for(int i=0;i<childsize;i++){
				View t=vs[p][i];
				if(t!=null){
					CheckBox cb=(CheckBox) t.findViewById(R.id.add_user_practice_station_user_checkbox);
					if(cb!=null){
						cb.setChecked(false);
					}
				}
			}
		}
	}	
	
	public void selectself(View view){
		// The row is the clicked view's parent. The hidden mapping id on it picks which mapping to
		// toggle.
		View row=(View) view.getParent();
		TextView id=(TextView) row.findViewById(R.id.add_user_practice_station_id);
		CheckBox cb=(CheckBox) row.findViewById(R.id.add_user_practice_station_user_checkbox);
		int i=0;
		// The checkbox state before the click decides the direction: unchecked adds the user,
		// checked removes them.
		if(!cb.isChecked()){
			for(CgUserGroupMapping u:userGroupMappings){
				if(u.getId().equals(id.getText().toString())){
					select.add(u.getUserId());
					cb.setChecked(true);
					// i is the mapping's position in the flat userGroupMappings list, including
					// any mappings that case 100 skipped.
					adapter.upDateAttribute("select", true, i);
					u.setSelect(true);
				}
				i++;
			}
		}else{
			for(CgUserGroupMapping u:userGroupMappings){
				if(u.getId().equals(id.getText().toString())){
					select.remove(u.getUserId());
					cb.setChecked(false);
					adapter.upDateAttribute("select", false, i);
					u.setSelect(false);
				}
				i++;
			}
			
		}
	}
	
	public void next(View view){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					String path=URLUtil.getDomainName() + "/practiceStation/setUserPracticeStation.app";
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("id", practiceStation.getId());
					// The selection is sent as one JSON array string of user ids alongside the
					// station id.
					map.put("userIds", gson.toJson(select));
					map.put("account", myApplication.getUser("cg_user").getAccount());
					
					String PASSWORD_KEY_SRC = "00001111";
					String passwordKey= DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),PASSWORD_KEY_SRC);
				   
					String PASSWORD_KEY_DES = "321cvcxa";
					String encryptedPassword = DesUtil.encryptRandom(passwordKey, PASSWORD_KEY_DES);
					map.put("password", encryptedPassword);
					map.put("sign", Signature.getSignatureByDES(map));
					HTTPUtil httpUtil=new HTTPUtil(SelectUserPracticeStation.this);
					String result=httpUtil.sendPOSTRequestAutoSession(path, map, "utf-8");
					// Only the exact reply "1" counts as success; any other reply text is shown as
					// a toast through message -2.
					if(result.equals("1")){
						handler.sendEmptyMessage(4);
					}else{
						Message message = new Message();
						message.getData().putString("value", result);
						message.what = -2;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}								
			}
		}));
	
	}

	private void initView(){
		listView=(ExpandableListView) findViewById(R.id.expandableListView);
	} 
}
