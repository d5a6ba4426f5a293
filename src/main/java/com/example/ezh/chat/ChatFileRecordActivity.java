/*
 * Lists the files sent in a one-to-one or group chat and lets the user delete or open them.
 * onCreate reads the isGroup flag and then either the group or the other user from the Intent,
 * builds the handler and starts getChatRecord. getChatRecord sends a signed request from a pool
 * thread and stores the parsed list in the field that matches isGroup. Message 501 brings control
 * back to the UI thread, where initList binds that list, and a successful delete sends message 5
 * to reload it.
 */
package com.example.ezh.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterSwipeChat;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgChatUploadFile;
import com.example.ezh.entity.CgGroupChatUploadFile;
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUser;
import com.example.ezh.ui.SwipeListView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class ChatFileRecordActivity extends MyActivity {
	
	private static final long serialVersionUID = 1L;
	private SwipeListView listview;
	private MySimpleAdapterSwipeChat adapter;
	/**
	 * Static, so every onCreate replaces it; worker threads read it only when their request
	 * finishes and post to whichever handler is current then.
	 */
	private static Handler handler;
	/**
	 * Bean property paths, paired by position with the five view ids passed in initList, so
	 * reordering either array shifts which value lands in which view.
	 */
	private static final String[] attributes={"name","user.name","addtime","id","url"};
	
	//用户发过的所有文件
	private List<CgChatUploadFile> chatUploadFiles;
	//群组聊天的文件记录
	private List<CgGroupChatUploadFile> groupChatUploadFiles;
	//是否为群聊
	private boolean isGroup=false;
	private CgUser tuser;
	private CgGroupTemp groupTemp;
	
    private void initHandler(){
    	// Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
    	// worker threads only post message codes to it.
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Toast.makeText(ChatFileRecordActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					finish();
					break;
				case 4:
					//刷新
					getChatRecord();
					break;
				case 5:
					//刷新
					getChatRecord();
					break;
				case 501:
					//绑定数据
					initList();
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
		setContentView(R.layout.activity_chat_file_record);
		
		//判断是否是群聊
		isGroup=this.getIntent().getBooleanExtra("isGroup", false);
		if(isGroup){
			groupTemp=(CgGroupTemp)this.getIntent().getSerializableExtra("groupTemp");
		}else{
			tuser=(CgUser)this.getIntent().getSerializableExtra("tuser");
		}
		//注册
		initHandler();
		
		//初始化组件
		initView();
		
		//获取聊天文件记录
		getChatRecord();
		
	}
	
	/**
	 * Binds whichever list matches isGroup to the same row layout and view ids; an exception while
	 * binding is printed and the list view keeps its previous adapter.
	 */
	private void initList(){
		try {
			if(!isGroup){
				adapter=new SimpleAdapterUtil().bindSwipeChatcache(ChatFileRecordActivity.this, chatUploadFiles, listview, R.layout.item_chat_file_record, 
						new int[]{R.id.chat_file_record_name,R.id.chat_file_record_username,R.id.chat_file_record_time,R.id.chat_file_record_id,R.id.chat_file_record_url}, attributes);
			}else{
				adapter=new SimpleAdapterUtil().bindSwipeChatcache(ChatFileRecordActivity.this, groupChatUploadFiles, listview, R.layout.item_chat_file_record, 
						new int[]{R.id.chat_file_record_name,R.id.chat_file_record_username,R.id.chat_file_record_time,R.id.chat_file_record_id,R.id.chat_file_record_url}, attributes);
			}
			listview.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //初始化组件
    private void initView(){
    	listview=(SwipeListView)findViewById(R.id.chatrecord_swipe_list_view);
    }
    
    /**
	 * 获取聊天文件记录
	 */
	private void getChatRecord(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path=null;
					if(!isGroup){
						path=URLUtil.getDomainName() + "/chat/getChatFileRecord.app";
					}else{
						path=URLUtil.getDomainName() + "/chat/getGroupChatFileRecord.app";
					}
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The stored password is decrypted with one key and encrypted again with
					// another before it is sent.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					
					if(!isGroup){
						params.put("tuserId",tuser.getId());
					}else{
						params.put("groupId",groupTemp.getId());
					}
					
					// Put last so the map handed to Signature already holds the account, password
					// and target id; a parameter added after this line would not be in what it
					// receives.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ChatFileRecordActivity.this).sendPOSTRequestAutoSession(path,params,"utf-8");
					
					// A response that does not parse as a JSON list of records throws here, and
					// its raw text is shown as a toast through message -1 instead of binding the
					// list.
					try {
						if(!isGroup){
							//用户消息
							chatUploadFiles=gson.fromJson(response, new TypeToken<List<CgChatUploadFile>>() {}.getType());
						}else{
							//群组消息
							groupChatUploadFiles=gson.fromJson(response, new TypeToken<List<CgGroupChatUploadFile>>() {}.getType());
						}
						
						//绑定数据
						handler.sendEmptyMessage(501);
					} catch (Exception e) {
						Message message = new Message();
						message.what=-1;
						message.getData().putString("value",response);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * 删除消息
	 * @param view
	 */
	public void delete(View view){
		// Final so the dialog listener can read it; it is looked up under the view passed to this
		// click method, and its text is sent as the file id.
		final TextView id=(TextView)view.findViewById(R.id.chat_file_record_id);
		new AlertDialog.Builder(ChatFileRecordActivity.this).setTitle("确认要删除该文件吗？")
		 .setPositiveButton("确认", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String path=null;
							if(!isGroup){
								path=URLUtil.getDomainName() + "/chat/deleteChatFileRecord.app";
							}else{
								path=URLUtil.getDomainName() + "/chat/deleteGroupChatFileRecord.app";
							}
							
							HashMap<String,Object> params=new HashMap<String,Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
							params.put("chatUploadFileId", id.getText().toString());
							params.put("sign", Signature.getSignatureByDES(params));
							String response = new HTTPUtil(ChatFileRecordActivity.this).sendPOSTRequestAutoSession(path,params,"utf-8");
							// Only the exact reply "1" counts as success and reloads the list; any
							// other reply text is shown as a toast.
							if(response.equals("1")){
								//删除成功
								handler.sendEmptyMessage(5);
							}else{
								Message message = new Message();
								message.what=-1;
								message.getData().putString("value",response);
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
            	 }));//执行结束
            }
	     }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	     }).show();
	}
	
    /**
     * 下载文件
     * @param view
     */
    public void download(View view){
    	TextView url=(TextView)view.findViewById(R.id.chat_file_record_url);
    	// The url field is appended to the domain with no separator added, so it has to carry its
    	// own leading slash, as the request paths in this class do.
    	Uri uri = Uri.parse(URLUtil.getDomainName()+url.getText().toString());
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	// Hands the URI to whatever app handles ACTION_VIEW; if none does, startActivity throws
    	// ActivityNotFoundException.
    	startActivity(intent);
    }
}
