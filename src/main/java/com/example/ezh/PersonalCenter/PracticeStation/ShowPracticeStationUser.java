/*
 * Lists the users assigned to a practice station in a swipe list, with a member count above it.
 * getData POSTs the station id with signed credentials on a worker thread and parses the reply
 * into a list of mappings. Handler message 1 then rebuilds select, the count and the adapter.
 * deleteUser asks for confirmation and calls delete; a server reply of "1" sends message 2, which
 * reloads the list through getData. gotoAddUser opens the picker with the current member ids and
 * reloads when it returns result code 1.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterSwipe;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgPracticeStation;
import com.example.ezh.entity.CgUserPracticeStationMapping;
import com.example.ezh.ui.SwipeListView;
import com.example.ezh.user.ShowUserActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 管理实训站人员，可以查看也可以管理
 */
public class ShowPracticeStationUser extends MyActivity {

    /**
     * Runs on the main thread: 1 redraws the list from userPracticeStationMappings, 2 starts a new
     * fetch, and every other code is ignored.
     */
    private Handler handler;
    private SwipeListView listview;
    private MySimpleAdapterSwipe adapter;
    private List<CgUserPracticeStationMapping> userPracticeStationMappings;
    private CgPracticeStation practiceStation;
    /**
     * User ids of the current members, rebuilt on each refresh and handed to the picker so it
     * knows who is already assigned.
     */
    private ArrayList<String> select;
    private TextView practice_station_user_count;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://刷新成员列表
                        select.clear();
                        // The count is turned into a String because setText with an int would
                        // treat the number as a resource id.
                        practice_station_user_count.setText(userPracticeStationMappings.size()+"");
                        // For example, a reply with three mappings leaves three user ids in select
                        // and shows "3".
                        for (CgUserPracticeStationMapping upsm : userPracticeStationMappings) {
                            select.add(upsm.getUserId());
                        }
                        try {
                            // A new adapter is built on each refresh. The id column holds the
                            // mapping id, not the user id, and deleteUser and gotoShowStudentHome
                            // read that value back from the row.
                            adapter = new SimpleAdapterUtil()
                            .bindSwipe(ShowPracticeStationUser.this, userPracticeStationMappings, listview,
                                    R.layout.item_manage_user_practice_station, new int[]{
                                            R.id.manage_practice_station_user_image, R.id.manage_user_practice_station_id, R.id.manage_user_practice_station_user_name}, new String[]{"user.headImageUrlLOGO", "id", "user.name"});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://删除用户后重新加载
                        // getData only queues a new worker, so calling it from the handler does
                        // not block the main thread.
                        getData();
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any screen started for a result that
        // returns 1 triggers a reload.
        switch (resultCode) {
            case 1:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_practice_station_user);
        select = new ArrayList<String>();
        practiceStation = (CgPracticeStation) this.getIntent().getSerializableExtra("practiceStation");
        // The list and select exist before the first fetch, so message 1 never meets a null list.
        userPracticeStationMappings = new ArrayList<CgUserPracticeStationMapping>();
        practice_station_user_count = (TextView) this.findViewById(R.id.practice_station_user_count);
        initHandler();
        initView();
        getData();
        View view = findViewById(R.id.practice_station_user_hideview);
        // Only users of type 1 see the controls inside this view.
        if (myApplication.getUser("cg_user").getType() == 1) {
             view.setVisibility(View.VISIBLE);
        } else {
             view.setVisibility(View.GONE);
        }
    }


    private void getData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            public void run() {
                try {
                    //创建待传递的参数
                    String path = URLUtil.getDomainName() + "/practiceStation/getUserByPracticeStation.app";
                    //POST方式提交数据
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("id", practiceStation.getId());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("sign", Signature.getSignatureByDES(params));
                    //传递参数
                    String response = new HTTPUtil(ShowPracticeStationUser.this).sendPOSTRequestAutoSession(path,params, "utf-8");
                    try {
                        // 将接收到的JSON数据解析成对象（使用Gson需设置对象变量与JSON字段名相同）
                         userPracticeStationMappings = gson.fromJson(response, new TypeToken<List<CgUserPracticeStationMapping>>() {}.getType());
                        // A null result becomes an empty list, so the count shows 0 and the list
                        // is emptied.
                        if (userPracticeStationMappings == null) {
                            userPracticeStationMappings = new ArrayList<CgUserPracticeStationMapping>();
                        }
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        // A parse failure sends -2, which this handler does not handle, so the old
                        // list stays on screen.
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

    private void delete(final String id) {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            public void run() {
                try {
                    // 创建待传递的参数
                    String path = URLUtil.getDomainName() + "/practiceStation/deleteUserPracticeStation.app";
                    // POST方式提交数据
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // This id is the mapping id taken from the row, sent together with the station
                    // id.
                    params.put("id", id);
                    params.put("practiceStationId", practiceStation.getId());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("sign", Signature.getSignatureByDES(params));
                    // 传递参数
                    String response = new HTTPUtil(ShowPracticeStationUser.this).sendPOSTRequestAutoSession(path,params, "utf-8");
                    try {
                        // 校验服务器返回值
                        if (response.equals("1")) {
                            handler.sendEmptyMessage(2);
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

    public void deleteUser(View view) {//删除成员功能
        // The tapped button's parent is the list row, so both TextViews are looked up inside that
        // one row.
        View viewParent = (View) view.getParent();
        final TextView id = (TextView) (viewParent.findViewById(R.id.manage_user_practice_station_id));
        final TextView name = (TextView) (viewParent.findViewById(R.id.manage_user_practice_station_user_name));
        new AlertDialog.Builder(ShowPracticeStationUser.this)
                .setTitle("确认要把" + name.getText().toString() + "从实习点(" + practiceStation.getPracticeStationName() + ")中移除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read when the user confirms, from the row the dialog was
                        // opened for.
                        delete(id.getText().toString());
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    public void gotoAddUser(View view) {//添加成员功能
        // Request code 1 is sent, but onActivityResult reacts only to the picker's result code.
        startActivityForResult(new Intent(ShowPracticeStationUser.this, SelectUserPracticeStation.class).putExtra("practiceStation", practiceStation).putStringArrayListExtra("select",select), 1);
    }

    private void initView() {
        listview = (SwipeListView) findViewById(R.id.practice_station_user_swipe_list_view);
    }

    public void gotoShowStudentHome(View view) {
        final TextView id = (TextView) (((View) view.getParent()).findViewById(R.id.manage_user_practice_station_id));
        for (CgUserPracticeStationMapping mapping : userPracticeStationMappings) {
            // Rows are matched to mappings by mapping id; the first match opens that user, and a
            // row with no match does nothing.
            if (id.getText().toString().equals(mapping.getId())) {
                startActivity(new Intent(ShowPracticeStationUser.this, ShowUserActivity.class).putExtra("user", mapping.getUser()));
                break;
            }
        }
    }
}
