/*
 * Shows the teacher's roll calls in a pull-to-refresh list that can grow at both ends. Worker
 * tasks on the shared pool post codes to a main-thread Handler. initData replaces the list with
 * the first page, update puts rows fetched by the first row's uid in front, and toPage appends the
 * page that starts at the current row count. Each rebuild goes through message 4, which binds the
 * adapter and records the row count on page. Tapping a row opens its details by the id shown in
 * it.
 */
package com.example.ezh.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgRollCall;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class MyAttendanceTeacherActivity extends MyActivity{
    /**
     * Rows currently displayed. It stays null until the first load parses and gets a new list on
     * every merge.
     */
    private List<CgRollCall> data;
    private RefreshableView refreshableView;
    private ListView listview;
    private MySimpleAdapter adapter;
    private static final long serialVersionUID = 1L;
    private Handler handler;
    /**
     * Main-thread dispatch. -1 ends the refresh animation, -22 scrolls back to startItem after a
     * page is appended, and 4 rebinds the list. Other codes are ignored.
     */
    private void inithandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        refreshableView.finishRefreshing();
                        break;
                    case -22:
                        listview.setSelection(startItem);
                        break;
                    case 4:
                        try {
                            // Binds one layout for every row. The four views are filled from the
                            // four keys in the same order, including each roll call's group name
                            // and curriculum name.
                            adapter = new SimpleAdapterUtil().bind(MyAttendanceTeacherActivity.this, data, listview, R.layout.item_teacher_roll_call, new int[]{R.id.teacher_roll_call_id, R.id.teacher_roll_call_curriculumname, R.id.teacher_roll_call_groupname, R.id.teacher_roll_call_time}, new String[]{"id", "curriculum.curriculumName", "group.name", "addtime"});
                            listview.setAdapter(adapter);
                            // Stores the held row count on page. A null data list throws here, and
                            // the exception is only printed.
                            page.setPage(data.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_teacher_roll_call);
        // The handler must exist before initData posts to it. initView must run before messages -1
        // or 4 reach refreshableView or listview.
        inithandler();
        initView();
        initData();
    }
    /**
     * Loads the first page, replacing page and data. The finally block sends -1 whether or not the
     * request or parse fails. Message 4 is sent only after both parse.
     */
    private void initData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // stored password is decrypted with the local key and re-encrypted for transport
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
                    // one page fills the screen with 50dp rows, plus one
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceTeacherActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceTeacherActivity.this, 50) +1);
                    // The signature covers the map as it stands, so it has to be added last.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getTeacherRollCall.app", params, "utf-8");
                    page = gson.fromJson(result, Page.class);
                    data = gson.fromJson(page.getData(), new TypeToken<List<CgRollCall>>() {
                    }.getType());
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(-1);
                }
            }
        }));
    }
    private void initView() {
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        }, R.id.refreshable_view);
       listview=(ListView)findViewById(R.id.listview);
        listview.setOnScrollListener(new myOnScrollListener());


    }
    public void gotoAddAttendance(View v){
        startActivity(new Intent(MyAttendanceTeacherActivity.this,AddAttendanceActivity.class));
    }
    private void update(){
        if (data == null || data.size() == 0) {
            initData();
            return;
        }
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The uid of the first held row tells the server which rows to return for the
                    // front of the list.
                    params.put("uid", data.get(0).getUid());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
                    // For example, a screen 1920 pixels high and 150-pixel rows give 1920/150 =
                    // 12, plus one = 13 rows per request.
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceTeacherActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceTeacherActivity.this, 50) +1);
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getTeacherRollCall.app", params, "utf-8");
                    Page loadedPage = gson.fromJson(result, Page.class);
                    List<CgRollCall> loaded = gson.fromJson(loadedPage.getData(), new TypeToken<List<CgRollCall>>() {
                    }.getType());
                    // Held [A, B] and fetched [X] become [X, A, B]. An empty or null fetch keeps
                    // data but still rebinds.
                    if (loaded != null && loaded.size() > 0) {
                        loaded.addAll(data);
                        data = loaded;
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every Exception is caught above, so this always runs and the refresh animation
                // stops.
                handler.sendEmptyMessage(-1);
            }
        }));
    }
    /**
     * The page parameter is the count of rows already held. With 13 rows, fetched [N, O] go after
     * them to make 15. Failures are swallowed silently. The lock covers only queuing the task, not
     * the request.
     */
    private synchronized void toPage(){
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
                    params.put("page", data.size());
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceTeacherActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceTeacherActivity.this, 50) +1);
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceTeacherActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/attendance/getTeacherRollCall.app", params, "utf-8");
                    page = gson.fromJson(result, Page.class);
                    List<CgRollCall> loaded = gson.fromJson(page.getData(), new TypeToken<List<CgRollCall>>() {
                    }.getType());
                    if (loaded != null&& loaded.size() > 0) {
                        loaded.addAll(0, data);
                        data = loaded;
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
                // Sent whether or not the fetch worked. Queued after message 4, it scrolls back
                // once the new adapter is in place.
                handler.sendEmptyMessage(-22);
            }
        }));
    }
    /**
     * Opens ShowRollCallActivity with the id read from the TextView inside the given view as the
     * "id" extra.
     */
    public void gotoShowRollCall(View v){
        TextView id=(TextView)v.findViewById(R.id.teacher_roll_call_id);
        startActivity(new Intent(MyAttendanceTeacherActivity.this,ShowRollCallActivity.class).putExtra("id",id.getText().toString()));
    }
    private class myOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, 6 visible rows starting at position 4 give lastItem 9 and startItem 5.
            // startItem is what -22 restores.
            lastItem = firstVisibleItem + visibleItemCount-1;
            startItem= firstVisibleItem+1;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // load the next page once the last row is near the bottom edge
                    View v=view.getChildAt(view.getChildCount()-1);
                    if (v!=null){
                        // Gap in pixels between the last child's bottom and the list's bottom. A
                        // gap under 40, or a negative gap when the rows do not fill the list,
                        // triggers toPage.
                        int d = (v.getBottom() - view.getHeight());
                        if(d<40){
                            toPage();
                        }
                    }
                    break;
                // Active scrolling never loads; only the idle state checks the bottom edge.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }
    }
}
