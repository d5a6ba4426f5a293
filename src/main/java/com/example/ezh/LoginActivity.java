/*
 * Runs the login screen. gotoLogin checks the fields, then posts the account and the encrypted
 * password from a plain background thread and parses the reply as CgUser JSON. On success,
 * loginsuccess rewrites userinfo.properties, stores the user in myApplication and posts GO_HOME.
 * The static handler, created on the main thread in onCreate, turns GO_HOME into opening
 * MainActivity and message 0 into an error toast. The password is encrypted with one key for the
 * request and another for the copy kept on disk and in the user object.
 */
package com.example.ezh;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.entity.CgUser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * 登录页面
 */
public class LoginActivity extends MyActivity {
    // 私有化全局变量
    private EditText account;
    private EditText password;
    private CgUser user;
    private ScrollView login_scroll;

    // isFirstIn:false 不是第一次进入 isFirstIn:true 是第一次进入
    private boolean isFirstIn = false;

    /**
     * Static, and replaced each time onCreate runs inithandler, so worker threads post to the
     * handler of the latest instance.
     */
    private static Handler handler;

    /*** 跳转重置密码页面 **/
    public void resetPassword(View v) {
        // The login screen finishes here, so Back from the reset screen does not return to it.
        startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
        finish();
    }

    private void inithandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_HOME:
                        goHome();
                        break;
                    case 0:
                        String value = msg.getData().getString("value");
                        Toast.makeText(LoginActivity.this, "错误：" + value,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        // 加载布局文件
        setContentView(R.layout.activity_login);
        inithandler();
        initview();
    }

    /**
     * 初始化所有视图对象
     */
    private void initview() {
        account = (EditText) findViewById(R.id.et_login_account);
        password = (EditText) findViewById(R.id.et_login_password);
        login_scroll = (ScrollView) findViewById(R.id.login_scroll);
    }

    public void gotoLogin(View v) {

        // Validation runs on the worker thread, so its toasts have to be sent to the UI thread
        // with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    if (account.getText() == null || account.getText().length() < 1) {
                        // Toast 须在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "帐号不能为空", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    } else if (password.getText() == null || password.getText().length() < 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        params.put("account", account.getText());
                        // The password is encrypted with the request key; the bind screens
                        // re-encrypt the stored copy with this same key.
                        params.put("password",
                                DesUtil.encryptRandom(password.getText().toString(), "321cvcxa"));
                        try {
                            // The sign is added after both fields because it is built from the map
                            // as it stands then; on IOException the request goes out without it.
                            params.put("sign", Signature.getSignatureByDES(params));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        HTTPUtil httputil = new HTTPUtil(LoginActivity.this);
                        String result =
                                httputil.sendPOSTRequestAutoSession(
                                        URLUtil.getDomainName() + "/main/login.app", params, "utf-8");
                        // A reply that fails to parse as CgUser is shown as the error text.
                        // Because loginsuccess is called inside this try, any exception it throws
                        // also shows the raw reply as the error.
                        try {
                            user =
                                    gson.fromJson(result, CgUser.class);
                            loginsuccess();
                        } catch (Exception ex) {
                            Message msg = new Message();
                            Bundle b = msg.getData();
                            b.putString("value", result);
                            msg.setData(b);
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // A failure outside the parse step, such as a network error, gives the generic
                    // no-response message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.getData().putString("value", "服务器无响应");
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void loginsuccess() {
        // The stored file is read only to recover the auto-login setting; the user entry is
        // rebuilt below.
        Properties prop = PropertiesUtil.getNetConfigProperties(this, "userinfo.properties");
        /*** 取出自动登录，是否是自动的 **/
        String autologinSTR = null;
        try {
            // The property name is stored DES-encrypted, so the lookup encrypts it first; a null
            // prop or a missing entry throws into the empty catch and leaves autologinSTR null.
            autologinSTR = prop.get(DesUtil.encryptFixed("isAutoLogin", "userauto")).toString();
        } catch (Exception e) {
        }
        /**** 直接覆盖本地的用户信息 **/
        if (prop != null) {
            // Old user info is cleared only when a file was loaded; the new user is set at the
            // end.
            myApplication.clearUserInfo();
        }
        // A fresh set holds only the entries put below, so other loaded entries are not carried
        // over.
        prop = new Properties();
        // 【设备信息】
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String DEVICE_ID = null;
        try {
            // getDeviceId can throw, for example when the phone-state permission is missing;
            // DEVICE_ID then stays null and no user entry is saved.
            DEVICE_ID = tm.getDeviceId();
        } catch (Exception e) {
        }
        // 【用户信息】
        CgUser userjson = new CgUser();
        // The saved copy holds only the id, account and password. Its JSON is then encrypted with
        // characters 1 through 8 of the device ID (substring(1, 9)), and an ID shorter than nine
        // characters throws into gotoLogin's parse catch.
        userjson.setId(user.getId());
        userjson.setAccount(account.getText().toString());
        // The password is stored under the storage key, which BindEMailActivity and
        // BindPhoneActivity use to decrypt it.
        userjson.setPassword(DesUtil.encryptRandom(password.getText().toString(), "00001111"));
        // 无设备号时不保存用户，下次启动转到登录界面
        if (DEVICE_ID != null)
            prop.put(DesUtil.encryptFixed("user", "MUserKEY"),
                    DesUtil.encryptRandom(new Gson().toJson(userjson), DEVICE_ID.substring(1, 9)));
        // An existing setting is kept as is and decrypted, and "1" means on; with none stored, an
        // encrypted "1" is written, so a first login turns auto-login on.
        if (autologinSTR != null && autologinSTR.length() >= 1) {
            prop.put(DesUtil.encryptFixed("isAutoLogin", "userauto"), autologinSTR);
            myApplication.setAutoLogin(DesUtil.decryptRandom(autologinSTR, "userauto").equals("1"));
        } else {
            prop.put(DesUtil.encryptFixed("isAutoLogin", "userauto"),
                    DesUtil.encryptRandom("1", "userauto"));
            myApplication.setAutoLogin(true);
        }
        // 【保存用户密码】保存登录信息
        try {
            // A failed write is only printed, and the login still goes ahead.
            PropertiesUtil.writeConfiguration(LoginActivity.this, "userinfo.properties",
                    prop);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The in-memory user gets the storage-form password, the form the bind screens decrypt
        // before re-encrypting it.
        user.setPassword(userjson.getPassword());
        myApplication.setUser(user);
        // loginsuccess runs on the worker thread, so the screen change is posted to the
        // main-thread handler.
        handler.sendEmptyMessage(GO_HOME);
    }

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives isLogin = true to mark that it was opened from this screen.
        intent.putExtra("isLogin", true);
        startActivity(intent);
        finish();
    }

    public void gotoresetpwd(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event asks for confirmation; repeat events from a held key, with a
        // count above zero, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定要退出吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.this.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            // Returning true consumes the key, so the screen closes only when the dialog is
            // confirmed.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 跳转注册页面 **/
    public void addAccount(View view) {
        // The login screen stays open underneath, so Back from registration returns here.
        startActivity(new Intent(LoginActivity.this, RegistInfomationActivity.class));
    }

}
