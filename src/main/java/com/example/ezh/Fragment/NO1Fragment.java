/*
 * Shows a home page with a rotating image banner above a list of messages. onCreateView creates
 * the Handler first, then the tick thread, inflates the layout, wires list clicks and starts a
 * background request for banner data. Background work reports back to the Handler through message
 * codes, so view changes run on the thread that created it: code 110 builds the banner pages and
 * starts the tick thread, and code 2 advances one page per tick. Messages are read from a per-day
 * local properties file in onResume and on push notices, and code 100 binds them to the list. A
 * click routes by the item's content type, and types 0 and 10 first fetch their full record over
 * the network.
 */
package com.example.ezh.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.MyFragment;
import com.example.ezh.PersonalCenter.MyFriendRequestActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.attendance.ShowRollCallActivity;
import com.example.ezh.contactsbook.ContactsGroupHomepageActivity;
import com.example.ezh.contactsbook.ContactsPersonalHomeActivity;
import com.example.ezh.entity.CgBanner;
import com.example.ezh.entity.CgNotice;
import com.example.ezh.entity.CgTask;
import com.example.ezh.entity.view.HomeData;
import com.example.ezh.entity.view.PushContentContainer;
import com.example.ezh.leave.StudentLeaveActivity;
import com.example.ezh.leave.leaveActivity;
import com.example.ezh.notice.ShowNoticeActivity;
import com.example.ezh.task.ShowTaskActivityStudent;
import com.example.ezh.task.ShowTaskActivityTeacher;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 首页（第一个页面）：轮播图与消息列表
 */
public class NO1Fragment extends MyFragment {

	private ImageView[] dots;
	
	/**
	 * Banner pager; stays null until code 110 builds the pages, and the tick case checks for that.
	 */
	private ViewPager vp;
	
	private int index;
	
	private Handler handler;
	
	private View view;

	private MySimpleAdapterVariableTemplate adapter;
	
	private ListView listview;
	
	/**
	 * Counter that grows by one per tick; taken modulo the image count it gives the page to show.
	 */
	private int vpIndex;
	
	/**
	 * Last banner response parsed by getHomeData; null until a parse succeeds.
	 */
	private CgBanner banner;
	
    /**
     * Image paths relative to the domain, filled by splitting the banner response.
     */
    private String[] imageUrls={};
	
	/**
	 * Link for each banner page, matched to imageUrls by index.
	 */
	private String[] urls={};
	
	/**
	 * Today's messages loaded from the local file; list clicks index into it by position.
	 */
	private List<HomeData> homeData;
	//本地保存homeData所需的时间格式
	private SimpleDateFormat simpleDateFormat;
	
	/**
	 * Created in onCreateView but started only by initViewPager once the pages exist.
	 */
	private Thread bannerThread;
	
	private boolean  isRun=true;
	
	/**
	 * Milliseconds between banner ticks.
	 */
	private int sleepTime=7000;

