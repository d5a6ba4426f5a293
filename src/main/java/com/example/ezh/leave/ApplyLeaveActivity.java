/*
 * Lets a logged-in user request leave by picking a leave type, choosing start and end times
 * through chained date and time dialogs, and typing a reason. The pickers write into shared year,
 * month, day, hour and minute fields, then post a message so the handler formats those fields into
 * the start or end text on the UI thread. Submitting validates the form, then a pooled background
 * thread posts the fields with credentials and a signature to the leave endpoint. The handler then
 * closes the screen with result 1 on success or shows the server's text.
 */
package com.example.ezh.leave;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgLeave;

import java.util.Calendar;
import java.util.HashMap;

public class ApplyLeaveActivity extends MyActivity {

    private TextView et_start_time;

    private TextView et_end_time;

    private Button bt_apply;

    private Handler handler;



    // 请假类型
    private String leave_type;

    private CgLeave leave;
    private RadioGroup rg_leave;
    private EditText et_cause;

    /**
     * Shared by the start and end pickers; whichever picker finished last decides what the handler
     * formats.
     */
    private int hour, minute, year, month, day;
    private String selectDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(ApplyLeaveActivity.this);

        // Without a stored cg_user the activity calls gotoLogin but still goes on to build its
        // view below.
        if (myApplication.getUser("cg_user") == null) {
            gotoLogin();
        }

        // The layout has to be set before initView, because initView looks up its widgets with
        // findViewById.
        setContentView(R.layout.activity_apply_leave);

        initView();

        initHandler();
    }



    private void initHandler() {
        // Message 0 writes the picked date and time into the start text and message 1 into the end
        // text. Message 2 ends the activity with result code 1 after a successful submit, and -1
        // toasts the text stored under "value". No zero padding is added, so hour 9 and minute 5
        // show as 9:5.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        et_start_time.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        break;
                    case 1:
                        et_end_time.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                        break;
                    case 2:
                        setResult(1);
                        finish();
                        break;
                    case -1:
                        Toast.makeText(ApplyLeaveActivity.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    public void gotoSelectTime(View v) {
        synchronized (v) {
            // Seeds the dialog with the current date; Calendar.MONTH is zero-based, as
            // DatePickerDialog expects, and HOUR is the 12-hour field.
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DATE);
            hour = c.get(Calendar.HOUR);
            minute = c.get(Calendar.MINUTE);
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                // Lets the body run at most once for this listener, so a repeated onDateSet
                // delivery cannot open a second time picker.
                boolean pending = true;

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (pending == true) {
                        pending = false;

                        ApplyLeaveActivity.this.year = year;
                        // Converts the picker's zero-based month for display, e.g. monthOfYear 2
                        // is stored as 3.
                        ApplyLeaveActivity.this.month = monthOfYear + 1;
                        ApplyLeaveActivity.this.day = dayOfMonth;

                        // Here year is the callback parameter while month, day, hour and minute
                        // are the fields, so selectDate joins the picked date with the time seeded
                        // from the calendar.
                        ApplyLeaveActivity.this.selectDate = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        showStartTimePickerDialog();
                    }
                }
            }, year, month, day).show();
        }
    }

    private void showStartTimePickerDialog() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The picked time overwrites the shared fields before message 0 asks the handler
                // to format them into the start text.
                ApplyLeaveActivity.this.hour = hourOfDay;
                ApplyLeaveActivity.this.minute = minute;

                handler.sendEmptyMessage(0);
            }
        }, hour, minute, true).show();
    }

    /**
     * Mirrors gotoSelectTime for the end time, finishing with message 1 instead of 0.
     */
    public void gotoSelectTime1(View v) {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        hour = c.get(Calendar.HOUR);
        minute = c.get(Calendar.MINUTE);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            boolean pending = true;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (pending == true) {
                    pending = false;

                    ApplyLeaveActivity.this.year = year;
                    ApplyLeaveActivity.this.month = monthOfYear + 1;
                    ApplyLeaveActivity.this.day = dayOfMonth;

                    ApplyLeaveActivity.this.selectDate = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                    showEndTimePickerDialog();
                }
            }
        }, year, month, day).show();
    }

    private void showEndTimePickerDialog() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                ApplyLeaveActivity.this.hour = hourOfDay;
                ApplyLeaveActivity.this.minute = minute;

                handler.sendEmptyMessage(1);
            }
        }, hour, minute, true).show();
    }

    private void initView() {
        rg_leave = (RadioGroup) findViewById(R.id.rg_leave);
        rg_leave.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three buttons to type codes "0", "1" and "2". A cleared group reports
                // -1 and resets the type to empty, which the submit check rejects.
                if (checkedId == R.id.rb_leave1) {
                    leave_type = "0";
                } else if (checkedId == R.id.rb_leave2) {
                    leave_type = "1";
                } else if (checkedId == R.id.rb_leave3) {
                    leave_type = "2";
                }
                if (checkedId == -1) {
                    ApplyLeaveActivity.this.leave_type = "";
                }
            }
        });

        et_start_time = (TextView) findViewById(R.id.leave_start_time);

        et_end_time = (TextView) findViewById(R.id.leave_end_time);

        et_cause = (EditText) findViewById(R.id.et_reason);
        bt_apply = (Button) findViewById(R.id.student_leave_agreement);
        bt_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks type, start, end and reason in that order and toasts only the first
                // missing one; the request starts only when all four are filled.
                if (TextUtils.isEmpty(leave_type)) {
                    Toast.makeText(ApplyLeaveActivity.this, "请选择请假类型", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(et_start_time.getText().toString())) {
                    Toast.makeText(ApplyLeaveActivity.this, "请选择开始时间", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(et_end_time.getText().toString())) {
                    Toast.makeText(ApplyLeaveActivity.this, "请选择结束时间", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(et_cause.getText().toString())) {
                    Toast.makeText(ApplyLeaveActivity.this, "请输入请假理由", Toast.LENGTH_LONG).show();
                } else {
                    initData();
                }
            }
        });
    }

    private void initData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one DesUtil key and re-encrypted with
                    // another before sending.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("type", leave_type);
                    params.put("startTimestr", et_start_time.getText().toString());
                    params.put("endTimestr", et_end_time.getText().toString());
                    params.put("reason", et_cause.getText().toString());
                    // The signature is computed over the map as filled so far, so it has to be
                    // added after every other parameter.
                    params.put("sign", Signature.getSignatureByDES(params));

                    // Runs on the pool thread; a reply of exactly "1" means success, and any other
                    // text is passed to the handler to show.
                    String result = new HTTPUtil(ApplyLeaveActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/leave/addLeave.app", params, "utf-8");
                    if (result.equals("1")) {
                        handler.sendEmptyMessage(2);//成功
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.getData().putString("value", result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception in this block, such as one from the request or from a null
                    // reply, is only printed; no message reaches the handler, so the screen shows
                    // nothing.
                    e.printStackTrace();
                }

            }
        }));
    }

}
