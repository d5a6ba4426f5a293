/*
 * Changes the logged-in user's password. modify checks the three fields on the UI thread, then a
 * pool thread posts the account, the old and new passwords (each encrypted with
 * DesUtil.encryptRandom) and a signature over them to /user/modifyPassword.app. A reply of exactly
 * "1" sends handler message 1, which toasts, stores the new password encrypted in the cached user,
 * and finishes. Any other reply is toasted through message -1.
 */
package com.example.ezh;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;

import java.io.IOException;
import java.util.HashMap;

public class ModifyPasswordActivity extends MyActivity
{
    
    private Handler handler;
    private EditText et_login_new_password;
    private EditText et_login_new_password_2;
    private EditText et_login_password;

    private void inithandler()
    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                //提交数据异常提示
                    case -1:
                        Toast.makeText(
                                ModifyPasswordActivity.this,
                                msg.getData().getString("value"),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(
                                ModifyPasswordActivity.this,
                                "操作成功！",
                                Toast.LENGTH_SHORT).show();
                        // Updates the in-memory "cg_user" so later code sees the new password. It
                        // reads the field on the UI thread before finish().
                        myApplication.getUser("cg_user").setPassword(DesUtil.encryptRandom(et_login_new_password.getText().toString(), "00001111"));
                        finish();
                        break;
                }
            };
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setSelfThis(this);
        super.onCreate(savedInstanceState);
        inithandler();
        setContentView(R.layout.activity_modifypassword);
        initView();
    }

    private void initView()
    {
        this.et_login_password = (EditText) findViewById(R.id.et_login_password);
        this.et_login_new_password = (EditText) findViewById(R.id.et_login_new_password);
        this.et_login_new_password_2 = (EditText) findViewById(R.id.et_login_new_password_2);
    }

    public void modify(View view)
    {
        // Checks run in order: old password, new password, confirmation, then exact string
        // equality of the two new entries. The first failure toasts its message and stops before
        // any request is sent.
        if(this.et_login_password.getText() == null || this.et_login_password.getText().length() < 1){
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else{
            if(this.et_login_new_password.getText() == null || this.et_login_new_password.getText().length() < 1){
                Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }else{
                if(this.et_login_new_password_2.getText() == null || this.et_login_new_password_2.getText().length() < 1){
                    Toast.makeText(this, "请确认您新的密码", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    if(!(this.et_login_new_password_2.getText().toString().equals(this.et_login_new_password.getText().toString()))){
                        Toast.makeText(this,"密码不一致",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        // The Thread object serves only as a Runnable. The pool calls its run(), which runs the
        // inner task, and the Thread itself is never started.
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                try
                {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("account",myApplication.getUser("cg_user").getAccount());
                    map.put("newPassword", DesUtil.encryptRandom(
                            ModifyPasswordActivity.this.et_login_new_password.getText().toString(),
                            "321cvcxa"
                    ));
                    map.put("password", DesUtil.encryptRandom(
                            ModifyPasswordActivity.this.et_login_password.getText().toString(),
                            "321cvcxa"
                    ));
                    try
                    {
                        // Added last so the signature covers account, newPassword and password. If
                        // signing throws IOException, the request is still sent without "sign".
                        map.put("sign",Signature.getSignatureByDES(map));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    HTTPUtil util = new HTTPUtil(ModifyPasswordActivity.this);
                    String result = util.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/user/modifyPassword.app", map,"utf-8");
                    // Success is the exact body "1". Any other body, such as a server error text,
                    // becomes the toast shown by message -1.
                    if(result.equals("1")){
                        handler.sendEmptyMessage(1);
                    }else{
                        Message msg = new Message();
                        msg.getData().putString("value", result);
                        msg.what=-1;
                        handler.sendMessage(msg);
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }));
        
        
    }

    public void gotoHome(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