	/**
	 * The Handler is created with no arguments, so it binds to the looper of the thread that calls
	 * this method, which is onCreateView's thread.
	 */
	private void inithandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Maps each content type to a row layout; personal (-1) and group (-2) messages
				// use the user layout and the other listed types the common one. The adapter picks
				// a row's layout from its "contentContainer.type" value.
				case 100:
					try {
						Map<Object, Integer> layouts = new HashMap<Object, Integer>();
						layouts.put(0, R.layout.item_layout_message); //公告消息
						layouts.put(10, R.layout.item_layout_message); //作业消息
						layouts.put(20, R.layout.item_layout_message); //聊天消息
						layouts.put(30, R.layout.item_layout_message); //签到消息
						layouts.put(-1, R.layout.item_layout_message_user); //个人消息
						layouts.put(-2, R.layout.item_layout_message_user); //群组消息
						layouts.put(1000, R.layout.item_layout_message); //好友申请消息
						layouts.put(50, R.layout.item_layout_message); //请假消息
						layouts.put(51, R.layout.item_layout_message); //请假消息
						layouts.put(52, R.layout.item_layout_message); //请假消息
						adapter = new SimpleAdapterUtil().getbindAdapter(getActivity(), homeData, listview, 
								R.layout.item_layout_message, new int[]{ R.id.msg_msgpic, R.id.msg_title, R.id.msg_time, R.id.msg_content,R.id.msg_type},
								new String[]{"logoUrl","title","time","text","contentContainer.type"}, "contentContainer.type", layouts);
						listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A push notice triggers a reload from the local file; the message body itself is
				// not read here.
				case MyApplication.PushBackHandlerTAG: //加载本地历史消息内容
					getMessageModelData();
					break;
				case 10:
					CgTask task=(CgTask) msg.obj;
					Intent intent=null;
					// A user of type 1 gets the teacher view of the task; any other type gets the
					// student view.
					if (myApplication.getUser("cg_user").getType()!=1) {
						intent=new Intent(getActivity(), ShowTaskActivityStudent.class);
					}else if (myApplication.getUser("cg_user").getType()==1) {
						intent=new Intent(getActivity(), ShowTaskActivityTeacher.class);
					}
					intent.putExtra("task", task);
					startActivity(intent);
					break;
				case 0:
					//请求通知补充内容
					CgNotice notice=(CgNotice) msg.obj;
					Intent intent1=new Intent(getActivity(), ShowNoticeActivity.class);
					intent1.putExtra("id", notice.getId());
					startActivity(intent1);
					break;
				case 110:
					//任务完成，加载图片
					initViewPager();
					break;
			// Timer tick. It returns before the pager is built or when there are no images, which
			// also keeps the modulo below from dividing by zero.
			case 2:
				Log.i("控制台", urls+" .. ");
				if (vp==null||banner==null||imageUrls.length<=0) {
					return;
				}
				// With 3 images, successive ticks show pages 0, 1, 2, 0, 1 and so on.
				vp.setCurrentItem(vpIndex++%imageUrls.length);
				break;
				}
			}
		};
	}
	
	/**
	 * Builds one page per image. Each page carries its own full row of dots with only the dot at
	 * its own index darkened, so the indicator follows the current page without a page-change
	 * listener.
	 */
	private void initViewPager() {
		try {
			//将要分页显示的View装入数组中
			LayoutInflater mInflater = self.getLayoutInflater();
			views=new ArrayList<View>();
			for(int i=0;i<imageUrls.length;i++){
				index=i;
				final int position=i;
				RelativeLayout view=(RelativeLayout) mInflater.inflate(R.layout.item_head_image, null);
				LinearLayout ll= (LinearLayout) view.findViewById(R.id.ll);
				for (int j = 0; j < imageUrls.length; j++) {
					ImageView dot = (ImageView) mInflater.inflate(R.layout.item_head_dot, null);
					if (j==i) {
						dot.setImageResource(R.drawable.dark_dot);
					}
					ll.addView(dot);
				}
				new SimpleAdapterUtil().bindImageView(self, URLUtil.getDomainName()+imageUrls[i], view.findViewById(R.id.image));
				// A click handler is added only when a link exists at the same index, so a page
				// without a link does not respond to clicks.
				if (urls!=null&&urls.length>i) {
					view.setClickable(true);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();        
							intent.setAction("android.intent.action.VIEW");    
							String path=urls[position];
							if (path.indexOf("http")<0) {
								path="http://"+path;
							}
							Uri content_url = Uri.parse(path);   
							intent.setData(content_url);  
							startActivity(intent);
						}
					});
				}
				
				views.add(view);
			}
			//设置adapter
			vp = (ViewPager)view.findViewById(R.id.viewpager);   
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vp.getLayoutParams();
			// Height is 0.375 of the screen width; on a screen 1080 px wide the banner is 405 px
			// tall.
			lp.height=(int)(0.375*(ScreenResolutionUtil.get(self).widthPixels));
			vp.setLayoutParams(lp);
			
			vpAdapter = new ViewPagerAdapter(views);
			vp.setAdapter(vpAdapter);
			// The tick thread starts only after the adapter is set, so its first tick finds vp
			// ready.
			bannerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用于页面填充的Adapter
	 */
	private ViewPagerAdapter vpAdapter;
	
	private void getMessageModelData(){
		//读取保存在本地的消息
		try {
			// Created lazily and kept, because each call needs today's date in yyyyMMdd form to
			// name the file.
			if (simpleDateFormat==null) {
				simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
			}
			// The file name carries the current day, so only messages saved today are loaded.
			Properties prop=PropertiesUtil.getNetConfigProperties(getActivity(), "messagemodel"+simpleDateFormat.format(new Date())+".properties");
			if (prop!=null&&prop.get("data")!=null&&prop.get("data").toString().length()>0) {
				// The list is replaced only when the "data" entry is present and non-empty. Parse
				// or read errors are swallowed, which leaves the previous list in place.
				homeData=gson.fromJson(prop.get("data").toString(), new TypeToken<List<HomeData>>(){}.getType());
				if (homeData!=null&&homeData.size()>0) {
					handler.sendEmptyMessage(100);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 填充的界面
	 */
	private List<View> views;
	/**
	 * Order matters: the Handler must exist before the tick thread or any background task posts to
	 * it, and initView needs the inflated view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inithandler();
		bannerThread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onDestroy interrupts this thread; the sleep then throws, the catch swallows
					// it, and the loop ends.
					while(isRun){
						handler.sendEmptyMessage(2);
						Thread.sleep(sleepTime);
					}
				} catch (Exception e) {
				}
			}
		});
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_no1,
				container, false);
		initView();
		
		//请求最新消息
		getHomeData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 聊天界面会占用并清空推送回调：回到首页时重新加载消息并取回回调
		getMessageModelData();
		// Registered on every resume, so the application posts push notices to this Handler again
		// after another screen has taken the slot.
		myApplication.setPushBackHandler(handler);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting makes the sleeping tick thread leave its loop.
		if (bannerThread!=null&&!bannerThread.isInterrupted()) {
			bannerThread.interrupt();
		}
		// Clearing the application's reference stops push notices from being posted to this
		// fragment once it is destroyed.
		myApplication.setPushBackHandler(null);
	}
	
	private void initView() {
		listview=(ListView) view.findViewById(R.id.msg_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position indexes homeData directly, which holds because the adapter was bound
				// from this same list.
				HomeData hd=homeData.get(position);
				PushContentContainer contentContainer = hd.getContentContainer();
				Intent intent = null;
				// Types 20 and -1 open a personal page by source account, -2 opens a group page by
				// target id, and 50 to 52 open the teacher leave screen for a type-1 user and the
				// student screen otherwise, including when no user is found.
				switch (hd.getContentContainer().getType()) {
				case 0:
					getNotice(contentContainer.getContent());
					break;
				case 10:
					getTask(contentContainer.getContent());
					break;
				case 20:
					intent = new Intent(getActivity(), ContactsPersonalHomeActivity.class);
					intent.putExtra("account", contentContainer.getSource());
					startActivity(intent);
					break;
				case 30:
					intent = new Intent(getActivity(), ShowRollCallActivity.class);
					intent.putExtra("id", contentContainer.getContent());
					startActivity(intent);
					break;
				case 1000:
					// 跳转到好友申请界面
					intent=new Intent(getActivity(), MyFriendRequestActivity.class);
					startActivity(intent);
					break;
				case 50:
					if (myApplication.getUser("cg_user")!=null&&myApplication.getUser("cg_user").getType()==1) {
						startActivity(new Intent(getActivity(),leaveActivity.class));
					}else{
						startActivity(new Intent(getActivity(),StudentLeaveActivity.class));
					}
					break;
				case 51:
					
					if (myApplication.getUser("cg_user")!=null&&myApplication.getUser("cg_user").getType()==1) {
						startActivity(new Intent(getActivity(),leaveActivity.class));
					}else{
						startActivity(new Intent(getActivity(),StudentLeaveActivity.class));
					}
					break;
				case 52:
					if (myApplication.getUser("cg_user")!=null&&myApplication.getUser("cg_user").getType()==1) {
						startActivity(new Intent(getActivity(),leaveActivity.class));
					}else{
						startActivity(new Intent(getActivity(),StudentLeaveActivity.class));
					}
					break;
					
				case -1:
					intent = new Intent(getActivity(), ContactsPersonalHomeActivity.class);
					intent.putExtra("account", contentContainer.getSource());
					startActivity(intent);
					break;
				case -2:
					 intent = new Intent(getActivity(), ContactsGroupHomepageActivity.class);
					intent.putExtra("id", contentContainer.getTarget());
					startActivity(intent);
					break;
				}
			}
		});
	}
	
	/**
	 * 请求一个作业的内容
	 * @param id
	 */
	private void getTask(final String id) {
		// Runs on the shared pool; the parsed task is handed to the Handler as code 10, and on any
		// failure nothing is posted.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> sortedMap = new HashMap<String, Object>();
					sortedMap.put("taskid", id);
					sortedMap.put("account", myApplication.getUser("cg_user").getAccount()); // 获取登录用户
					// The stored password is decrypted with one key and re-encrypted with another
					// before it is sent.
					sortedMap.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa")); // 获取登录用户密码
					// The signature is computed over the entries already in the map, so it must be
					// added after all other parameters.
					sortedMap.put("sign", Signature.getSignatureByDES(sortedMap));
					HTTPUtil httpUtil = new HTTPUtil(getActivity());
					String str=httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainname()+"/group/getTaskById.app", sortedMap, "utf-8");
					CgTask task=gson.fromJson(str, CgTask.class);
					Message message=new Message();
					message.what=10;
					message.obj=task;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}));
	}
	
	/**
	 * 请求一个NOTICE的内容
	 * @param id
	 */
	private void getNotice(final String id) {
		// Same request pattern as getTask, but the parsed notice is posted as code 0, and failures
		// are printed.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> sortedMap = new HashMap<String, Object>();
					sortedMap.put("noticeId", id);
					sortedMap.put("account", myApplication.getUser("cg_user").getAccount()); // 获取登录用户
					sortedMap.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa")); // 获取登录用户密码
					sortedMap.put("sign", Signature.getSignatureByDES(sortedMap));
					HTTPUtil httpUtil = new HTTPUtil(getActivity());
					String str=httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getNoticeById.app", sortedMap, "utf-8");
					CgNotice cgNotice=gson.fromJson(str, CgNotice.class);
					Message message=new Message();
					message.what=0;
					message.obj=cgNotice;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Fetches banner data for the logged-in user. If the response does not parse, it posts code 50
	 * with the raw text under "value" and stops. On success it splits the response into imageUrls
	 * and urls and posts code 110.
	 */
	private void getHomeData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> sortedMap = new HashMap<String, Object>();
					sortedMap.put("account", myApplication.getUser("cg_user").getAccount()); // 获取登录用户
					sortedMap.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(),"00001111"), "321cvcxa")); // 获取登录用户密码
					try {
						// A signing failure is only printed, and the request still goes out
						// without a "sign" entry.
						sortedMap.put("sign", Signature.getSignatureByDES(sortedMap));
					} catch (IOException e) {
						e.printStackTrace();
					}
					HTTPUtil httpUtil = new HTTPUtil(getActivity());
					String str=httpUtil.sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/main/getHomeData.app", sortedMap, "utf-8");
					try {
						banner=gson.fromJson(str, CgBanner.class);
					} catch (Exception e) {
						//解析失败时把原始返回内容交给handler
						Message message=new Message();
						Bundle data=message.getData();
						data.putString("value", str);
						message.what=50;
						message.setData(data);
						handler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			try {
				// A value holding "[" has its first and last characters stripped before splitting:
				// "[a.jpg,b.jpg]" gives {"a.jpg","b.jpg"}, and "a.jpg" gives {"a.jpg"}. A null
				// banner or field throws here, and the catch then skips code 110, so no pages are
				// built.
				if (banner.getHomeBannerImageUrls().indexOf("[")>-1) {
					imageUrls=banner.getHomeBannerImageUrls().substring(1, banner.getHomeBannerImageUrls().length()-1).split(",");
				}else {
					imageUrls=banner.getHomeBannerImageUrls().split(",");
				}
				if (banner.getHomeBannerUrls().indexOf("[")>-1) {
					urls=banner.getHomeBannerUrls().substring(1, banner.getHomeBannerUrls().length()-1).split(",");
				}else {
					urls=banner.getHomeBannerUrls().split(",");
				}
				// Posted only after both arrays are assigned, because initViewPager reads them.
				handler.sendEmptyMessage(110);
			} catch (Exception e) {
			}
			}
		}));
	}

	/**
	 * 轮播图用到的Adapter类
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Pages built by initViewPager; position n maps to views.get(n).
		 */
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			// Reports zero pages when constructed with a null list.
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		/**
		 * 初始化position位置界面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The page view itself serves as the key object, which isViewFromObject then compares
			// by identity.
			return views.get(position);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Matches only when the key object is the very view that instantiateItem added.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the adapter keeps nothing of its own across a save and
			// restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
