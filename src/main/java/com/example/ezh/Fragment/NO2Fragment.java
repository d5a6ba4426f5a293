package com.example.ezh.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.ezh.MyFragment;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.contactsbook.CreatGroupActivity;
import com.example.ezh.contactsbook.SearchFriendsActivity;
import com.example.ezh.contactsbook.SearchGroupActivity;
import com.example.ezh.contactsbook.SearchUserActivity;
import com.example.ezh.entity.CgGroupTemp;
import com.example.ezh.entity.CgUser;
import com.example.ezh.entity.CgUserGroupMapping;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录（第二个页面）：好友、群组、班级三个列表，"更多"菜单里搜索好友、搜索用户、加入群组、创建群组
 */
public class NO2Fragment extends MyFragment {

	private View view;
	private Handler handler;
	private TextView[] tabs;
	private ListView[] listviews;
	/**
	 * 三个列表：好友、群组、班级
	 */
	private List<?>[] data = new List<?>[3];
	private static final int[] LAYOUTS = { R.layout.item_no2_user, R.layout.item_no2_group, R.layout.item_no2_teacher_class };
	private static final int[][] IDS = { { R.id.no2_user_account, R.id.no2_user_image, R.id.no2_user_name },
			{ R.id.no2_group_id, R.id.no2_group_name },
			{ R.id.no2_teacher_class_group_id, R.id.no2_teacher_class_group_name, R.id.no2_teacher_class_usercount } };
	private static final String[][] ATTRS = { { "account", "headImageUrl", "name" }, { "id", "name" },
			{ "group.id", "group.name", "group.userCount" } };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_no2, container, false);
		initHandler();
		initView();
		load("/user/loadFriends.app", new TypeToken<List<CgUser>>() {}.getType(), 0);
		loadGroupTemps();
		load("/group/getGroup.app", new TypeToken<List<CgUserGroupMapping>>() {}.getType(), 2);
		return view;
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					new SimpleAdapterUtil().bind(self, data[msg.what], listviews[msg.what], LAYOUTS[msg.what], IDS[msg.what], ATTRS[msg.what]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void initView() {
		tabs = new TextView[] { (TextView) view.findViewById(R.id.no2_tab0), (TextView) view.findViewById(R.id.no2_tab1),
				(TextView) view.findViewById(R.id.no2_tab2) };
		listviews = new ListView[] { (ListView) view.findViewById(R.id.no2_listview1), (ListView) view.findViewById(R.id.no2_listview2),
				(ListView) view.findViewById(R.id.no2_listview3) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		selectTab(0);
		view.findViewById(R.id.no2_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore(v);
			}
		});
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.parseColor("#459BE8") : Color.parseColor("#929292"));
			listviews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * "更多"菜单
	 */
	private void showMore(View anchor) {
		View menu = self.getLayoutInflater().inflate(R.layout.layout_pop_no2_more, null);
		final PopupWindow popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		int[] ids = { R.id.pop_more_searchfriends, R.id.pop_more_searchuser, R.id.pop_more_joiningroup, R.id.pop_more_creategroup };
		final Class<?>[] classes = { SearchFriendsActivity.class, SearchUserActivity.class, SearchGroupActivity.class, CreatGroupActivity.class };
		for (int i = 0; i < ids.length; i++) {
			final int index = i;
			menu.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// 创建群组成功后刷新群组列表
					startActivityForResult(new Intent(self, classes[index]), 1);
				}
			});
		}
		popupWindow.showAsDropDown(anchor);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			loadGroupTemps();
		}
	}

	/**
	 * 请求一个列表，结果放入data[what]后通知Handler显示在第what个列表中
	 */
	private void load(final String path, final Type type, final int what) {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					params.put("sign", Signature.getSignatureByDES(params));
					String str = new HTTPUtil(self).sendPOSTRequestAutoSession(URLUtil.getDomainName() + path, params, "utf-8");
					data[what] = gson.fromJson(str, type);
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	private void loadGroupTemps() {
		load("/group/getMyGroupTemp.app", new TypeToken<List<CgGroupTemp>>() {}.getType(), 1);
	}
}
