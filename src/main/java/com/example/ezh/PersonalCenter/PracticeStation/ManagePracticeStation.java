/*
 * Shows the signed-in user's practice stations in a list that grows as the user scrolls to the
 * bottom. initData fetches a first screenful on a pool thread and posts message 4, whose handler
 * builds a new adapter over the shared data list on the main thread. When scrolling stops near the
 * bottom, toPage asks for more rows, appends them to the same list and posts 4 and then -22 to
 * rebind and scroll back. Users of type 1 also get an add button, and a successful return from
 * that screen reloads from scratch.
 */
package com.example.ezh.PersonalCenter.PracticeStation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgPracticeStation;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class ManagePracticeStation extends MyActivity {

	/**
	 * The first load and each later page call this same endpoint: the first load sends pageSize
	 * and later loads send page instead.
	 */
	private static final String PATH = URLUtil.getDomainname() + "/practiceStation/getPracticeStation.app";
	
	private List<CgPracticeStation> data;
	private MySimpleAdapter adapter;
	private static Handler handler;
	private int type;// 用户类型
	private ListView listview;
	private long updateLastTime;// 上次更新时间
	private Button manage_practice_station_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		// If no user is stored, the activity leaves for login before any layout is set, so no
		// field below is initialised on that path.
		if (myApplication.getUser("cg_user") == null) {
			gotoLogin();
			return;
		}
		setContentView(R.layout.activity_manage_practice_station);
		type = myApplication.getUser("cg_user").getType();
		// The handler and views must exist before initData starts, because the background thread
		// posts to the handler and case 4 binds to listview.
		initHandler(); //线程句柄	
		initView();//初始化视图组件	
		initData(); //初始化数据
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		updateLastTime=System.currentTimeMillis();
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new HashMap<String,Object>();
					map.put("account", myApplication.getUser("cg_user").getAccount());
					String PASSWORD_KEY_SRC = "00001111";
			         // The stored password is decrypted with one key and encrypted again with a
			         // second key before it is sent.
			         String passwordKey= DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),PASSWORD_KEY_SRC);
				        
			        String PASSWORD_KEY_DES = "321cvcxa";
					String encryptedPassword = DesUtil.encryptRandom(passwordKey, PASSWORD_KEY_DES);
					map.put("password", encryptedPassword);
					//计算可显示的数据条数
					DisplayMetrics dm = ScreenResolutionUtil.get(ManagePracticeStation.this);
					// Rows that fit on the screen, one per 50 dp of height, plus one spare. For
					// example, 1920 px of height with dip2px giving 150 px yields 1920 / 150 = 12,
					// so pageSize is 13.
					int listPage = dm.heightPixels /DipUtil.dip2px(ManagePracticeStation.this, 50.0F);
					int pageSize = listPage + 1;
					map.put("pageSize", pageSize);
					// The signature is computed over every field already in the map, so sign must
					// be added last and stays out of its own input.
					String sign = Signature.getSignatureByDES(map);
					map.put("sign", sign);
					HTTPUtil httpUtil = new HTTPUtil(ManagePracticeStation.this);
					String json = httpUtil.sendPOSTRequestAutoSession(PATH, map, "utf-8");
					page = gson.fromJson(json, Page.class);
					// page.getData() holds the row list as JSON, which is parsed a second time
					// into station objects. This replaces data, so a reload drops rows appended by
					// earlier paging.
					data = gson.fromJson(page.getData(),new TypeToken<List<CgPracticeStation>>(){}.getType());
					handler.sendEmptyMessage(4); //通知主线程可以更新
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	/**
	 * 初始化线程句柄
	 */
	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Shows the text stored under "value" in the message bundle; any failure while
				// reading or showing it is ignored.
				case -2:
					try {
						String value = msg.getData().getString("value");
						Toast.makeText(ManagePracticeStation.this, value, Toast.LENGTH_LONG).show();
					}catch (Exception e) {
					}
					
					break;
				case -22: //恢复列表位置
						// startItem is the value last written by onScroll, i.e. firstVisibleItem +
						// 1.
						listview.setSelection(startItem);
					break;
				case 4: //更新列表数据											
						try {
							// Each row shows the station name and user count, and puts the station
							// id into a view that ShowPracticeStation reads back.
							adapter = new SimpleAdapterUtil().bind(ManagePracticeStation.this, data, listview, R.layout.item_manage_practice_station, new int[]{R.id.manage_practice_station_name,R.id.manage_practice_station_usercount,R.id.manage_practice_station_id}, new String[]{"practiceStationName","userCount","id"});
							listview.setAdapter(adapter);						
						} catch (Exception e) {
							e.printStackTrace();
						}		
					break;	
				}
			}

		};
	}
	/**
	 * 初始化视图组件
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnScrollListener(new myOnScrollListener());
		manage_practice_station_button=(Button) findViewById(R.id.manage_practice_station_button);
		// Only user type 1 sees and can use the add button; for every other type it is removed
		// from the layout with GONE.
		if (type!=1) {
			manage_practice_station_button.setVisibility(View.GONE);//添加按钮
		}else{
			manage_practice_station_button.setVisibility(View.VISIBLE);//添加按钮
			manage_practice_station_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoAddPracticeStation(arg0);
				}
			});
		}
	}
	 
		/**
		 * List滚动监听
		 */
		private class myOnScrollListener implements AbsListView.OnScrollListener {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with firstVisibleItem 5 and 8 visible rows, lastItem becomes 12 and
				// startItem becomes 6.
				lastItem=(firstVisibleItem+visibleItemCount)-1;
				startItem =firstVisibleItem+1;
			}
			/** 
			 * 滚动状态改变时调用 
			 */ 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		        	
		            View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
		            if (lastVisibleItemView != null) {
		                int lastVisiblePosition = lastVisibleItemView.getBottom();
		                // The last child's bottom edge minus the list height gives how far it runs
		                // past the list. A bottom of 1010 px in a 1000 px list gives 10, which is
		                // under 40, so the next page is requested.
		                if (lastVisiblePosition-view.getHeight()<40){//设置偏差值，当数量足够触发不满屏幕时
		                	toPage();//添加到数据源的末尾
		                }
		            }
		        }
			}
		} 
		
	    
	    /*
	     * 线程锁--解决加载数据时重复操作
	     */
	    private synchronized void toPage() {
			updateLastTime=System.currentTimeMillis();	
			/*
			 * 线程池管理线程
			 */
			ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {	
				@Override
				public void run() {
					try {
						HashMap<String, Object> map = new HashMap<String,Object>();
						map.put("account", myApplication.getUser("cg_user").getAccount());
						String PASSWORD_KEY_SRC = "00001111";
				         String passwordKey= DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),PASSWORD_KEY_SRC);
					        
				        String PASSWORD_KEY_DES = "321cvcxa";
						String encryptedPassword = DesUtil.encryptRandom(passwordKey, PASSWORD_KEY_DES);
						map.put("password", encryptedPassword);
						 // The number of rows already held is sent as the page value. With 13 rows
						 // loaded, the server receives 13.
						 map.put("page", data.size());//使用页码翻页
						 String sign = Signature.getSignatureByDES(map);
						 map.put("sign", sign);
						HTTPUtil httpUtil = new HTTPUtil(ManagePracticeStation.this);
						final String json = httpUtil.sendPOSTRequestAutoSession(PATH, map,"utf-8");
						page = gson.fromJson(json, Page.class);
						List<CgPracticeStation> list= gson.fromJson(page.getData(),new TypeToken<List<CgPracticeStation>>() {}.getType());
						if (null != list && list.size() > 0) {
							 data.addAll(list);
						 }
						// An empty page only restores the scroll position, with no rebind. A null
						// list fails here, and the catch below still restores the position.
						if (list.size()<1) {//判断服务器数据是否加载完成
							handler.sendEmptyMessage(-22); 	
						}else{//服务器未全部加载到客户端
							Message msg = new Message();
							 msg.what=4;
							 handler.sendMessage(msg);
							 // Case 4 replaces the adapter, so -22 is queued after it to scroll
							 // back to where the user was.
							 handler.sendEmptyMessage(-22);
						}	
					} catch (Exception e) {
						 handler.sendEmptyMessage(-22);  
					}
				}
			}));
		}
	
	    public void gotoAddPracticeStation(View view){
	    	Intent intent=new Intent(this, AddPracticeStation.class);
	    	startActivityForResult(intent, 1);
	    }
	    @Override
	    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// The switch looks at the result code, not the request code; result 1 reloads the
	    	// first page.
	    	switch(resultCode){
	    	case 1:
	    		initData();
	    		break;
	    	}
		}
	    
	    public void ShowPracticeStation(View view){
	    	// Reads the station id that case 4 bound into the row and passes it as the "id" extra.
	    	TextView id =(TextView)view.findViewById(R.id.manage_practice_station_id);
	    	Intent intent=new Intent(this, ShowPracticeStation.class);
	    	intent.putExtra("id", id.getText().toString());
	    	startActivity(intent);
	    }
}
