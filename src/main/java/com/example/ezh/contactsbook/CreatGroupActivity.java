/*
 * Screen that collects a group name and description, shows a live character count, and submits
 * them to the server to create a group. next() disables the tapped button, keeps it in a field,
 * and sends a signed request on ThreadExecutorUtil's pool. The reply comes back through a Handler
 * that re-enables that button for every message it gets. Reply "1" sets result 1 and closes the
 * screen; any other reply, or an exception while building or sending the request, is shown as a
 * toast.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;

import java.io.IOException;
import java.util.HashMap;

public class CreatGroupActivity extends MyActivity {
    /**
     * Static and replaced on each onCreate; it reaches the activity through its anonymous class.
     */
    private static Handler handler;
    private TextView create_group_name,create_group__context_length;
    private EditText create_group_context;
    /**
     * Holds the last button passed to next(); handleMessage re-enables it, so next() must set it
     * before any message can arrive.
     */
    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(CreatGroupActivity.this);
        setContentView(R.layout.activity_contacts_creategroup);
        initHandler();
        initView();
    }
    private void initHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Re-enabling before the switch means both the error toast and the success path
                // release the button.
                view.setEnabled(true);
                switch(msg.what){
                    case -1: Toast.makeText(CreatGroupActivity.this,msg.getData().getString("value"),Toast.LENGTH_SHORT).show();break;
                    // setResult(1) before finish tells the calling screen that a group was
                    // created; as the last case it needs no break.
                    case 0:setResult(1); finish();
                }
            }
        };
    }
    private void initView(){
        create_group_name= (TextView) findViewById(R.id.create_group_name);
        create_group__context_length= (TextView) findViewById(R.id.create_group__context_length);
        create_group_context= (EditText) findViewById(R.id.create_group_context);
        create_group_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content=create_group_context.getText().toString();
                // For 12 typed characters the counter reads "12/250"; this code only displays the
                // count and enforces no limit.
                create_group__context_length.setText(content.length()+"/250");
            }
        });
    }

    public void next(View view1){
        view=view1;
        view.setEnabled(false);
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("account", myApplication.getUser("cg_user").getAccount());
                    data.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));//加密后的密码
                    // The name is read from a TextView field, taken as whatever text it holds when
                    // next() runs.
                    data.put("name", create_group_name.getText().toString());
                    data.put("info",create_group_context.getText().toString());
                    try {
                        data.put("sign", Signature.getSignatureByDES(data));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String result = new HTTPUtil(CreatGroupActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/group/createGroup.app", data, "utf-8");
                    try {
                        // A null result makes equals throw here; the inner catch only logs it, so
                        // no message is sent and the button stays disabled.
                        if (result.equals("1")){
                            handler.sendEmptyMessage(0);
                        }
                        else {
                            Message message=new Message();
                            message.getData().putString("value",result);
                            message.what=-1;                      //显示服务器返回的信息
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Errors while building or sending the request are shown as the fixed "网络出错"
                    // toast, which also re-enables the button.
                    e.printStackTrace();
                    Message message=new Message();
                    message.getData().putString("value","网络出错");
                    message.what=-1;
                    handler.sendMessage(message);
                }
            }
        }));
    }
}
