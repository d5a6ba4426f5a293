/*
 * Lists teachers fetched from the server and lets the user tick them as recipients of a notice,
 * then posts it. onCreate starts with an empty selection, reads the notice from the intent and
 * calls getData, which fetches users on a pool thread and posts message 1 to bind the list.
 * selectself toggles one teacher in the select list and in the adapter's row data. next sends the
 * notice with the chosen ids; on the reply "1" it sets result code 1 and closes. A result code 1
 * returning to this screen reloads the list.
 */
package com.example.ezh.notice;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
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
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgUser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectTeacherNoticeActivity extends MyActivity {

    private List<CgUser> users;
    private ListView listview;
    private MySimpleAdapter adapter;
    private Handler handler;
    private TextView practice_station_user_count;
    private CgNotice notice;
    private ArrayList<String> select;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                getData();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(SelectTeacherNoticeActivity.this);
        setContentView(R.layout.activity_select_teacher_notice);
        // Begins empty; unlike the student screen, no preselection is read from the intent.
        select=new ArrayList<String>();
        notice=(CgNotice)getIntent().getSerializableExtra("notice");
        practice_station_user_count=(TextView)findViewById(R.id.practice_station_user_count);
        initHandler();
        initView();
        getData();
    }

    /**
     * 获得老师
     */
    private void getData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request body is account, the password decrypted and re-encrypted with
                    // DesUtil keys, and a sign computed after both are put.
                    String path = URLUtil.getDomainName() + "/user/getTeacher.app";
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                            "00001111"),"321cvcxa"));
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(SelectTeacherNoticeActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        users = gson.fromJson(str, new TypeToken<List<CgUser>>() {
                        }.getType());
                        // 1 when the parsed list is non-null, else -2; the finally block then
                        // always posts -1, and the switch has no case for -2 or -1.
                        handler.sendEmptyMessage(users != null ? 1 : -2);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(-2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(-1);
                }

            }
        }));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
    }
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:// 列表显示
                        // Each rebuild starts with no teachers chosen, since the new rows carry
                        // only the server's select values.
                        select.clear();
                        // Shows how many teachers the server returned.
                        practice_station_user_count.setText(users.size()+"");
                        try {
                            // Binds each CgUser to a row, pairing the field names by position with
                            // the four view ids.
                            adapter = new SimpleAdapterUtil().bind(SelectTeacherNoticeActivity.this, users, listview,
                                    R.layout.item_add_user_practice_station_user, new int[]{R.id.add_user_practice_station_user_name,
                                            R.id.add_user_practice_station_id, R.id.add_user_practice_station_user_image, R.id.add_user_practice_station_user_checkbox},
                                    new String[]{"name", "id", "headImageUrlLOGO", "select"});
                            listview.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        getData();
                        break;
                    case 4:
                        // Reached when next gets "1"; the caller sees result code 1 with no data.
                        setResult(1);
                        finish();
                        break;
                }
            }

        };

    }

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
                    // The chosen teacher ids are sent as a JSON array.
                    params.put("userIds",gson.toJson(select));
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                            "00001111"),"321cvcxa"));
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(SelectTeacherNoticeActivity.this).sendPOSTRequestAutoSession(path, params, "utf-8");
                    if (str.equals("1")){
                        handler.sendEmptyMessage(4);
                    }else{
                        // Any reply other than "1" is sent as message -2 with the text under
                        // "value".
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


    /**
     * Matches the row's hidden id text against each user; i counts the user's position in users,
     * which is the adapter row index passed to upDateAttribute.
     */
    public void selectself(View view) {
        View parent=(View)view.getParent();
        TextView id=(TextView)parent.findViewById(R.id.add_user_practice_station_id);
        int i=0;
        CheckBox check=(CheckBox)parent.findViewById(R.id.add_user_practice_station_user_checkbox);
        for(CgUser user:users){
            if (user.getId().equals(id.getText().toString())){
                if (!check.isChecked()){
                    // Guards against listing the same teacher twice.
                    if (!select.contains(user.getId())){
                        select.add(user.getId());
                    }
                    check.setChecked(true);
                    adapter.upDateAttribute("select",true,i);
                    user.setSelect(true);
                }else{
                    // Unticking removes the id and clears the row's stored select flag.
                    select.remove(user.getId());
                    check.setChecked(false);
                    adapter.upDateAttribute("select",false,i);
                    user.setSelect(false);
                }
            }
            i++;
        }
    }

}
