/*
 * Shows one roll call, fetched from the server by the id in the launching intent, and lets the
 * user end it. getData and next each send a signed POST on the shared thread pool, store the
 * parsed CgRollCall in rollCall and send message 100. The handler for message 100 refreshes the
 * counts, binds the detail views and uses the end time to decide whether to show the end button
 * and run the elapsed-time thread. That thread reads rollCall and sdf, and it is started only from
 * the 100 branch, after sdf exists. Message 111 fetches the current roll call again, and onDestroy
 * interrupts the timer.
 */
package com.example.ezh.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.attendance.studentslist.AbsenceFromDutyStudentActivity;
import com.example.ezh.attendance.studentslist.BeOutOnDutyStudentActivity;
import com.example.ezh.attendance.studentslist.LeaveStudentActivity;
import com.example.ezh.attendance.studentslist.NoSignStudentActivity;
import com.example.ezh.entity.CgRollCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShowRollCallActivity extends MyActivity {

    /**
     * Created in initHandler, on the main thread in onCreate, before any fetch starts; worker
     * threads post here so that views are changed only on that thread.
     */
    private Handler handler;
    /**
     * Replaced as a whole by each parsed response and passed as an extra to the student-list
     * screens, so it is null until the first fetch returns.
     */
    private CgRollCall rollCall;
    private TextView show_rollcall_count0;
    private TextView show_rollcall_count1;
    private TextView show_rollcall_count2;
    private TextView show_rollcall_count3;
    private List<View> views;
    private Button show_rollcall_endbutton;
    /**
     * Non-null only while the roll call has no parseable end time; an old timer is interrupted
     * before being replaced, so it returns at its next sleep.
     */
    private Thread timerThread;
    /**
     * Assigned only in the 100 branch, which the timer relies on having run first.
     */
    private SimpleDateFormat sdf;

    // Posts the elapsed running time of the roll call once per second until interrupted or its start time cannot be read
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // The time is recomputed from addtime on each tick, so the label follows the
                    // current rollCall after a refresh; e.g. 125 s elapsed gives 125 / 60 = 2
                    // minutes and 125 % 60 = 5 seconds.
                    long start = sdf.parse(rollCall.getAddtime()).getTime();
                    long elapsed = System.currentTimeMillis();
                    elapsed = (elapsed - start) / 1000;
                    long minutes = elapsed / 60;
                    long seconds = elapsed % 60;
                    String value = "" + (int) minutes + "分" + (int) seconds + "秒";
                    Message msg = handler.obtainMessage(110);
                    msg.getData().putString("value", value);
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // A parse failure or a null addtime ends the timer; only a later message 100
                    // starts a new one.
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticking thread so it no longer posts messages after the activity is gone.
        if (timerThread != null)
            timerThread.interrupt();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1: {
                        Toast.makeText(ShowRollCallActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
                    }
                    break;

                    case 100: {
                        // Created here so that it exists before the timer below can start and
                        // parse with it.
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = null;
                        // A null or malformed end time leaves d null; the exception is swallowed
                        // so that the check below treats the roll call as still running.
                        try {
                            d = sdf.parse(rollCall.getEndtime());
                        } catch (Exception e) {
                        }

                        // No usable end time means the roll call is still open, so the end button
                        // is shown and the timer is started again.
                        if (rollCall.getEndtime() == null || rollCall.getEndtime().length() < 1 || d == null) {
                            show_rollcall_endbutton.setVisibility(View.VISIBLE);

                            if (timerThread != null)
                                timerThread.interrupt();
                            timerThread = new Thread(runnable);
                            timerThread.start();
                        } else
                            try {
                                // Ended roll call: any running timer is stopped and the end button
                                // is hidden.
                                if (timerThread != null)
                                    timerThread.interrupt();
                                timerThread = null;
                                show_rollcall_endbutton.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }

                        // Each count view gets its number with a suffix; the view numbering does
                        // not follow the order used here.
                        show_rollcall_count2.setText(rollCall.getAbsenceFromDutyCount() + "人");
                        show_rollcall_count3.setText(rollCall.getLeave() + "人");
                        show_rollcall_count1.setText(rollCall.getBeOutOnDuty() + "人");
                        show_rollcall_count0.setText(rollCall.getUserSumNumber() + "人");

                        try {
                            // Passes the five detail views collected in onCreate and the "data."
                            // prefix to SimpleAdapterUtil, which fills them from rollCall.
                            new SimpleAdapterUtil().bindViewByTag(ShowRollCallActivity.this, rollCall, views, "data.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case 110: {
                        // Rewrites the end button label with the elapsed-time text sent by the
                        // timer.
                        show_rollcall_endbutton.setText("已运行：" + msg.getData().getString("value") + "，点击结束");
                    }
                    break;

                    case 111: {
                        getData(rollCall.getId());
                    }
                    break;
                }
            }
        };
    }

    /**
     * Asks the server to end this roll call and shows the record it returns. A response that does
     * not parse as CgRollCall is shown as a toast through message -1 instead.
     */
    public void next(View view) {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one key and encrypted again with
                    // another before sending; getData does the same.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("id", rollCall.getId());
                    // The signature is computed over the map after every other entry is in, so
                    // sign has to be added last.
                    params.put("sign", Signature.getSignatureByDES(params));
                    HTTPUtil h = new HTTPUtil(ShowRollCallActivity.this);

                    String url = URLUtil.getDomainname() + "/attendance/endRollCall.app";

                    String response = h.sendPOSTRequestAutoSession(url, params, "utf-8");

                    try {
                        CgRollCall rollCall = gson.fromJson(response, CgRollCall.class);
                        ShowRollCallActivity.this.rollCall = rollCall;
                        ShowRollCallActivity.this.handler.sendEmptyMessage(100);
                    } catch (Exception e) {
                        Message m = new Message();
                        m.what = -1;
                        m.getData().putString("value", response);
                        ShowRollCallActivity.this.handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Fetches a roll call by id; on any failure, including a parse error, it only logs, and the
     * screen is left unchanged.
     */
    private void getData(String id) {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("id", id);
                    params.put("sign", Signature.getSignatureByDES(params));
                    HTTPUtil h = new HTTPUtil(ShowRollCallActivity.this);

                    String url = URLUtil.getDomainname() + "/attendance/getRollCallById.app";

                    String response = h.sendPOSTRequestAutoSession(url, params, "utf-8");

                    CgRollCall rollCall = gson.fromJson(response, CgRollCall.class);
                    ShowRollCallActivity.this.rollCall = rollCall;
                    ShowRollCallActivity.this.handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_show_rollcall);

        show_rollcall_endbutton = (Button) findViewById(R.id.show_rollcall_endbutton);
        // Id of the roll call to show, passed to getData once the handler exists.
        String id = getIntent().getStringExtra("id");

        show_rollcall_count1 = (TextView) findViewById(R.id.show_rollcall_count1);
        show_rollcall_count2 = (TextView) findViewById(R.id.show_rollcall_count2);
        show_rollcall_count3 = (TextView) findViewById(R.id.show_rollcall_count3);
        show_rollcall_count0 = (TextView) findViewById(R.id.show_rollcall_count0);

        // The detail views that message 100 binds from rollCall.
        views = new ArrayList<View>();
        views.add(findViewById(R.id.show_rollcall_curriculum_name));
        views.add(findViewById(R.id.show_rollcall_group_name));
        views.add(findViewById(R.id.show_rollcall_addtime));
        views.add(findViewById(R.id.show_rollcall_endtime));
        views.add(findViewById(R.id.show_rollcall_rollCall_context));

        // initHandler must run before getData, because the fetch's worker posts to handler.
        initHandler();
        getData(id);
    }

    /**
     * Each goto method opens a student list for the current rollCall; before the first fetch
     * completes, the extra it passes is null.
     */
    public void gotoAbsenceFromDutyStudent(View v) {
        startActivity(new Intent(ShowRollCallActivity.this, AbsenceFromDutyStudentActivity.class).putExtra("rollCall", rollCall));
    }

    public void gotoBeOutOnDutyStudent(View v) {
        startActivity(new Intent(ShowRollCallActivity.this, BeOutOnDutyStudentActivity.class).putExtra("rollCall", rollCall));
    }

    public void gotoLeaveStudent(View v) {
        startActivity(new Intent(ShowRollCallActivity.this, LeaveStudentActivity.class).putExtra("rollCall", rollCall));
    }

    public void gotoNoSignStudent(View v) {
        startActivity(new Intent(ShowRollCallActivity.this, NoSignStudentActivity.class).putExtra("rollCall", rollCall));
    }
}
