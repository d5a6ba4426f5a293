/*
 * Lets the user pick students, grouped by class, as recipients of a notice, then posts the notice
 * to the server. onCreate reads the preselected user ids and the notice from the intent, and
 * getMyClass fetches the student-to-group mappings on a pool thread and posts message 100. The
 * handler then builds one parent row per group id and one child row per mapping. selectAll and
 * selectself keep the select list, the adapter's child row maps and the visible checkboxes in
 * step. next sends the notice with the selected ids; on the reply "1" the ids go back to the
 * caller with result code 1 and the screen closes.
 */
package com.example.ezh.notice;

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
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectStudentNoticeActvity extends MyActivity {
    private ExpandableListView listView;
    /**
     * Mappings parsed from the server reply; each ties one user to one group and carries the
     * select flag that selectself updates.
     */
    private List<CgUserGroupMapping> userGroupMappings;
    private MySimpleExpandableListAdapterVariableTemplate adapter;
    /**
     * Row maps shown by the adapter, one inner list per group, built in the same order as child.
     */
    private List<List<Map<String, ?>>> childData;
    /**
     * Mapping objects at the same group and child positions as childData, so child.get(g).get(i)
     * is the student shown in row i of group g.
     */
    private List<List<CgUserGroupMapping>>child;
    private List<Map<String, ?>> parentData;
    private Handler handler;
    /**
     * Row type to layout; only type 1 is registered, and every child row puts 1 under "type".
     */
    private Map<Object, Integer> itemf;
    /**
     * Group id to its index in parentData, childData and child; filled in first-seen order while
     * message 100 is handled.
     */
    private Map<String,Integer> parentMap;
    /**
     * User ids currently chosen; starts from the intent extra, is sent as userIds by next and is
     * returned to the caller by message 4.
     */
    private ArrayList<String> select;
    private CgNotice notice;
    private void initHandler() {
        // Created in onCreate on the main thread so the pool threads in getMyClass and next can
        // hand results back for UI work.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Posted by getMyClass only after userGroupMappings has been replaced with a
                    // non-empty list.
                    case 100:
                        itemf = new HashMap<Object, Integer>();
                        // 设置child 的布局
                        itemf.put(1, R.layout.item_add_user_practice_station_user);
                        int parentMapCount = 0;

                        parentMap = new HashMap<String, Integer>();
                        for (CgUserGroupMapping userGroupMapping : userGroupMappings) {
                            // Users passed in by the caller start out ticked.
                            if (select.contains(userGroupMapping.getUserId())){
                                userGroupMapping.setSelect(true);
                            }
                            // The first mapping of a group assigns the next index; for group ids
                            // A, B, A this gives parentMap {A:0, B:1}, two parent rows, and child
                            // lists of sizes 2 and 1.
                            if (!parentMap.containsKey(userGroupMapping.getGroupId())) {// 如果不包含班级，就创建班级
                                parentMap.put(userGroupMapping.getGroupId(), parentMapCount++);
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("name", userGroupMapping.getGroup().getName());
                                item.put("id",userGroupMapping.getGroup().getId());
                                item.put("userCount",userGroupMapping.getGroup().getUserCount());
                                parentData.add(item);
                                childData.add(new ArrayList<Map<String, ?>>());
                                child.add(new ArrayList<CgUserGroupMapping>());
                            }
                            int index = parentMap.get(userGroupMapping.getGroupId());
                            Map<String,Object> item=new HashMap<String,Object>();
                            item.put("id",userGroupMapping.getId());
                            item.put("name",userGroupMapping.getUser().getName());
                            item.put("user",userGroupMapping.getUser().getId());
                            item.put("image",userGroupMapping.getUser().getHeadImageUrlLOGO());
                            // Bound to the row checkbox, so preselected students appear checked.
                            item.put("select",userGroupMapping.isSelect());
                            item.put("type",1);
                            childData.get(index).add(item);
                            // 同时设置子数据
                            child.get(index).add(userGroupMapping);

                        }
                        // Group keys id, name and userCount fill the three group views; the six
                        // child keys pair by position with the six child view ids, and "type"
                        // picks the row layout from itemf.
                        adapter = new MySimpleExpandableListAdapterVariableTemplate(SelectStudentNoticeActvity.this,
                                parentData, R.layout.item_add_user_practice_station_group, new String[] { "id","name",
                                "userCount" }, new int[] { R.id.add_user_practice_station_group_id,R.id.add_user_practice_station_group_name,
                                R.id.add_user_practice_station_group_usercount }, childData,
                                new String[] {"name","id","user","image","type","select"}, new int[] { R.id.add_user_practice_station_user_name,R.id.add_user_practice_station_id,R.id.add_user_practice_station_user_id,
                                R.id.add_user_practice_station_user_image,R.id.add_user_practice_station_user_type ,R.id.add_user_practice_station_user_checkbox},
                                "type",itemf);
                        listView.setAdapter(adapter);
                        listView.setGroupIndicator(null);
                        // Expands as many groups as parentMap holds, that is indices 0 to n-1.
                        int pCount = 0;
                        for (String key : parentMap.keySet()) {
                            listView.expandGroup(pCount++);
                        }
                        break;

                    // Sent by next when the server answers "1".
                    case 4:
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("select", select);
                        setResult(1,intent);
                        finish();
                        break;
                    // Sent by next with the server's reply under "value".
                    case -2:
                        Toast.makeText(SelectStudentNoticeActvity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }

        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(SelectStudentNoticeActvity.this);
        setContentView(R.layout.activity_select_student_notice);
        userGroupMappings = new ArrayList<CgUserGroupMapping>();
        childData = new ArrayList<List<Map<String, ?>>>();
        parentData = new ArrayList<Map<String, ?>>();
        child = new ArrayList<List<CgUserGroupMapping>>();
        // Any exception while reading the extra leaves select null, which the check below replaces
        // with an empty list.
        try{
            select = getIntent().getStringArrayListExtra("select");
        }catch (Exception e){

        }
        if (select==null){
            select=new ArrayList<String>();
        }
        notice=(CgNotice)getIntent().getSerializableExtra("notice");
        // The handler must exist before getMyClass starts, since its background thread posts to
        // it.
        initHandler();
        initView();
        getMyClass();
    }

    /**
     * 获得我的教室
     */
    private void getMyClass() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request body is account, the re-encrypted password and a sign value computed
                    // from those two entries.
                    String path = URLUtil.getDomainName() + "/group/getStudent.app";
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one DesUtil key and encrypted again
                    // with another before sending.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                            "00001111"),"321cvcxa"));
                    // Put last so the signature is computed after account and password are in the
                    // map.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(SelectStudentNoticeActvity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                            // A reply that is not a JSON list, or parses to null, throws here and
                            // is only logged, so the list stays empty.
                            userGroupMappings = gson.fromJson(str, new TypeToken<List<CgUserGroupMapping>>() {
                            }.getType());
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
    /**
     * Toggles every student of a group; the on/off state lives in the group image's content
     * description, "off" meaning not all selected.
     */
    public void selectAll(View v) {
        View parent= (View) v.getParent();
        // Row views the adapter has created, indexed [group][child]; null slots are rows never
        // drawn and are skipped below.
        View[][] views=adapter.getConvertViews();
        ImageView imageView=(ImageView)parent.findViewById(R.id.add_user_practice_station_group_select);
        if (imageView.getContentDescription().equals("off")){
            imageView.setContentDescription("on");
            imageView.setImageResource(R.drawable.icon_selected);
            TextView textView=(TextView)parent.findViewById(R.id.add_user_practice_station_group_id);
            // The hidden group id text is mapped back to the group's index.
            int group=parentMap.get(textView.getText().toString());
            int i=0;
            for(CgUserGroupMapping userGroupMapping:child.get(group)){
                // Skips ids already chosen so a student is never listed twice.
                if (!select.contains(userGroupMapping.getUserId())){
                    select.add(userGroupMapping.getUserId());
                }
                // i follows the order of child.get(group), which matches the adapter's child
                // positions.
                Map<String ,Object> map=(Map<String, Object>)adapter.getChild(group,i++);
                map.put("select",true);
            }
            // Hands the changed row maps to the adapter; the loop after it ticks rows already on
            // screen.
            adapter.updateChildData(childData,group);
            int count=child.get(group).size();
            for(int i1 =0;i1<count;i1++){
                View view=views[group][i1];
                if (view==null){
                    continue;
                }
                CheckBox checkBox=(CheckBox)view.findViewById(R.id.add_user_practice_station_user_checkbox);
                if (checkBox==null){
                    continue;
                }
                checkBox.setChecked(true);
            }
        }else{
            imageView.setContentDescription("off");
            imageView.setImageResource(R.drawable.icon_choose);
            TextView textView=(TextView)parent.findViewById(R.id.add_user_practice_station_group_id);
            int group=parentMap.get(textView.getText().toString());
            int i=0;
            for(CgUserGroupMapping userGroupMapping:child.get(group)){
                // Drops each student of the group from the chosen ids.
                select.remove(userGroupMapping.getUserId());
                Map<String ,Object> map=(Map<String, Object>)adapter.getChild(group,i++);
                map.put("select",false);
            }
            adapter.updateChildData(childData, group);
            int count=child.get(group).size();
            for(int i1 =0;i1<count;i1++){
                View view=views[group][i1];
                if (view==null){
                    continue;
                }
                CheckBox checkBox=(CheckBox)view.findViewById(R.id.add_user_practice_station_user_checkbox);
                if (checkBox==null){
                    continue;
                }
                checkBox.setChecked(false);
            }

        }
    }
    /**
     * Toggles one student; the row's hidden id text is matched against each mapping id, and the
     * checkbox state before the change decides whether to add or remove.
     */
    public void selectself(View view) {
        View parent=(View)view.getParent();
        TextView id=(TextView)parent.findViewById(R.id.add_user_practice_station_id);
        int i=0;
        CheckBox check=(CheckBox)parent.findViewById(R.id.add_user_practice_station_user_checkbox);
        if (!check.isChecked()){
            for(CgUserGroupMapping userGroupMapping:userGroupMappings){

                if (userGroupMapping.getId().equals(id.getText().toString())){
                    select.add(userGroupMapping.getUserId());
                    Log.i("控制台",gson.toJson(select));
                    check.setChecked(true);
                    ((Map<String, Object>) adapter.getChild(parentMap.get(userGroupMapping.getGroupId()), child.get(parentMap.get(userGroupMapping.getGroupId())).indexOf(userGroupMapping))).put("select", true);
                    userGroupMapping.setSelect(true);
                }
                i++;
            }

        }else{
            for(CgUserGroupMapping userGroupMapping:userGroupMappings){

                Log.i("控制台",userGroupMapping.getId()+" ,, "+id.getText().toString());
                if (userGroupMapping.getId().equals(id.getText().toString())){
                    select.remove(userGroupMapping.getUserId());
                    Log.i("控制台",gson.toJson(select));
                    check.setChecked(false);
                    ((Map<String, Object>) adapter.getChild(parentMap.get(userGroupMapping.getGroupId()), child.get(parentMap.get(userGroupMapping.getGroupId())).indexOf(userGroupMapping))).put("select", false);
                    userGroupMapping.setSelect(false);
                }
                i++;
            }
        }
    }

    /**
     * Posts the notice with title, content, brief and userIds, the chosen ids as a JSON array,
     * plus the same signed credentials as getMyClass.
     */
    public void next(View v){
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String path = URLUtil.getDomainName() + "/notice/addNotice.app";
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title",notice.getTitle());
                    params.put("noticeContent",notice.getNoticeContent());
                    params.put("noticeContentBrief",notice.getNoticeContentBrief());
                    params.put("userIds",gson.toJson(select));
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                            "00001111"),"321cvcxa"));
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(SelectStudentNoticeActvity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    // "1" means success and triggers message 4; any other text goes to message -2
                    // for a toast.
                    if (str.equals("1")){
                        handler.sendEmptyMessage(4);
                    }else{
                        // The reply text travels in the message's data bundle under "value".
                        Message message=new Message();
                        message.getData().putString("value",str);
                        message.what=-2;
                        handler.sendMessage(message);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }));
    }

    private void initView() {
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
    }
}
