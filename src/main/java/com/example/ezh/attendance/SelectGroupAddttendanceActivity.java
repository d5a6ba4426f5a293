/*
 * Lets the user pick server-fetched groups, either ticking several and returning them together or
 * tapping one to return it alone. The caller may pass an earlier selection as the "select" extra.
 * Once the fetched groups arrive, the handler marks matching ones by id and empties select so it
 * can collect the new choice. next gathers every flagged group into that list and finishes with
 * result code 2, while selectself finishes with code 2 and a single "group" extra. A child result
 * of 1 reloads the list.
 */
package com.example.ezh.attendance;

import com.example.ezh.Utils.URLUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroup;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
@SuppressLint("HandlerLeak")
public class SelectGroupAddttendanceActivity extends MyActivity{

	private ListView listview;
	private List<CgGroup> groups;
	private Handler handler;
	private MySimpleAdapter adapter;
	/**
	 * Starts as the caller's earlier selection, used only to pre-mark fetched groups; after
	 * clearing, it holds the groups next returns.
	 */
	private ArrayList<CgGroup> select;
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						// mark groups that were already selected
						if (select.size()>0) {
							for (CgGroup cugm : groups) {
								for (CgGroup sel : select) {
									if (sel.getId().equals(cugm.getId())) {
										cugm.setSelect(true);
									}
								}
							}
						}
						// Cleared whether or not anything matched, so next fills it from the flags
						// alone and an earlier pick absent from the new list is dropped.
						select.clear();
						adapter=new SimpleAdapterUtil()
								.bind(SelectGroupAddttendanceActivity.this, groups, listview,
										R.layout.item_select_group_addrollcall, 
										new int[]{R.id.select_group_id,R.id.select_group_name,
												R.id.select_group_name_usercount},
										new String[]{"id","name","userCount"});
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					setResult(1);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			getData();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(SelectGroupAddttendanceActivity.this);
		setContentView(R.layout.activity_select_group_rollcall);
		// Unchecked cast of the Serializable extra; a missing extra gives null, which is replaced
		// below by an empty list so the handler and next can use it directly.
		select=(ArrayList<CgGroup>) getIntent().getSerializableExtra("select");
		if (select==null) {
			select=new ArrayList<CgGroup>();
		}
		initHandler();
		initView();
		getData();
	}
	
	private void getData(){
		ThreadExecutorUtil
		.getPool()
		.execute(
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String path = 
									URLUtil.getDomainName() + "/group/getALLGroup.app";
							HashMap<String, Object> params=new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							// stored password is decrypted and re-encrypted with the request key
							params.put("password", 
									DesUtil.encryptRandom(
											DesUtil.decryptRandom(
													myApplication.getUser("cg_user").getPassword(),"00001111"
													),"321cvcxa"));
							params.put("sign", Signature.getSignatureByDES(params));
							String response=
									new HTTPUtil(SelectGroupAddttendanceActivity.this).sendPOSTRequestAutoSession(
															path, params, "utf-8");
							try {
								// The TypeToken subclass keeps the CgGroup element type so Gson
								// builds CgGroup objects; a non-list response jumps to the -2
								// message and leaves groups unchanged.
								groups=gson.fromJson(response, new TypeToken<List<CgGroup>>() {
								}.getType());
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								handler.sendEmptyMessage(-2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs after either outcome, so a -1 message always follows any 1 or
							// -2.
							handler.sendEmptyMessage(-1);
						}
					}
				})
				);
		
	}
	
	private void initView(){
		listview=(ListView) findViewById(R.id.listview);
	}
	
    /**
     * Adds flagged groups in list order; if none are flagged, the result still carries an empty
     * list.
     */
    public void next(View view ){
    	for (CgGroup group : groups) {
    		if (group.isSelect()) {
    			select.add(group);
    		}
    	}
    	setResult(2,new Intent().putExtra("select", select));
		finish();
    }
	
	public void selectself(View view){
		
		// The row's select_group_id text, bound from the id property, decides which group is
		// returned.
		TextView id=(TextView) ((View)view.getParent()).findViewById(R.id.select_group_id);
		for (CgGroup group : groups) {
			if (group.getId().equals(id.getText().toString())) {
				setResult(2, new Intent().putExtra("group", group));
				finish();
			}
		}
	}
}
