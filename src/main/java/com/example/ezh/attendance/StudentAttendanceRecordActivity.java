/*
 * Shows one student's attendance records as a paged list, optionally filtered by a date picked in
 * CalendarActivity. initData fetches the first page into objs, and toPage appends later pages when
 * the list is scrolled to its bottom. Both post message 4, whose handler rebuilds the
 * AttendanceView list and the adapter from all of objs and picks each row's layout by its type.
 * The page parsed from the last response supplies the next page value. startItem, set by the
 * scroll listener, is used by message -22 to restore the position after a load.
 */
package com.example.ezh.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.ezh.CalendarActivity;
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
import com.example.ezh.entity.CgUser;
import com.example.ezh.entity.view.AttendanceView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentAttendanceRecordActivity extends MyActivity {
    /**
     * Null until the calendar returns a date; while it is null, the date parameter is left out of
     * requests.
     */
    private String selectDate;
    /**
     * The student whose records are listed, read from the launching intent; its id is sent as
     * userId.
     */
    private CgUser user;
    private ListView listview;
    private Handler handler;
    private List<AttendanceView> attendances;
    /**
     * Raw rows from the server, each six values in the order AttendanceView's constructor takes
     * them; toPage appends later pages to this list.
     */
    private List<Object[]> objs;
    private MySimpleAdapterVariableTemplate adapter;
    /**
     * Maps a row's type value to its layout; rebuilt on each message 4.
     */
    private Map<Object, Integer> itemLayouts;


    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4: {
                        try {
                            itemLayouts = new HashMap<Object, Integer>();

                            // Type -1 uses the same layout as the adapter's default, and types 1
                            // and 2 each have their own layout.
                            itemLayouts.put(-1, R.layout.item_student_attendance_record_0);
                            itemLayouts.put(1, R.layout.item_student_attendance_record_1);
                            itemLayouts.put(2, R.layout.item_student_attendance_record_2);

                            attendances = new ArrayList<>();
                            // Rebuilt from every row in objs, so after toPage appends, the whole
                            // list gets a new adapter; message -22 then scrolls back to startItem.
                            for (Object[] obj : objs) {
                                attendances.add(new AttendanceView(obj[0], obj[1], obj[2], obj[3], obj[4], obj[5]));
                            }

                            // Column ids and property names pair up by position; "type" names the
                            // property whose value selects the row layout from itemLayouts.
                            adapter = new SimpleAdapterUtil().getbindAdapter(StudentAttendanceRecordActivity.this,
                                    attendances,
                                    listview,
                                    R.layout.item_student_attendance_record_0,
                                    new int[]{
                                            R.id.student_attendance_id,
                                            R.id.student_attendance_type,
                                            R.id.student_attendance_time,
                                            R.id.student_attendance_latitude,
                                            R.id.student_attendance_longitude,
                                            R.id.student_attendance_address
                                    },
                                    new String[]{
                                            "id",
                                            "type",
                                            "addtime",
                                            "latitude",
                                            "longitude",
                                            "address"
                                    },
                                    "type",
                                    itemLayouts
                            );

                            listview.setAdapter(adapter);
                            // The number of loaded rows is stored as the page value that toPage
                            // sends next; e.g. with 8 rows loaded, the next request sends page 8.
                            page.setPage(attendances.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case -22: {
                        // Scrolls back to the row saved by the scroll listener after the list has
                        // been rebuilt.
                        listview.setSelection(startItem);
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
        setContentView(R.layout.activity_student_attendance_record);

        user = (CgUser) getIntent().getSerializableExtra("user");

        initHandler();

        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled; it carries the picked date, and the list is then reloaded
        // from the first page.
        switch (resultCode) {
            case 1: {
                selectDate = data.getStringExtra("date");
                initData();
            }
            break;
        }
    }

    public void gotoCalendar(View v) {
        // Passes the current date, if there is one, so the calendar can open on it; request code 1
        // either way.
        if (selectDate != null)
            startActivityForResult(new Intent(StudentAttendanceRecordActivity.this, CalendarActivity.class).putExtra("date", selectDate), 1);
        else
            startActivityForResult(new Intent(StudentAttendanceRecordActivity.this, CalendarActivity.class), 1);
    }

    private void initData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops rows from earlier pages before the new query; objs is then replaced by
                    // the parsed response.
                    if (objs != null)
                        objs.clear();

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    if (selectDate != null)
                        params.put("date", selectDate);
                    params.put("userId", user.getId());
                    // pageSize is the number of 200-dip rows that fit the screen height, plus one;
                    // if 200 dip comes to 600 px on a 1920 px screen, 1920 / 600 = 3 in integer
                    // division, plus 1 gives 4.
                    params.put("pageSize", ScreenResolutionUtil.get(StudentAttendanceRecordActivity.this).heightPixels / DipUtil.dip2px(StudentAttendanceRecordActivity.this, 200.0F) + 1);
                    // Added last so that the signature covers every other parameter.
                    params.put("sign", Signature.getSignatureByDES(params));
                    HTTPUtil h = new HTTPUtil(StudentAttendanceRecordActivity.this);

                    String url = URLUtil.getDomainname() + "/attendance/getStudentAttendance.app";

                    String response = h.sendPOSTRequestAutoSession(url, params, "utf-8");

                    // The response parses as a Page whose data field is parsed again into rows;
                    // page is kept for the next toPage.
                    page = gson.fromJson(response, Page.class);

                    objs = gson.fromJson(page.getData(), new TypeToken<List<Object[]>>() {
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
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnScrollListener(new myOnScrollListener());
    }

    private class myOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the first visible position plus one and the last visible position; e.g.
            // positions 5 to 9 visible give startItem 6 and lastItem 9.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            startItem = firstVisibleItem + 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the next page is loaded if the bottom of the last visible
            // child is less than 40 px below the list's height, which includes any negative
            // difference.
            if (scrollState == SCROLL_STATE_IDLE) {
                View v = view.getChildAt(view.getChildCount() - 1);
                if (v != null) {
                    int bottom = v.getBottom();
                    if (bottom - view.getHeight() < 40) {
                        toPage();
                    }
                }
            }
        }
    }

    /**
     * Requests the page named by page.getPage(), appends its rows to objs and posts message 4 to
     * rebuild the list. The method is synchronized, but it only submits the task; the request runs
     * later on a pool thread.
     */
    private synchronized void toPage() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("page", page.getPage());
                    if (selectDate != null)
                        params.put("date", selectDate);
                    params.put("userId", user.getId());
                    params.put("pageSize", ScreenResolutionUtil.get(StudentAttendanceRecordActivity.this).heightPixels / DipUtil.dip2px(StudentAttendanceRecordActivity.this, 200.0F) + 1);
                    params.put("sign", Signature.getSignatureByDES(params));
                    HTTPUtil h = new HTTPUtil(StudentAttendanceRecordActivity.this);

                    String url = URLUtil.getDomainName() + "/attendance/getStudentAttendance.app";

                    String response = h.sendPOSTRequestAutoSession(url, params, "utf-8");

                    page = gson.fromJson(response, Page.class);

                    List<Object[]> objList = gson.fromJson(page.getData(), new TypeToken<List<Object[]>>() {
                    }.getType());

                    // An empty or null page adds nothing, but message 4 is still sent and rebuilds
                    // the list from the existing rows.
                    if (objList != null && objList.size() > 0)
                        objs.addAll(objList);
                    Message m = new Message();
                    m.what = 4;
                    handler.sendMessage(m);
                } catch (Exception e) {
                }

                // Sent whether or not the request succeeded, because exceptions above are
                // swallowed, so the scroll position is restored in both cases.
                handler.sendEmptyMessage(-22);
            }
        }));
    }
}
