/*
 * Lists the stored user's friend requests and lets each one be approved or refused. initList posts
 * the account, a re-encrypted password and a DES signature to the friend-request endpoint on a
 * pool thread. It parses the reply into data and sends what 4, and on that message the handler
 * binds an adapter whose row layout depends on each record's status. examineSuccess and
 * examineFail read the record id from the tapped row and call examine, whose reply comes back as
 * what -99. The handler then tags the tapped view with the reply text, shows it, and reloads the
 * list.
 */
package com.example.ezh.PersonalCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgUserFriend;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendRequestActivity extends MyActivity {

    private Handler handler;
    private ListView listview;
    private List<CgUserFriend> data;//好友申请或被申请信息
    private MySimpleAdapterVariableTemplate adapter;
    /**
     * Built once when the class loads, from whatever domain URLUtil returns at that moment.
     */
    private static final String PATH = URLUtil.getDomainName() + "/user/friendRequest.app";
    /**
     * Indexed by examine's type: 0 is the accept endpoint and 1 is the refuse endpoint.
     */
    private final String[] friendURL = new String[]{"/user/entryAddFriend.app", "/user/refuseFriendRequest.app"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_friend_request);

        listview = (ListView) findViewById(R.id.msg_listview);

        inithandler();
        initList();
    }

    private void inithandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4:
                        try {
                            // Maps each status value to a row layout; the "status" field of each
                            // record selects its layout, and 0, 1 and -1 each have their own.
                            Map<Object, Integer> items = new HashMap<Object, Integer>();
                            items.put(0, R.layout.item_group_apply_record);
                            items.put(1, R.layout.item_group_apply_record_1);
                            items.put(-1, R.layout.item_group_apply_record_2);
                            // Each view id in the int array is filled from the field path at the
                            // same index, so group_apply_id carries the record id that
                            // examineSuccess and examineFail read back.
                            adapter = new SimpleAdapterUtil().getbindAdapter(MyFriendRequestActivity.this, data, listview,
                                    R.layout.item_group_apply_record,
                                    new int[]{R.id.group_apply_user_name, R.id.group_apply_time, R.id.group_apply_id, R.id.group_apply_status},
                                    new String[]{"selfUser.name", "addtime", "id", "status"},
                                    "status", items);
                            listview.setAdapter(adapter);
                            page.setPage(data.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -99:
                        View view = (View) msg.obj;
                        // The tag marks the button as answered: examine then finds a non-empty tag
                        // and shows it again instead of sending another request.
                        view.setTag(msg.getData().getString("value"));
                        Toast.makeText(MyFriendRequestActivity.this, msg.getData().getString("value"), Toast.LENGTH_LONG).show();
                        // Reloads the list so that the rows show the status after the server's
                        // answer.
                        initList();

                        break;
                }
            }
        };
    }

    /**
     * 调用线程池异步更新数据
     */
    private void initList() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset before the request; if anything below throws, what 4 is never sent and
                    // the adapter already shown is left as it was.
                    data = new ArrayList<>();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one key and encrypted again with
                    // another before it is sent.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    // The signature covers the params as they are at this point, so it has to come
                    // after account and password are added and before the sign entry itself.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(MyFriendRequestActivity.this).sendPOSTRequestAutoSession(PATH, params, "utf-8");
                    data = gson.fromJson(str, new TypeToken<List<CgUserFriend>>() {
                    }.getType());
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
                handler.sendEmptyMessage(-1);
            }
        }));
    }


    private void examine(final int type, final String userId, final View view) {
        // A non-empty tag means this button already got a reply, so the stored text is shown and
        // no request is sent.
        if (view.getTag() != null && view.getTag().toString().length() > 0) {
            Toast.makeText(this, view.getTag().toString(), Toast.LENGTH_LONG).show();
        } else {
            ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", userId);
                        params.put("account", myApplication.getUser("cg_user").getAccount());
                        params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                        params.put("sign", Signature.getSignatureByDES(params));
                        // type selects the endpoint from friendURL, so only 0 and 1 are valid
                        // values.
                        String str = new HTTPUtil(MyFriendRequestActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + friendURL[type], params, "utf-8");
                        switch (type) {
                            case 0:
                                // A reply of "1" is replaced by a readable status; any other reply
                                // is shown exactly as the server sent it.
                                if (str.equals("1")) {
                                    str = "已通过";
                                }
                                break;
                            default:
                                if (str.equals("1")) {
                                    str = "已拒绝";
                                }
                                break;
                        }
                        Message msg = new Message();
                        msg.getData().putString("value", str);
                        msg.what = -99;
                        // The tapped view travels in obj so that the handler can tag it.
                        msg.obj = view;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                    handler.sendEmptyMessage(-1);
                }
            }));
        }
    }

    public void examineSuccess(View view) {
        // The record id is read from the group_apply_id TextView in the same parent as the tapped
        // view, which the adapter filled from the "id" field.
        TextView id = (TextView) ((View) view.getParent()).findViewById(R.id.group_apply_id);
        examine(0, id.getText().toString(), view);
    }

    public void examineFail(View view) {
        // Same lookup as examineSuccess, but type 1 sends the refuse request.
        TextView id = (TextView) ((View) view.getParent()).findViewById(R.id.group_apply_id);
        examine(1, id.getText().toString(), view);
    }
}
