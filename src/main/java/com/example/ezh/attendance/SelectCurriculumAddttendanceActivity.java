/*
 * Shows a list of curricula fetched from the server and hands the one the user taps back to the
 * calling activity. onCreate builds the handler and finds the list view before getData starts a
 * background request, so the worker thread always posts to a ready handler. The handler then binds
 * the parsed curriculums to the ListView on the UI thread. selectself finds the tapped row's id
 * among curriculums and finishes with result code 1 carrying that CgCurriculum, and a child result
 * of 1 triggers a fresh fetch.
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
import com.example.ezh.entity.CgCurriculum;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
@SuppressLint("HandlerLeak")
public class SelectCurriculumAddttendanceActivity extends MyActivity{

	private ListView listview;
	/**
	 * Filled on the worker thread from the server's JSON and read on the UI thread by the adapter
	 * and selectself; it is null until the first successful parse.
	 */
	private List<CgCurriculum> curriculums;
	private Handler handler;
	private MySimpleAdapter adapter;
	
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only 1 (data parsed) and 4 (close with result 1) are acted on; the -1 and -2
				// codes sent by getData fall to default and do nothing.
				switch (msg.what) {
				case 1:
					try {
						// Each view id is filled from the property at the same index, so
						// curriculum_id receives the id that selectself later matches against.
						adapter=new SimpleAdapterUtil()
								.bind(SelectCurriculumAddttendanceActivity.this, curriculums, listview,
										R.layout.item_select_curriculum, 
										new int[]{R.id.curriculum_name,R.id.curriculum_id
												,R.id.curriculum_content},
										new String[]{"curriculumName","id","curriculumInfo"});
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
		setSelfThis(SelectCurriculumAddttendanceActivity.this);
		setContentView(R.layout.activity_select_curriculum_rollcall);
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
									URLUtil.getDomainName() + "/curriculum/getCurriculum.app";
							HashMap<String, Object> params=new HashMap<String, Object>();
							params.put("account", myApplication.getUser("cg_user").getAccount());
							// stored password is decrypted and re-encrypted with the request key
							params.put("password", 
									DesUtil.encryptRandom(
											DesUtil.decryptRandom(
													myApplication.getUser("cg_user").getPassword(),"00001111"
													),"321cvcxa"));
							// Added last so the signature call sees account and password already
							// in the map.
							params.put("sign", Signature.getSignatureByDES(params));
							String response=
									new HTTPUtil(SelectCurriculumAddttendanceActivity.this).sendPOSTRequestAutoSession(
															path, params, "utf-8");
							try {
								// The anonymous TypeToken subclass keeps the List<CgCurriculum>
								// element type that erasure would drop, so Gson builds
								// CgCurriculum objects rather than maps.
								curriculums=gson.fromJson(response, new TypeToken<List<CgCurriculum>>() {
								}.getType());
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								// A response that is not a curriculum list leaves curriculums as
								// it was and sends -2 instead of 1.
								handler.sendEmptyMessage(-2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs after either outcome, so every fetch ends with a -1 message,
							// which follows any 1 or -2.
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
	 * Called from the row layout; the clicked view's parent is the row, and its curriculum_id text
	 * picks the entry. If no id matches, no result is set and the activity stays open.
	 */
	public void selectself(View view){
		
		TextView id=(TextView) ((View)view.getParent()).findViewById(R.id.curriculum_id);
		for (CgCurriculum curriculum : curriculums) {
			if (curriculum.getId().equals(id.getText().toString())) {
				setResult(1, new Intent().putExtra("curriculum", curriculum));
				finish();
			}
		}
	}
}
