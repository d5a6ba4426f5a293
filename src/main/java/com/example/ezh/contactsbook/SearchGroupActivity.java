/*
 * Lets the user search group templates by keyword and open one of the results. search checks that
 * the box is not empty, then on a pool thread posts the account, the re-encrypted password, the
 * keyword and a signature to the server. The JSON reply is parsed into group_data, and the handler
 * is told to bind it to the list on the UI thread. A reply that does not parse is passed to the
 * handler as text and shown as a toast. gotoShowInfo passes the tapped row's group id to
 * ContactsGroupHomepageActivity.
 */
package com.example.ezh.contactsbook;

import com.example.ezh.Utils.URLUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroupTemp;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchGroupActivity extends MyActivity{
	private ListView listview;
	private EditText text;
	private List<CgGroupTemp> group_data=new ArrayList<CgGroupTemp>();
	private MySimpleAdapter adapter;
	private static Handler handler;
	
	/**
	 * Builds the handler that makes every view change: 0 shows the string under "value" as a
	 * toast, 1 rebuilds the list from group_data, and 2 empties the search box. Background work
	 * posts here so that views are only touched on the thread that created the handler.
	 */
	private void inithandler(){
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					String info=msg.getData().getString("value");
					Toast.makeText(SearchGroupActivity.this, info, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					try {
						// Each CgGroupTemp's "id" and "name" fill the two row TextViews in the
						// same order, and a fresh adapter replaces the previous one on every
						// successful search.
						adapter=new SimpleAdapterUtil().bind(SearchGroupActivity.this, group_data, listview, R.layout.item_search_group, 
								new int[]{R.id.search_group_id,R.id.search_group_name},new String[]{"id","name"});
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					text.setText("");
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
		super.setSelfThis(this);
		setContentView(R.layout.activity_searchgroup);
		// The handler must exist before any search or clean call, because both post to it.
		inithandler();
		listview=(ListView) findViewById(R.id.listview_searchgroup);
		text=(EditText) findViewById(R.id.searchgroup_text);
	}
	
	public void search(View v){
		// An empty or missing keyword never reaches the server; it only raises the toast in the
		// else branch.
		if (text.getText()!=null&&text.getText().length()>=1) {
			ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
				public void run() {
					try {
						String path=URLUtil.getDomainName() + "/search/groupTemp.app";
						HashMap<String, Object> json=new HashMap<String, Object>();
						json.put("account", myApplication.getUser("cg_user").getAccount());
						// The stored password is decrypted with one fixed key and then encrypted
						// again with another fixed key for this request.
						json.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom
								(myApplication.getUser("cg_user").getPassword(), "00001111"),"321cvcxa"));
						json.put("keyword", text.getText().toString());
						try {
							// The signature is computed over the entries already in the map, so it
							// must be put in last. If it throws IOException, the request is still
							// sent without "sign".
							json.put("sign", Signature.getSignatureByDES(json));
						} catch (IOException e) {
							e.printStackTrace();
						}
						String res=new HTTPUtil(SearchGroupActivity.this).sendPOSTRequestAutoSession(path,json, "utf-8");
						try {
							// A reply that is not a JSON list of groups throws here, so the
							// server's text is shown to the user instead of the list.
							group_data=gson.fromJson(res, new TypeToken<List<CgGroupTemp>>(){}.getType());
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							Message msg=new Message();
							Bundle b=msg.getData();
							b.putString("value", res);
							msg.setData(b);
							msg.what=0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}));
		}else {
			Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void gotoShowInfo(View v){
		// The id is read from a hidden TextView inside the clicked view, so v must be the row that
		// holds R.id.search_group_id.
		TextView groupIdView=(TextView) v.findViewById(R.id.search_group_id);
		startActivity(new Intent(SearchGroupActivity.this, ContactsGroupHomepageActivity.class).putExtra("id", groupIdView.getText().toString()));
	}
	
	public void clean(View v){
		handler.sendEmptyMessage(2);
	}
}
