/*
 * Loads the electronic fences the current user may choose, lists them, and binds the tapped fence
 * to the practice station passed in by the launching Intent. onCreate sets up an empty list, the
 * handler, the list view and the mapping extra, then calls initData. initData parses the server's
 * JSON into electronicFences off the UI thread and sends code 4, and the handler then builds the
 * adapter. setting() posts the chosen fence id together with the mapping's station and user ids. A
 * reply of "1" sends code 100, which sets result 1 and finishes; any other reply is shown as a
 * toast.
 */
package com.example.ezh.electronicFence;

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
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgElectronicFence;
import com.example.ezh.entity.CgUserPracticeStationMapping;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectElectronicFenceActivity extends MyActivity {

	
	
	/**
	 *  静态属性，获取可选电子围栏列表的地址
	 */
	private static final String PATH = URLUtil.getDomainname()+"/electronicFence/getMySelectElectronicFence.app";
	
	/**
	 * 集合接收加载的电子围栏信息
	 */
	private List<CgElectronicFence> electronicFences; 
	
	/**
	 * 联系人绑定的实习信息
	 */
	private CgUserPracticeStationMapping userPracticeStationMapping;

	/**
	 *  消息处理器
	 */
	private Handler handler;

	/**
	 * 电子围栏适配器
	 */
	private MySimpleAdapter adapter;
	
	/**
	 * 电子围栏列表
	 */
	private ListView listview;
	
	// 初始化消息处理
	private void initHandler(){
		// The codes are 4 when the list is loaded, 100 when binding succeeds, and -1 for an error
		// text in the "value" extra.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 4:
						try {
							// Each view id is paired with the key at the same index, so the two
							// arrays must keep the same length and order.
							adapter=new SimpleAdapterUtil().bind(SelectElectronicFenceActivity.this,
									electronicFences,
									listview, R.layout.item_select_electronic_fence,
									new int[]{R.id.electronic_fence_id,R.id.electronic_fence_name,R.id.electronic_fence_starttime,R.id.electronic_fence_endtime},
									new String[]{"id","electronicFenceName","startTime","endTime"});
							
							listview.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
					case 100:
						SelectElectronicFenceActivity.this.setResult(1);
						SelectElectronicFenceActivity.this.finish();
					break;
					case -1:
						Toast.makeText(SelectElectronicFenceActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	
	// 异步加载数据
	private void initData(){
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params=new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					// The password is re-encrypted with a second key, as in the add-fence request.
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("sign",Signature.getSignatureByDES(params));
					
					HTTPUtil httpUtil=new HTTPUtil(SelectElectronicFenceActivity.this);
					String str = httpUtil.sendPOSTRequestAutoSession(PATH, params, "utf-8");
										
					// The list is replaced with whatever Gson parses. If parsing throws, code 4 is
					// never sent and the list stays empty with no adapter.
					electronicFences=gson.fromJson(str, new TypeToken<List<CgElectronicFence>>() {}.getType());
					
					handler.sendEmptyMessage(4);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	
	/**
	 * 设置电子围栏
	 * @param view
	 */
	public void setting(View view){
		
		// The fence id is read from the clicked row's electronic_fence_id view, which the adapter
		// filled from the "id" key.
		final TextView id=(TextView) view.findViewById(R.id.electronic_fence_id);
		
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> params=new HashMap<>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("electronicFenceId",id.getText().toString());
					// If the Intent carried no mapping, this throws inside the try; the error is
					// only printed and nothing is sent.
					params.put("practiceStationId", userPracticeStationMapping.getPracticeStationId());
					params.put("userId",userPracticeStationMapping.getUserId());
					// The signature must stay the last entry added, so that it covers every
					// parameter.
					params.put("sign",Signature.getSignatureByDES(params));
					
					HTTPUtil httpUtil=new HTTPUtil(SelectElectronicFenceActivity.this);
					String str = httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/electronicFence/updateBindElectronicFence.app", params, "utf-8");
					
					if(str.equals("1")){
						handler.sendEmptyMessage(100);
					}else{
						Message message=new Message();
						message.what=-1;
						message.getData().putString("value", str);
						handler.sendMessage(message);
					}		
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(SelectElectronicFenceActivity.this);
		// Starting with an empty list means the field is never null before the load finishes.
		electronicFences=new ArrayList<>();
		
		setContentView(R.layout.activity_select_electronic_fence);
		
		initHandler();
		
		listview=(ListView) SelectElectronicFenceActivity.this.findViewById(R.id.listview);
		// The mapping is read before initData starts and is needed later by setting().
		userPracticeStationMapping=(CgUserPracticeStationMapping) this.getIntent().getSerializableExtra("userPracticeStationMapping");
		
		initData();
	}
}
