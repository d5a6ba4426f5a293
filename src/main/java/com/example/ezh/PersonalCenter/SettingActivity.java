/*
 * Settings screen that ties four switches to application-level preferences, polls the push
 * socket's state and offers update checks, logout, cache clearing and password change. onCreate
 * builds the static handler first, then the views, then hands pushServerChecker to a shared pool.
 * The poller posts a status code to the handler each second until stopThread clears its flag.
 * checkUpdate posts the current version code from a new thread, stores the parsed reply in update
 * and sends 99 or 1. The 99 dialog reads update to build the download URL, so that field must be
 * set before that message goes out.
 */
package com.example.ezh.PersonalCenter;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.ModifyPasswordActivity;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.Function_Utility;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgUpdate;
import com.example.ezh.service.DownloadService;
import com.example.ezh.ui.CheckSwitchButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * 设置中心
 */
public class SettingActivity extends MyActivity{
    /**
     * Auto-login switch; its listener rewrites userinfo.properties as well as the application
     * flag.
     */
    private CheckSwitchButton logwiperSwitch;
    /**
     * Set by the checkUpdate worker thread and read on the main thread when message 99 is handled.
     */
    private CgUpdate update;
    private CheckSwitchButton setting_check_witch_voice;
    private CheckSwitchButton setting_check_witch_shock;
    private CheckSwitchButton setting_check_witch_receive;
    /**
     * Only a Runnable wrapper: it is passed to the executor, which calls its run(), and it is
     * never started itself.
     */
    private Thread thread;
    /**
     * Loop condition for pushServerChecker; stopThread sets it to false, ending the loop after the
     * current sleep.
     */
    private boolean checkPushServer = true;
    /**
     * Static, so each new SettingActivity replaces it; stays null until initHandler runs, which is
     * why onCreate calls initHandler before starting the poller.
     */
    private static Handler handler = null;
    private TextView push_server;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so calling this from onCreate
     * makes every case below run on the main thread, where the views may be touched.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -2:
                        Toast.makeText(SettingActivity.this, "未找到下载地址", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(SettingActivity.this, "没有新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 99:
                        new AlertDialog.Builder(SettingActivity.this).setTitle("有新版本，确认更新吗？").setIcon(
                                android.R.drawable.ic_dialog_info).setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Function_Utility.setAppContext(getApplicationContext());
                                        try {
                                            download(
                                                    URLUtil.getManageName()
                                                            + update
                                                            .getUrl());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        break;
                    // Codes 221 to 223 come from pushServerChecker; push_server is assigned in
                    // onCreate before any message can be handled.
                    case 221:
                        push_server.setText("已连接至服务器" + URLUtil.getPushHost());
                        break;
                    case 222:
                        push_server.setText("和服务器断开连接");
                        break;
                    case 223:
                        push_server.setText("未连接至服务器");
                        break;
                }
            }
        };
    }

    /**
     * On API level 9 (GINGERBREAD) or higher, the URL goes to DownloadService under the "url"
     * extra; below that, it opens in whatever activity handles ACTION_VIEW for it.
     */
    private void download(String url) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final Intent service = new Intent(SettingActivity.this,
                    DownloadService.class);
            service.putExtra("url", url);
            startService(service);
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_setting);
        initHandler();
        push_server = (TextView) findViewById(R.id.push_server);
        setting_check_witch_voice= (CheckSwitchButton) findViewById(R.id.setting_check_witch_voice);
        // setChecked runs before the listener is attached, so loading the stored value shows no
        // toast and triggers no update.
        setting_check_witch_voice.setChecked(myApplication.isPushVoice());
        setting_check_witch_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String str = isChecked?"开启":"关闭";
                myApplication.updatePushSettingPushVoice(isChecked);
                Toast.makeText(SettingActivity.this, "消息声音已"+str, Toast.LENGTH_SHORT).show();
            }
        });
        setting_check_witch_shock = (CheckSwitchButton) findViewById(R.id.setting_check_witch_shock);
        setting_check_witch_shock.setChecked(myApplication.isPushShock());
        setting_check_witch_shock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String str = isChecked?"开启":"关闭";
                myApplication.updatePushSettingPushShock(isChecked);
                Toast.makeText(SettingActivity.this, "消息震动已"+str, Toast.LENGTH_SHORT).show();
            }
        });
        setting_check_witch_receive= (CheckSwitchButton) findViewById(R.id.setting_check_witch_receive);
        setting_check_witch_receive.setChecked(myApplication.isPushReceive());
        setting_check_witch_receive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String str = isChecked?"开启":"关闭";
                myApplication.updatePushSettingPushReceive(isChecked);
                Toast.makeText(SettingActivity.this, "推送消息已"+str, Toast.LENGTH_SHORT).show();
            }
        });
        logwiperSwitch = (CheckSwitchButton) findViewById(R.id.wiperSwitch_login);
        logwiperSwitch.setChecked(myApplication.isAutoLogin());
        logwiperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // If userinfo.properties cannot be loaded, nothing is stored, yet the switch stays
                // in its new position.
                Properties prop = PropertiesUtil.getNetConfigProperties(
                        SettingActivity.this, "userinfo.properties");
                if (prop != null) {
                    myApplication.setAutoLogin(isChecked);
                    // Logs the old stored value, decrypted, next to the new one before it is
                    // overwritten.
                    Log.i("控制台","当前自动登陆状态"+
                            DesUtil.decryptRandom(
                                    prop.getProperty(DesUtil.encryptFixed(
                                            "isAutoLogin", "userauto")),
                                    "userauto") +" --> "+(isChecked?"1":"0")
                    );
                    if (!isChecked) {
                        // The same encryptFixed call names the key here and in the read above, so
                        // the property name must come out identical each time for the lookup to
                        // match; the value is written as "0" or "1".
                        prop.setProperty(DesUtil.encryptFixed(
                                "isAutoLogin", "userauto"), DesUtil
                                .encryptRandom("0", "userauto"));
                        // A failed write is only printed; the toast below still reports the
                        // change.
                        try {
                            PropertiesUtil.writeConfiguration(
                                    SettingActivity.this,
                                    "userinfo.properties", prop);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(SettingActivity.this, "自动登录已关闭",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        prop.setProperty(DesUtil.encryptFixed(
                                "isAutoLogin", "userauto"), DesUtil
                                .encryptRandom("1", "userauto"));
                        try {
                            PropertiesUtil.writeConfiguration(
                                    SettingActivity.this,
                                    "userinfo.properties", prop);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(SettingActivity.this, "自动登录已打开",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The pool runs pushServerChecker on one of its own threads, and onDestroy stops it
        // through checkPushServer.
        thread = new Thread(pushServerChecker);
        ThreadExecutorUtil.getPool().execute(thread);
    }

    /**
     * Every second: 223 if there is no push socket, 221 if it is open and connected, 222 otherwise
     * (closed, or open but not connected).
     */
    private Runnable pushServerChecker = new Runnable() {
        public void run() {
            while (checkPushServer) {
                if(myApplication.getPushSocket()==null) {
                    handler.sendEmptyMessage(223);
                }else {
                    if (!myApplication.getPushSocket().isClosed() && myApplication.getPushSocket().isConnected()) {
                        handler.sendEmptyMessage(221);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                }
                try {
                    // An interrupted sleep is printed and the loop goes on while checkPushServer
                    // is still true.
                    Thread.sleep(1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Clears the loop flag first, then drops the wrapper reference.
     */
    private void stopThread(){
        checkPushServer=false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no more status messages are sent after the activity is gone.
        stopThread();
    }

    /**
     * 注销
     */
    public void logout(View view) {
        new android.app.AlertDialog.Builder(this).setTitle("确认退出当前账户？").setIcon(
                android.R.drawable.ic_dialog_info).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageManager pm = SettingActivity.this
                                .getPackageManager();
                        String appName = SettingActivity.this
                                .getApplicationInfo().loadLabel(pm).toString();
                        // The path is the app's label under external storage if it is mounted,
                        // else under the cache dir; for example, a label "EZH" gives "<external
                        // root>/EZH".
                        String filePath = "/" + appName;
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            filePath = Environment
                                    .getExternalStorageDirectory() + filePath;
                        } else {
                            filePath = SettingActivity.this.getCacheDir() + filePath;
                        }
                        File file = new File(filePath);
                        try {
                            // File.delete returns false rather than throwing when the target is a
                            // non-empty directory or does not exist; any exception is ignored.
                            file.delete();
                        } catch (Exception e) {
                        }
                        Properties prop = PropertiesUtil.getNetConfigProperties(
                                SettingActivity.this, "userinfo.properties");
                        // User info is cleared and the screen closed only when userinfo.properties
                        // can be loaded; otherwise the dialog just closes and the user stays
                        // signed in.
                        if (prop != null) {
                            myApplication.clearUserInfo();
                            finish();
                        }
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    //清空缓存
    public void cleanCache(View view) {
        File file;
        try {
            // The toast is shown before any deletion and whatever the outcome.
            Toast.makeText(this, "缓存已清理完毕！", Toast.LENGTH_SHORT).show();
            file = new File(Environment.getExternalStorageDirectory()
                    + "/mdcpb/qr_code.jpg");
            if (file.exists()) {
                file.delete();
            }
            // Only top-level entries are removed; non-empty subdirectories stay. If listFiles
            // returns null, the resulting NullPointerException lands in the catch below.
            for (File f : getCacheDir().listFiles()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测并更新最新版本
     */
    public void checkUpdate(View view) {
        try {
            // Package info is read on the calling thread; only the network request runs on the new
            // thread.
            PackageManager manager = this.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(getPackageName(),
                    0);
            new Thread(new Runnable() {@Override
            public void run() {
                try {
                    HashMap<String,Object> paraValueMap = new HashMap<String, Object>();
                    paraValueMap.put("version", info.versionCode);
                    try {
                        // The signature is computed over a map that holds only the version; if
                        // signing fails, the request goes out without "sign".
                        paraValueMap.put("sign", Signature.getSignatureByDES(paraValueMap));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String str = new HTTPUtil(SettingActivity.this).sendPOSTRequestAutoSession(
                                    URLUtil.getDomainName() + "/update/getNewVersionRecord.app", paraValueMap,"utf-8");
                    try {
                        // Any parse exception becomes message 1, "no new version"; a successful
                        // parse always triggers the update dialog.
                        update = gson.fromJson(str, CgUpdate.class);
                        handler.sendEmptyMessage(99);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);// 发送消息，无新版本
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫一扫
     */
    public void scanQR(View view) {
    }

    //修改密码
    public void gotoModifyPassword(View view) {
        // Opens the password screen on top of this one, which stays on the back stack.
        startActivity(new Intent(this,ModifyPasswordActivity.class));
    }
}
