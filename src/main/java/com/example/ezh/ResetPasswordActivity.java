/*
 * Resets an account password in two server round trips: getCode asks the server to issue a
 * verification code for the entered phone number, and confirm sends the account, that code and an
 * encrypted new password. Both run their network calls on the pool from ThreadExecutorUtil. They
 * report back only through numbered handler messages, so every widget change happens on the thread
 * that built the handler. The code button stays disabled while a request is pending and while the
 * 60-step countdown in timeCodeR runs. Message 613 or -120 re-enables it.
 */
package com.example.ezh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;

import java.io.IOException;
import java.util.HashMap;

public class ResetPasswordActivity extends MyActivity{
	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText password_confirm;
	private EditText account;
	/**
	 * The button tapped to request a code, kept so handler messages can re-enable it and show
	 * countdown text; only getCode sets it, and only messages that getCode's work causes (612,
	 * 613, 614, -120) use it.
	 */
	private Button codeView;
	private Handler handler;
	/**
	 * Thread running the current countdown; replaced on each successful code request and cleared
	 * once the countdown finishes.
	 */
	private Thread timeCodeT;
	/**
	 * Disables and grays the button before the request so repeated taps cannot start overlapping
	 * requests; every path below posts either 612 or -120, so the button always ends up counting
	 * down or restored.
	 */
	public void getCode(View view){
		this.codeView = (Button)view;
		this.codeView.setEnabled(false);
		this.codeView.setBackgroundResource(R.drawable.shape_btn_bg_gray);
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// A fresh session id is fetched and stored on every request, even before the
					// phone field is checked.
					String sessionId = HTTPUtil.getSessionID(URLUtil.getDomainName());
					myApplication.setSessionId(sessionId);
					if(phone.getText()!=null&&phone.getText().length()>0){		
						HashMap<String, Object> entityMap = new HashMap<String, Object>();
						entityMap.put("phone", phone.getText().toString());
						// If signing throws IOException, the trace is printed and the request is
						// still sent, just without a sign entry.
						try {
							String sign=Signature.getSignatureByDES(entityMap);
							entityMap.put("sign", sign);
						} catch (IOException e) {
							e.printStackTrace();
						}
						HTTPUtil util = new HTTPUtil(ResetPasswordActivity.this);
						String json = util.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/main/getCode.app", entityMap, "utf-8");
						// The server answers the literal "1" on success; any other body is shown
						// as the error text, and -100 then asks for a new session id.
						if(!json.equals("1")){
							Message msg = new Message();
							msg.getData().putString("value", json);
							msg.what=-120;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(-100);//重新获取sesinson id
						}else{
							handler.sendEmptyMessage(612);
						}
					}else{
						Message msg = new Message();
						msg.getData().putString("value", "手机号码不能为空");
						msg.what=-120;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure lands here, including a null response, since json.equals would
					// then throw.
					Message msg = new Message();
					msg.getData().putString("value", "服务器无响应");
					msg.what=-120;
					handler.sendMessage(msg);
				}
				
			}
		}));
	}
	/**
	 * The handler belongs to the thread that calls this method (onCreate, the UI thread), so every
	 * case may touch views; codes are 1/0 for reset success/error, -120 for code error, -100
	 * session refresh, 612 start countdown, 613 countdown over, 614 countdown tick.
	 */
	private void inithandler(){
		this.handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1://修改密码成功，跳转到登录页面
					Toast.makeText(ResetPasswordActivity.this, "操作成功，请重新登录", Toast.LENGTH_SHORT).show();
					ResetPasswordActivity.this.startActivity(new Intent(ResetPasswordActivity.this,LoginActivity.class));
					ResetPasswordActivity.this.finish();
					break;
				case -100://重新获取sesinson id
					ResetPasswordActivity.this.resetSessionId();
					break;
				case 612:
					// Interrupting the previous countdown makes its sleep throw, so it returns
					// without sending 613 and only the new thread drives the button text.
					if(timeCodeT!=null){
						timeCodeT.interrupt();
					}
					timeCodeT = new Thread(timeCodeR);
					timeCodeT.start();
					break;
				case 613:
					// Sent by the countdown thread after its last tick; restores the button so a
					// new code can be requested.
					codeView.setEnabled(true);
					codeView.setText("获取验证码");
					codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
					if(timeCodeT!=null){
						timeCodeT.interrupt();
						timeCodeT=null;
					}
					break;
				case 614:
					codeView.setText(msg.getData().getString("value"));
					break;
				case 0://重置密码失败的错误描述
					Toast.makeText(ResetPasswordActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case -120://获取验证码失败的错误描述
					codeView.setEnabled(true);
					codeView.setText("获取验证码");
					codeView.setBackgroundResource(R.drawable.shape_btn_bg_blue);
					Toast.makeText(ResetPasswordActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				}
				
			};
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSelfThis(this);
		setContentView(R.layout.activity_resetpassword);
		// The handler must exist before resetSessionId and before any button can start a
		// background task, since those tasks post to it straight away.
		this.inithandler();
		this.initView();
		this.resetSessionId();
	}

	private void initView() {
		this.phone=(EditText) this.findViewById(R.id.et_resetpwd_phone);
		this.code=(EditText) this.findViewById(R.id.et_resetpwd_code);
		this.password=(EditText) this.findViewById(R.id.et_resetpwd_newpassword);
		this.password_confirm=(EditText) this.findViewById(R.id.et_resetpwd_newpassword_confirm);
		this.account=(EditText) this.findViewById(R.id.et_resetpwd_account);
	}
	/**
	 * Checks account, phone, code, password and confirmation in that order and toasts about the
	 * first empty one; only when all are filled and both passwords match is the request started.
	 */
	public void confirm(View view){
		if(account.getText()!=null&&account.getText().length()>0){
			if(phone.getText()!=null&&phone.getText().length()>0){
				if(code.getText()!=null&&code.getText().length()>0){
					if(password.getText()!=null&&password.getText().length()>0){
						if(password_confirm.getText()!=null&&password_confirm.getText().length()>0){
							if(!password.getText().toString().equals(password_confirm.getText().toString())){
								Toast.makeText(ResetPasswordActivity.this, "确认密码错误", Toast.LENGTH_SHORT).show();
							}else{
								ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											HashMap<String, Object> entityMap = new HashMap<String, Object>();
											// Account and code go in as the EditText contents; the
											// new password is encrypted with DesUtil.encryptRandom
											// before the map is signed, so the signature covers
											// the encrypted form.
											entityMap.put("account", account.getText());
											entityMap.put("code", code.getText());
											entityMap.put("password", DesUtil.encryptRandom(
												 password.getText().toString(), 
												 "321cvcxa"));
											try {
												String sign=Signature.getSignatureByDES(entityMap);
												entityMap.put("sign", sign);
											} catch (IOException e) {
												e.printStackTrace();
											}
											HTTPUtil util = new HTTPUtil(ResetPasswordActivity.this);
											String json = util.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/main/resetPws.app", entityMap, "utf-8");

												// Same "1" success convention as getCode; message 1
												// opens LoginActivity and finishes this screen,
												// while any other body is toasted via message 0.
												if(json.equals("1")){//修改密码成功
													handler.sendEmptyMessage(1);
												}else{
													Message msg = new Message();
													msg.getData().putString("value", json);
													msg.what=0;
													handler.sendMessage(msg);
												}
											
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.getData().putString("value", "服务器无响应");
											msg.what=0;
											handler.sendMessage(msg);
										}
									}
								}));
						}
					}else{
						Toast.makeText(ResetPasswordActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ResetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ResetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			}else{
				Toast.makeText(ResetPasswordActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ResetPasswordActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
		}
	};
	/** 验证码按钮倒计时，每秒刷新一次，60秒后恢复按钮 */
	private final Runnable timeCodeR = new Runnable(){

		@Override
		public void run() {
			try {
				// Sixty ticks, one per second: i = 0 shows 60, i = 59 shows 1, then 613 follows
				// after about 60 seconds.
				for (int i = 0; i < 60; i++) {
					Message message = ResetPasswordActivity.this.handler.obtainMessage(614);
					Bundle bundle = message.getData();
					bundle.putString("value", "请稍后"+" "+(60-i)+" 秒");
					message.what=614;
					ResetPasswordActivity.this.handler.sendMessage(message);
					Thread.sleep(1000);
				}
				ResetPasswordActivity.this.handler.sendEmptyMessage(613);
			} catch (Exception e) {
				// An interrupt during sleep ends up here and returns without sending 613, leaving
				// the button to whichever code interrupted this thread.
				return;
			}
		}
	};
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the first back event (repeat count 0) opens the dialog, so holding the key does
	        // not stack dialogs; returning true consumes it, so the screen closes only when the
	        // user confirms.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
	            new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定要退出吗？").setIcon(android.R.drawable.ic_dialog_info)
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    ResetPasswordActivity.this.finish();
	                }
	            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
	            return true;
	        }else{
	        	return super.onKeyDown(keyCode, event);	
	        }

	}
}
