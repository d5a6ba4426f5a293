/*
 * Binds a phone number in two steps. getCode asks the server to send a verification code, and next
 * submits the phone, the code, the account and the re-encrypted password to the modify-phone
 * endpoint. Both requests run on pooled worker threads and report only through the Handler that
 * inithandler creates on the main thread. A "1" reply to getCode starts a 60-second countdown that
 * keeps the code button disabled. Any error re-enables the button, refreshes the session ID and
 * shows a toast, and a "1" reply to next closes the screen with result 1.
 */
package com.example.ezh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ezh.Utils.CheckUtil;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends MyActivity {
    private EditText phone;
    private EditText code;
    private Button codeView;
    /**
     * Thread running timeCodeR, kept so that a new countdown can interrupt the old one and message
     * 613 can stop it.
     */
    private Thread timeCodeT;
    private Handler handler;

    private void inithandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 0 is an error, 1 means the bind succeeded, 612 means a code was sent, 613
                // means the countdown is over, and 614 is a countdown tick.
                switch (msg.what) {
                    case 0:
                        // getCode disables the button before its request, and this error path is
                        // what re-enables it after a failed send; it also fetches a new session ID
                        // before showing the reply text.
                        codeView.setEnabled(true);
                        codeView.setText("获取验证码");
                        codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
                        resetSessionId();
                        String value = msg.getData().getString("value");
                        Toast.makeText(BindPhoneActivity.this, "错误：" + value,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Result code 1 tells the calling activity that the phone was bound.
                        setResult(1);
                        finish();
                        break;
                    case 612:
                        // Any running countdown is interrupted before a new one starts, so only
                        // one timer keeps updating the label.
                        codeView.setEnabled(false);
                        if (timeCodeT != null) {
                            timeCodeT.interrupt();
                        }
                        timeCodeT = new Thread(timeCodeR);
                        timeCodeT.start();
                        break;
                    case 613:
                        // Sent by timeCodeR after its last tick; clearing the field leaves no
                        // timer for the next 612 to cancel.
                        codeView.setEnabled(true);
                        codeView.setText("获取验证码");
                        codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
                        if (timeCodeT != null) {
                            timeCodeT.interrupt();
                            timeCodeT = null;
                        }
                        break;
                    case 614:
                        // Countdown tick: the label text comes prepared from timeCodeR.
                        codeView.setText(msg.getData().getString("value"));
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
        setContentView(R.layout.activity_bindphone);
        phone = (EditText) findViewById(R.id.bindphone_phone);
        code = (EditText) findViewById(R.id.bindphone_code);
        // The handler cases use codeView without a null check, so it has to be found here before
        // any message arrives.
        codeView = (Button) findViewById(R.id.bindphone_codebutton);
        // The handler must exist before any click starts a worker that posts to it.
        inithandler();
        resetSessionId();
    }

    @Override
    public void resetSessionId() {
        // Fetches a new session ID off the main thread and stores it in myApplication; a failure
        // is only printed, and myApplication's session is left unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    myApplication.setSessionId(HTTPUtil.getSessionID(URLUtil.getDomainName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void getCode(View v) {
        // The button is disabled at once on the main thread so repeated taps do not queue several
        // code requests; only message 0 or 613 enables it again.
        codeView.setEnabled(false);
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // Only the phone is sent and signed, and the number is not checked here, so
                    // the server's reply decides the outcome.
                    params.put("phone", phone.getText().toString());
                    params.put("sign", Signature.getSignatureByDES(params));
                    String result = new HTTPUtil(BindPhoneActivity.this).sendPOSTRequestAutoSession(
                            URLUtil.getDomainName() + "/main/getCode.app", params, "utf-8");
                    Message msg = new Message();
                    msg.getData().putString("value", result);
                    // A reply of "1" becomes 612 and starts the countdown; any other reply, such
                    // as an error text, becomes a 0 message whose value is that text.
                    msg.what = result.equals("1") ? 612 : 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.getData().putString("value", "服务器无响应");
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    public void next(View v) {
        // Empty checks run before the format check, so a blank field gets its own message instead
        // of the invalid-number one.
        if (phone.getText() == null || phone.getText().length() < 1) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (code.getText() == null || code.getText().length() < 1) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!CheckUtil.isMobile(phone.getText().toString())
                && !CheckUtil.isPhone(phone.getText().toString())) {
            // The number is rejected only when both CheckUtil.isMobile and CheckUtil.isPhone
            // refuse it; either one accepting is enough.
            Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else {
            ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("phone", phone.getText());
                        params.put("code", code.getText());
                        params.put("account", myApplication.getUser("cg_user").getAccount());
                        // The stored password is decrypted with the key LoginActivity used to save
                        // it, then re-encrypted with the key LoginActivity uses for the login
                        // request.
                        String oldstr = DesUtil.decryptRandom(
                                myApplication.getUser("cg_user").getPassword(), "00001111");
                        params.put("password", DesUtil.encryptRandom(oldstr, "321cvcxa"));
                        try {
                            // The sign is put last, after every other field, because it is built
                            // from the map as it stands then; on IOException the request goes out
                            // without it.
                            params.put("sign", Signature.getSignatureByDES(params));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        HTTPUtil httputil = new HTTPUtil(BindPhoneActivity.this);
                        String result = httputil.sendPOSTRequestAutoSession(
                                URLUtil.getDomainName() + "/user/modifyPhone.app", params,
                                "utf-8");
                        // Only the literal "1" counts as success; any other reply text is shown as
                        // the error, and an exception gives the generic no-response message.
                        if (result.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else {
                            Message msg = new Message();
                            msg.getData().putString("value", result);
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.getData().putString("value", "服务器无响应");
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            }));
        }
    }

    private final Runnable timeCodeR = new Runnable() {
        @Override
        public void run() {
            try {
                // The label counts down: i = 0 shows 60 and i = 59 shows 1. After the last
                // one-second sleep, 613 resets the button about 60 s after the code was sent. An
                // interrupt during sleep ends the loop in the empty catch without 613, which 612
                // relies on when it replaces a timer.
                for (int i = 0; i < 60; i++) {
                    Message msg = handler.obtainMessage(614);
                    Bundle b = msg.getData();
                    b.putString("value", "请稍后 " + (60 - i) + " 秒");
                    msg.what = 614;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                }
                handler.sendEmptyMessage(613);
            } catch (Exception e) {
            }
        }
    };
}
