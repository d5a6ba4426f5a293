/*
 * Shows another user's profile page and lets the signed-in user add or remove them as a friend,
 * open a chat, view shared chat records and files, or dial their phone. The profile comes either
 * as a serialized "tuser" extra or, when an "account" extra is given, from a server lookup on a
 * pool thread. Every server call runs on ThreadExecutorUtil's pool and reports back through one
 * Handler created on the main thread. Its message codes drive the UI: 100 binds the profile and
 * starts the friend check, 0 and 1 switch the friend buttons, -3 shows a toast and -2 re-enables a
 * button. Each request carries the current account, a re-encrypted password and a DES signature
 * over the other fields.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.example.ezh.chat.ChatActivity;
import com.example.ezh.chat.ChatFileRecordActivity;
import com.example.ezh.chat.ChatRecordActivity;
import com.example.ezh.entity.CgUser;
import com.example.ezh.ui.RoundImageView;
import com.example.ezh.user.ShowUserActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsPersonalHomeActivity extends MyActivity {
    /**
     * The profile being shown; loadData sets it on the main thread and getData sets it from a pool
     * thread, and every action below reads it.
     */
    private CgUser tuser;
    private TextView name,phone,sex,birthday,searchrecord,daleterecord,nickname;
    private RoundImageView headimg;
    private Handler handler;
    private Button addfriends,removefriends,sendmessage,sendmessageDisable;

    /**
     * Rebuilt on each bindData call; holds the views that SimpleAdapterUtil fills from tuser.
     */
    private ArrayList<View> views;
    private String account;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(ContactsPersonalHomeActivity.this);
        setContentView(R.layout.activity_contacts_personalhomepage);
        // The handler is built before anything can post to it, and initview runs before any
        // loading because message 100 calls bindData, which uses the view fields.
        initHandler();
        initview();
        account=getIntent().getStringExtra("account");           //传入account时从服务器获取用户信息
        // A non-empty account means a server lookup; otherwise the user object passed in the
        // intent is used as is.
        if(account!=null&&account.length()>0){
            getData();
        }
        else {
            loadData();
            // Posting 100 instead of calling bindData directly defers binding until after onCreate
            // returns, on the main thread, the same path the server branch takes.
            handler.sendEmptyMessage(100);
        }
    }
    private void initHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 100:
                        bindData();
                        checkIsFriend();
                        break;
                    // Not a friend: the add button is shown, and the greyed send button is wired
                    // to post 404, so a tap shows a hint instead of opening a chat.
                    case 0:         //0 不是好友  //1是好友   //404提示先添加好友
                        addfriends.setVisibility(View.VISIBLE);
                        removefriends.setVisibility(View.GONE);
                        sendmessageDisable.setVisibility(View.VISIBLE);
                        sendmessageDisable.setEnabled(true);
                        sendmessageDisable.setClickable(true);
                        sendmessageDisable.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handler.sendEmptyMessage(404);
                            }
                        });
                        sendmessage.setVisibility(View.GONE);
                        break;
                    case 1:
                        addfriends.setVisibility(View.GONE);
                        removefriends.setVisibility(View.VISIBLE);
                        sendmessageDisable.setVisibility(View.GONE);
                        sendmessage.setVisibility(View.VISIBLE);
                        break;
                    case 404:
                        Toast.makeText(ContactsPersonalHomeActivity.this,"请先将对方价位好友",Toast.LENGTH_SHORT).show();
                        break;
                    // -3 reads its text from the message's data bundle under "value".
                    case -3: Toast.makeText(ContactsPersonalHomeActivity.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();break;
                    // -2 carries the button to re-enable as msg.obj; it is the last case, so no
                    // break is needed.
                    case -2:
                        View view1= (View) msg.obj;
                        view1.setEnabled(true);
                }
            }
        };
    }
    /**
     * Looks up the profile by the account extra; the reply is parsed as CgUser JSON and only a
     * non-null result posts 100, while parse or network errors are only logged and leave the page
     * unbound.
     */
    private void getData(){
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {//拼接请求参数
                    String path = URLUtil.getDomainName() + "/user/getUserByAccount.app";
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one key and re-encrypted with another
                    // before sending; every request in these files repeats this.
                    data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));//加密后的密码
                    data.put("userAccount",account);
                    // The signature is computed from the map as filled so far, so it has to be
                    // added after all other fields and is not part of its own input.
                    data.put("sign", Signature.getSignatureByDES(data));
                    String result = new HTTPUtil(ContactsPersonalHomeActivity.this).sendPOSTRequestAutoSession(path,data,"utf-8");
                    try {
                        tuser=gson.fromJson(result,CgUser.class);
                        if(tuser!=null) handler.sendEmptyMessage(100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
    private void loadData(){
        tuser=(CgUser)getIntent().getSerializableExtra("tuser");
    }
    private void bindData(){
        views=new ArrayList<>();
        views.add(headimg);
        views.add(name);
        views.add(phone);
        views.add(sex);
        views.add(birthday);
        views.add(findViewById(R.id.contact_personalhomepage_zy));
        views.add(findViewById(R.id.contact_personalhomepage_EMail));
        // A sex value of 0 gets the male icon; any other value gets the other icon.
        if(tuser.getSex()==0) {
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.icon_gender_male);
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have zero size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            name.setCompoundDrawables(null,null,drawable,null);
        } else {
            Drawable drawable= ContextCompat.getDrawable(this,R.drawable.icon_gender);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            name.setCompoundDrawables(null,null,drawable,null);
        }
        try {
            // Hands the views and the user to SimpleAdapterUtil with the "data." prefix; any
            // failure is only logged and the views keep their layout contents.
            new SimpleAdapterUtil().bindViewByTag(this,tuser,views,"data.");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initview(){                                //初始化指针
        headimg=(RoundImageView)findViewById(R.id.contact_personalhomepage_image);
        name=(TextView)findViewById(R.id.contact_personalhomepage_name);
        phone=(TextView)findViewById(R.id.contact_personalhomepage_phone);
        sex=(TextView)findViewById(R.id.contact_personalhomepage_sex);
        birthday=(TextView)findViewById(R.id.contact_personalhomepage_birthday);
        addfriends=(Button)findViewById(R.id.contact_personalhomepage_add);
        removefriends=(Button)findViewById(R.id.contact_personalhomepage_delete);
        sendmessage=(Button)findViewById(R.id.contact_personalhomepage_sendmessage);
        sendmessageDisable=(Button)findViewById(R.id.contact_personalhomepage_sendmessage_disable);
    }
    /**
     * Asks the server whether tuser is a friend; a reply of "0" or "1" is forwarded as the same
     * handler code, while any other reply or an exception sends nothing, so the buttons keep their
     * layout visibility.
     */
    private void checkIsFriend(){
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {//拼接请求参数
                    String path = URLUtil.getDomainName() + "/user/checkIsFriend.app";
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("account", myApplication.getUser("cg_user").getAccount());
                    data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));//加密后的密码
                    data.put("tuserId",tuser.getId());
                    data.put("sign", Signature.getSignatureByDES(data));
                    HTTPUtil httpUtil = new HTTPUtil(ContactsPersonalHomeActivity.this);
                    String jsonstring = httpUtil.sendPOSTRequestAutoSession(path, data, "utf-8");
                    if (jsonstring.equals("0")) handler.sendEmptyMessage(0);
                    else if (jsonstring.equals("1")) handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    public void searchRecord(View view){//查询一对一聊天记录
        startActivity(new Intent(ContactsPersonalHomeActivity.this,ChatRecordActivity.class).putExtra("tuser",tuser));
    }
    /**
     * The button is disabled at once to block repeat taps. On reply "1" a confirmation toast is
     * shown and the button stays disabled; any other reply re-enables it through -2 and shows the
     * server's text.
     */
    public void addfriend(final View view){             //添加好友
        view.setEnabled(false);
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {               //拼接请求参数
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("account", myApplication.getUser("cg_user").getAccount());
                    data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));//加密后的密码
                    data.put("selfUserId",myApplication.getUser("cg_user").getId());
                    data.put("targetUserId",tuser.getId());
                    try {
                        data.put("sign", Signature.getSignatureByDES(data));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String result = new HTTPUtil(ContactsPersonalHomeActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/user/sendFriendRequest.app", data, "utf-8");
                    String value;
                    if ("1".equals(result)) value ="已发送好友请求，等待对方回应";
                    else {
                        Message message=handler.obtainMessage(-2);
                        message.what=-2;
                        message.obj=view;
                        handler.sendMessage(message);
                        value = result;
                    }
                    Message message=handler.obtainMessage(-3);
                    message.what=-3;
                    message.getData().putString("value",value);
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }
    public void sendMessage(View view){//发送消息
        startActivity(new Intent(ContactsPersonalHomeActivity.this,ChatActivity.class).putExtra("tuser",tuser));
    }
    /**
     * The button stays disabled while the dialog is open; "返回" re-enables it, and "确认" sends the
     * removal with the same reply handling as addfriend, leaving the button disabled on success.
     */
    public void removefriend(final View view){      //删除好友
        view.setEnabled(false);
        new AlertDialog.Builder(this).setTitle("确认要删除好友吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("account", myApplication.getUser("cg_user").getAccount());
                                data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));//加密后的密码
                                data.put("id",tuser.getId());
                            try {
                                data.put("sign", Signature.getSignatureByDES(data));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String result = new HTTPUtil(ContactsPersonalHomeActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/user/removefriend.app", data, "utf-8");
                            String value;
                            if ("1".equals(result)) value ="已成功删除好友";
                            else {
                                Message message=handler.obtainMessage(-2);
                                message.what=-2;
                                message.obj=view;
                                handler.sendMessage(message);
                                value = result;
                            }
                            Message message=handler.obtainMessage(-3);
                            message.what=-3;
                            // obj is also set on this -3 message, but the -3 branch reads only the
                            // bundle.
                            message.obj=view;
                            message.getData().putString("value", value);
                            handler.sendMessage(message);

                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                    }
                }));
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                view.setEnabled(true);
            }
        }).show();
    }

    public void gotoChatFileRecord(View view){//查看聊天文件记录
        startActivity(new Intent(ContactsPersonalHomeActivity.this,ChatFileRecordActivity.class).putExtra("tuser",tuser));
    }
    public void gotoShowUser(View view){                //跳转到个人界面
        startActivity(new Intent(ContactsPersonalHomeActivity.this,ShowUserActivity.class).putExtra("user",tuser));
        // finish removes this page, so going back from ShowUserActivity does not return here.
        finish();
    }
    public void callPhone(View view){
        try {
            // view.findViewById searches the clicked view and its children, and matches the view
            // itself when its id matches, so this works when the handler is attached to the phone
            // TextView or one of its parents; any exception is ignored.
            TextView phoneView=(TextView)view.findViewById(R.id.contact_personalhomepage_phone);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneView.getText().toString());
            intent.setData(data);
            startActivity(intent);
        }catch (Exception e){

        }
    }
}
