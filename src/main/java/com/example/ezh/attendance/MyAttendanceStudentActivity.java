/*
 * Shows the student's roll calls in a pull-to-refresh list and lets the student sign one of them.
 * Every server call runs on the shared thread pool and reports back to a main-thread Handler by
 * message code. That Handler rebuilds the adapter, while the workers replace the data list
 * themselves. initData loads the first page, update puts rows fetched with the first held row's
 * uid in front, and toPage appends the next page when scrolling stops near the bottom. Each
 * request carries the account, a re-encrypted password and a DES signature over the other
 * parameters. A successful sign reloads the whole list through initData.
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
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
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
import java.util.Map;

public class MyAttendanceStudentActivity extends MyActivity{
    /**
     * Rows currently shown. It stays null until the first load parses. Each load or merge assigns
     * a new list here rather than editing the old one.
     */
    private List<CgRollCall> data;
    private RefreshableView refreshableView;
    private ListView listview;
    private MySimpleAdapterVariableTemplate adapter;
    private static final long serialVersionUID = 1L;
    private Handler handler;
    /**
     * Maps each isSign value to the row layout used for it. It is rebuilt on every message 4.
     */
    private Map<Object, Integer> itemLayouts;
    /**
     * Creates the Handler that turns worker codes into UI work. -1 ends the refresh animation, -2
     * shows the text stored under "value", -22 restores the scroll position, 5 confirms a sign and
     * reloads, and 4 rebinds the list. Any other code is ignored.
     */
    private void inithandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        refreshableView.finishRefreshing();
                        break;
                    case -2:
                        Toast.makeText(MyAttendanceStudentActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
                        break;
                    case -22:
                    // startItem is set in onScroll as the first visible position plus one. For
                    // example, first visible row 7 gives setSelection(8), so after a page is
                    // appended the list jumps back near where the user stopped.
                    listview.setSelection(startItem);
                    break;
                    case 5:
                        Toast.makeText(MyAttendanceStudentActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
                        // A sign changes a row's isSign value, so the list is reloaded from the
                        // first page rather than patched.
                        initData();
                        break;
                    case 4:
                        try {
                            // item layout chosen by the "isSign" value (0 / 1)
                            itemLayouts=new HashMap<Object,Integer>();
                            itemLayouts.put(0, R.layout.item_student_roll_call0);
                            itemLayouts.put(1, R.layout.item_student_roll_call1);
                                // The four views are filled from the four keys in the same order.
                                // The isSign key also picks the row layout through itemLayouts.
                                adapter = new SimpleAdapterUtil().getbindAdapter(MyAttendanceStudentActivity.this, data, listview, R.layout.item_student_roll_call0, new int[]{R.id.student_roll_call_id, R.id.student_roll_call_curriculumname, R.id.student_roll_call_time,R.id.student_roll_call_issign}, new String[]{"id", "curriculum.curriculumName", "addtime","isSign"}, "isSign",itemLayouts);
                                listview.setAdapter(adapter);
                            // Records the held row count on page. An exception here, such as one
                            // from a null data list, is only printed.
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
        setContentView(R.layout.activity_student_roll_call);
        // The handler must exist before initData, because the worker posts to it. initView must
        // run before messages -1 or 4 touch refreshableView or listview.
        inithandler();
        initView();
        initData();
    }

    /**
     * Fetches the first page and replaces both page and data outright. On failure no message 4 is
     * sent and the old list stays. Message -1 is posted in finally, so the refresh indicator stops
     * either way.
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
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceStudentActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceStudentActivity.this, 50) +1);
                    // The signature is computed over the map as it stands, so it must be added
                    // after every other parameter. Anything put in afterwards would not be
                    // covered.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getStudentRollCall.app", params, "utf-8");
                    // The reply is parsed in two steps: first the Page wrapper, then its data text
                    // as a list of CgRollCall.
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
    /**
     * Starts AddAttendanceActivity. The view argument is not read.
     */
    public void gotoAddAttendance(View v){
        startActivity(new Intent(MyAttendanceStudentActivity.this,AddAttendanceActivity.class));
    }
    /**
     * Pull-to-refresh action. With nothing loaded it falls back to a full initData. Otherwise it
     * asks for rows relative to the first held row's uid and puts them in front, so held [A, B]
     * and fetched [X] become [X, A, B]. An empty or null fetch leaves data as it is but still
     * rebinds through message 4.
     */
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
                    params.put("uid", data.get(0).getUid());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
                    // Same page size as initData. For example, a screen 1920 pixels high with 150
                    // pixels per 50dp row gives 1920/150 = 12 by integer division, plus one = 13.
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceStudentActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceStudentActivity.this, 50) +1);
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/attendance/getStudentRollCall.app", params, "utf-8");
                    Page loadedPage = gson.fromJson(result, Page.class);
                    List<CgRollCall> loaded = gson.fromJson(loadedPage.getData(), new TypeToken<List<CgRollCall>>() {
                    }.getType());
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
                // This is sent after the try block rather than in finally. Every Exception is
                // caught, so the refresh still ends on failure.
                handler.sendEmptyMessage(-1);
            }
        }));
    }
    /**
     * Appends the next page. The page parameter is the number of rows already held, so with 13
     * rows the server is asked for rows from offset 13. Fetched [C, D] after held [A, B] gives [A,
     * B, C, D]. Any failure, including a null data list, is swallowed without a trace. The lock
     * covers only handing the task to the pool, not the request itself.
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
                    params.put("pageSize", ScreenResolutionUtil.get(MyAttendanceStudentActivity.this).heightPixels/ DipUtil.dip2px(MyAttendanceStudentActivity.this, 50) +1);
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/attendance/getStudentRollCall.app", params, "utf-8");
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
                // Always sent, even after a failure. It is queued after message 4, so setSelection
                // runs once the rebuilt adapter has reset the list position.
                handler.sendEmptyMessage(-22);
            }
        }));
    }
    /**
     * Reads the roll call id from the id TextView inside the given view and passes it on as the
     * "id" extra. The view must contain that TextView, or findViewById returns null.
     */
    public void gotoShowAttendance(View v){
        TextView id=(TextView)v.findViewById(R.id.student_roll_call_id);
        startActivity(new Intent(MyAttendanceStudentActivity.this,ShowAttendanceActivity.class).putExtra("id",id.getText().toString()));
    }
    /**
     * Signs the roll call whose id sits in the given row view. Message 1 goes to the location
     * handler before the task is queued. The worker then reads longitude, latitude and address
     * from getLocation() as it stands when the task runs.
     */
    public void signAttendance(View v){
        // Declared final so the worker task can read it.
        final TextView id=(TextView)v.findViewById(R.id.student_roll_call_id);
        myApplication.getLocationHandler().sendEmptyMessage(1);
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
                    params.put("longitude", myApplication.getLocation().getLongitude());
                    params.put("latitude", myApplication.getLocation().getLatitude());
                    params.put("address", myApplication.getLocation().getAddress().address);
                    params.put("rollCallId",id.getText().toString());
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(MyAttendanceStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/attendance/signRollCall.app", params, "utf-8");
                    // Only a reply of exactly "1" counts as success. Any other reply text is shown
                    // to the user as it stands. A null reply or a missing location throws and
                    // falls to the fixed failure text below.
                    if(result.equals("1")) {
                        handler.sendEmptyMessage(5);
                    }else{
                        Message msg = new Message();
                        msg.what=-2;
                        msg.getData().putString("value",result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what=-2;
                    msg.getData().putString("value","签到失败");
                    handler.sendMessage(msg);
                }
                // Ends the refresh indicator even though signing does not start one.
                handler.sendEmptyMessage(-1);
            }
        }));
    }
    public void gotoAbsenceFromDutyRecord(View v){
        startActivity(new Intent(MyAttendanceStudentActivity.this,AbsenceFromDutyRecordActivity.class));
    }
    private class myOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // lastItem and startItem are inherited fields. For example, 6 visible rows starting at
            // 7 give lastItem 12 and startItem 8.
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
                        // d is how far, in pixels, the last child's bottom lies below the list's
                        // bottom. A row ending at 1950 in a list 1920 high gives 30, which is
                        // under 40, so toPage runs. When the rows do not fill the list, d is
                        // negative and toPage runs too.
                        int d = (v.getBottom() - view.getHeight());
                        if(d<40){
                            toPage();
                        }
                    }
                    break;
                // Nothing is loaded while scrolling is in progress; loading waits for the idle
                // state.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }
    }
}
