/*
 * Shows a chat group's profile page and lets the user mute the group's push messages, join or
 * leave it, add members, and open its chat, history and shared files. onCreate either fetches the
 * group by an "id" intent extra through getData or takes a serialized "groupTemp" extra. Either
 * path ends in handler message 100, which binds the group, wires the mute switch and calls
 * getUsers. Message 110 then shows the member count and starts the avatar loop in runnable, which
 * posts one message 120 per decoded avatar. Every network call runs on ThreadExecutorUtil's pool,
 * and all view changes go back through handler on the main thread.
 */
package com.example.ezh.contactsbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.ImageUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.chat.ChatFileRecordActivity;
import com.example.ezh.chat.ChatRecordActivity;
import com.example.ezh.chat.GroupChatActivity;
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUserGrouptempMapping;
import com.example.ezh.ui.CheckSwitchButton;
import com.example.ezh.ui.RoundImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsGroupHomepageActivity extends MyActivity {
    private TextView groupname;
    private TextView groupintroduction;
    private CheckSwitchButton messageswtch;
    private TextView groupcount;
    private LinearLayout contact_grouphomepage_lineyout;

    /**
     * Holds the two views passed to SimpleAdapterUtil in bindData; it is rebuilt on each bind.
     */
    private ArrayList<View> views;
    /**
     * Set by getData from the server reply or by loadData from the intent, and read by every
     * action method, so those methods depend on one of the two having run.
     */
    private CgGroupTemp groupTemp;
    private Handler handler;
    /**
     * Group id sent as "groupId" by getUsers and as "id" by getData; when it comes from the
     * groupTemp extra instead, loadData copies it from the object.
     */
    private String id;
    private Button contact_grouphomepage_intogroup;
    private Button contact_grouphomepage_outgroup;

    /**
     * Builds the main-thread handler that the pool threads post to. It must be created before
     * getData or loadData run, because both lead to messages on it.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Codes 0 and 1 switch which of the join and exit buttons is visible: 0 means
                    // the user is not a member, 1 means they are.
                    case 0:
                        contact_grouphomepage_intogroup.setVisibility(View.VISIBLE);
                        contact_grouphomepage_outgroup.setVisibility(View.GONE);
                        break;
                    case 1:
                        contact_grouphomepage_intogroup.setVisibility(View.GONE);
                        contact_grouphomepage_outgroup.setVisibility(View.VISIBLE);
                        break;
                    // Shows the server reply or the mapped success text that out and applyGroup
                    // put under "value".
                    case -3:
                        Toast.makeText(ContactsGroupHomepageActivity.this, msg.getData().getString("value"),
                                Toast.LENGTH_LONG).show();
                        break;
                    // Re-enables whatever View was sent as msg.obj.
                    case -2:
                        View view = (View) msg.obj;
                        view.setEnabled(true);
                        break;
                    // The switch state is set before its listener is attached, so this initial
                    // setChecked does not write the blacklist back.
                    case 100: {
                        if (myApplication.getBlacklist_groupId().contains(groupTemp.getId())) {
                            messageswtch.setChecked(true);
                        } else {
                            messageswtch.setChecked(false);
                        }
                        // Each message 100 attaches a fresh listener, replacing the old one.
                        // Checking adds the group id to the blacklist set and unchecking removes
                        // it; either way the set is saved through
                        // updatePushSettingBlacklist_groupId.
                        messageswtch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Set<String> set = myApplication.getBlacklist_groupId();
                                if (set == null){
                                    set = new HashSet<String>();
                                }
                                if (isChecked) {
                                    set.add(groupTemp.getId());
                                    myApplication.updatePushSettingBlacklist_groupId(set);
                                    Log.i("控制台", set.toString());
                                } else if (isChecked == false
                                        && set.contains(groupTemp.getId())) {
                                    set.remove(groupTemp.getId());
                                    myApplication.updatePushSettingBlacklist_groupId(set);
                                    Log.i("控制台", set.toString());
                                }
                            }

                        });
                        // Only the group's owner, meaning groupTemp's userId equals the current
                        // cg_user's id, keeps the add-member and apply-record buttons.
                        if (!groupTemp.getUserId().equals(myApplication.getUser("cg_user").getId())) {
                            findViewById(R.id.contact_grouphomepage_adduser_button).setVisibility(View.GONE);
                            findViewById(R.id.contact_grouphomepage_applyRecord).setVisibility(View.GONE);
                        }
                        bindData();
                    }
                    // getUsers sits outside the braces but still inside case 100, so every group
                    // load also reloads the member list.
                    getUsers();
                        break;
                    case 110:
                        // Shows the member count with the 人 suffix; for example, 3 mappings
                        // display "3人". A null list from gson would throw here.
                        groupcount.setText("" + userGroupMappings.size()+"人");
                        // Clears the old avatars first, so a reload after onActivityResult does
                        // not stack a second row.
                        contact_grouphomepage_lineyout.removeAllViews();
                        // 线程池启动
                        ThreadExecutorUtil.getPool().execute(new Thread(runnable));
                        break;
                    // Adds one avatar per message in arrival order, sized to 60dp square through
                    // DipUtil. The avatar's URL is stored as its content description.
                    case 120: {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        String path = msg.getData().getString("path");
                        RoundImageView imageView = new RoundImageView(ContactsGroupHomepageActivity.this);
                        contact_grouphomepage_lineyout.addView(imageView);
                        // getLayoutParams is only non-null once the view is added, which is why
                        // addView comes before this cast.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        lp.width = DipUtil.dip2px(ContactsGroupHomepageActivity.this, 60f);
                        lp.height = DipUtil.dip2px(ContactsGroupHomepageActivity.this, 60f);
                        imageView.setLayoutParams(lp);
                        if (bitmap != null) {
                            // 设置此控件的说明文字
                            imageView.setContentDescription(path);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            bitmap = BitmapFactory
                                    .decodeResource(getResources(),
                                                    R.drawable.my_portrait);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Lookups happen in initview before the handler exists, so the handler's cases can use the
     * view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_contacts_grouphomepage);
        initview();
        initHandler();
        id = getIntent().getStringExtra("id");
        // A non-empty "id" extra means the group must be fetched. Otherwise a serialized groupTemp
        // must be present, and message 100 is posted directly once loadData has set groupTemp and
        // id.
        if (id != null && id.length() > 0) {
            getData();
        } else {
            loadData();
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Written on a pool thread in getUsers and read by the handler's case 110 and by runnable
     * after that message.
     */
    private List<CgUserGrouptempMapping> userGroupMappings;

    /**
     * Posts the account, the re-encoded password and the group id to /group/getUsers.app. It
     * parses the reply as a list of CgUserGrouptempMapping and posts 110 only if parsing does not
     * throw. Errors are only printed, so the member row stays as it was.
     */
    private void getUsers() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String path = URLUtil.getDomainName() + "/group/getUsers.app";
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted and then re-encrypted with DesUtil under a
                    // second key before sending; the same steps repeat in every request in this
                    // class.
                    params.put("password", DesUtil.encryptRandom(
                            DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                                                  "00001111"), "321cvcxa"));
                    params.put("groupId",id);
                    // The signature is computed before "sign" is added, so it covers only the
                    // other parameters. Adding a parameter after this line would leave it
                    // unsigned.
                    String sign = Signature.getSignatureByDES(params);
                    params.put("sign", sign);
                    String result = new HTTPUtil(ContactsGroupHomepageActivity.this)
                            .sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        userGroupMappings = gson.fromJson(result, new TypeToken<List<CgUserGrouptempMapping>>() {
                        }.getType());
                        handler.sendEmptyMessage(110);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }));
    }

    /**
     * Runs on the pool once per message 110. It fetches each member's logo image with the session
     * id, in list order. Members whose bytes are empty or whose image fails to decode are skipped
     * silently, so the avatar row can hold fewer images than the count shows.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            for (CgUserGrouptempMapping ugm : userGroupMappings) {
                String url = URLUtil.getDomainName()+ugm.getUser().getHeadImageUrlLOGO();
                byte[] bitmapByte = ImageUtil.getImage(url,myApplication.getSessionId());
                if (bitmapByte != null && bitmapByte.length > 0) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                        if (bitmap != null) {
                            Message msg = new Message();
                            msg.what = 120;
                            msg.obj = bitmap;
                            msg.getData().putString("path", URLUtil.getDomainName()+ugm.getUser().getHeadImageUrlLOGO());
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
    };

    /**
     * Fetches the group from /group/getGroupTemp.app. On a non-null result it posts 100 to bind
     * the page, then posts 1 or 0 from getIsexist to show the exit or join button. Any exception,
     * including a parse failure, is only printed.
     */
    private void getData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String path = URLUtil.getDomainName() + "/group/getGroupTemp.app";
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(
                            DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),
                                                  "00001111"), "321cvcxa"));
                    params.put("id", id);
                    String sign = Signature.getSignatureByDES(params);
                    params.put("sign", sign);
                    String result = new HTTPUtil(ContactsGroupHomepageActivity.this)
                            .sendPOSTRequestAutoSession(path, params, "utf-8");
                    try {
                        groupTemp = gson.fromJson(result, CgGroupTemp.class);
                        if (groupTemp != null) handler.sendEmptyMessage(100);
                        // getIsexist values of 1 or more mean the user is a member, so 2 also
                        // shows the exit button; 0 or a negative value shows the join button.
                        if(groupTemp.getIsexist() >=1){
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(0);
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

    /**
     * Requires the "groupTemp" serializable extra; without it, getId throws inside onCreate.
     */
    private void loadData() {
        groupTemp = (CgGroupTemp) getIntent().getSerializableExtra("groupTemp");
        id = groupTemp.getId();
    }

    /**
     * Hands groupTemp and the name and introduction views to SimpleAdapterUtil.bindViewByTag with
     * the "data." prefix. Binding errors are printed and do not stop message 100's remaining
     * steps.
     */
    private void bindData() {
        views = new ArrayList<View>();
        views.add(groupname);
        views.add(groupintroduction);
        try {
            new SimpleAdapterUtil().bindViewByTag(this, groupTemp, views, "data.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initview() {
        groupname = (TextView) findViewById(R.id.contact_grouphomepage_groupname);
        groupintroduction = (TextView) findViewById(R.id.contact_grouphomepage_introduction);
        messageswtch = (CheckSwitchButton) findViewById(R.id.contact_grouphomepage_messageswtch);
        groupcount = (TextView) findViewById(R.id.contact_grouphomepage_groupcount);
        contact_grouphomepage_lineyout = (LinearLayout) findViewById(R.id.contact_grouphomepage_lineyout);
        contact_grouphomepage_intogroup = (Button) findViewById(R.id.contact_grouphomepage_intogroup);
        contact_grouphomepage_outgroup = (Button) findViewById(R.id.contact_grouphomepage_outgroup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone, so any child that returns result code 1 triggers a full
        // reload through getData, whatever the request code.
        switch (resultCode) {
            case 1:
                getData();
                break;
        }

    }

    /**
     * Non-owners get a no-permission toast. The owner opens SelectUserGroup with request code 1,
     * which pairs with the reload in onActivityResult when it returns result code 1.
     */
    public void gotoSelectUser(View view) {
        if (!groupTemp.getUserId().equals(myApplication.getUser("cg_user").getId())) {
            Toast.makeText(ContactsGroupHomepageActivity.this, "您没有权限！", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, SelectUserGroup.class).putExtra("groupTemp", groupTemp),
                                   1);
        }
    }

    /**
     * Asks for confirmation, then disables the tapped view and posts groupTempId with the
     * credentials to /group/exitGroupTemp.app. A reply of "1" becomes the success text and also
     * posts 0 to show the join button; any other reply is shown as it came back.
     */
    public void out(final View view) {
        new AlertDialog.Builder(this).setTitle("确认退出该群吗？").setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling the view before the request starts blocks repeated taps while
                        // the call is in flight.
                        view.setEnabled(false);
                        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("groupTempId", groupTemp.getId());
                                    params.put("account", myApplication.getUser("cg_user").getAccount());
                                    params.put("password", DesUtil.encryptRandom(
                                            DesUtil.decryptRandom(
                                                    myApplication.getUser("cg_user").getPassword(),
                                                    "00001111"), "321cvcxa"));
                                    String sign = Signature.getSignatureByDES(params);
                                    params.put("sign", sign);
                                    String result = new HTTPUtil(ContactsGroupHomepageActivity.this)
                                            .sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/group/exitGroupTemp.app", params, "utf-8");
                                    if ("1".equals(result)) {
                                        result = "操作成功";
                                        handler.sendEmptyMessage(0);
                                    }
                                    // The view stays disabled after any reply; only an exception
                                    // in the request path re-enables it.
                                    Message msg = new Message();
                                    msg.what = -3;
                                    msg.getData().putString("value", result);
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    view.setEnabled(true);
                                }
                            }
                        }));
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Follows the same pattern as out but posts to /group/addGroup.app under the key "groupId"
     * instead of "groupTempId". A reply of "1" only changes the toast text, because joining waits
     * for approval and the buttons are left as they are.
     */
    public void applyGroup(final View view) {
        new AlertDialog.Builder(this).setTitle("确认申请加入该群吗？").setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        view.setEnabled(false);
                        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("groupId", groupTemp.getId());
                                    params.put("account", myApplication.getUser("cg_user").getAccount());
                                    params.put("password", DesUtil.encryptRandom(
                                            DesUtil.decryptRandom(
                                                    myApplication.getUser("cg_user").getPassword(),
                                                    "00001111"), "321cvcxa"));
                                    String sign = Signature.getSignatureByDES(params);
                                    params.put("sign", sign);
                                    String result = new HTTPUtil(ContactsGroupHomepageActivity.this)
                                            .sendPOSTRequestAutoSession(URLUtil.getDomainName()+"/group/addGroup.app", params, "utf-8");
                                    if ("1".equals(result)) {
                                        result = "申请成功，请等待审核结果";
                                    }
                                    Message msg = new Message();
                                    msg.what = -3;
                                    msg.getData().putString("value", result);
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    view.setEnabled(true);
                                }
                            }
                        }));
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Passes the whole groupTemp as a serializable extra, as do all the navigation methods below.
     */
    public void gotoGroupApplyRecord(View view) {
        startActivity(new Intent(this, GroupApplyRecordActivity.class).putExtra("groupTemp", groupTemp));
    }

    /**
     * 搜索聊天记录
     * @param view
     */
    public void searchRecord(View view) {
        // The isGroup flag set to true accompanies groupTemp so the record screen gets the group
        // and the flag together.
        startActivity(new Intent(this, ChatRecordActivity.class).putExtra("groupTemp", groupTemp)
                              .putExtra("isGroup", true));
    }

    /**
     * 发送消息
     * @param view
     */
    public void sendMessage(View view) {
        startActivity(new Intent(this, GroupChatActivity.class).putExtra("groupTemp", groupTemp));
    }
    /**
     * 获取群的发送过的文件
     * @param view
     */
    public void gotoChatFileRecord(View view){
        // Uses the same groupTemp and isGroup extras as searchRecord.
        startActivity(new Intent(this, ChatFileRecordActivity.class).putExtra("groupTemp", groupTemp)
                .putExtra("isGroup", true));
    }
}
