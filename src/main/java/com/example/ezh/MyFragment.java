/*
 * Base fragment that holds shared tools for its subclasses: onCreateView stores the host activity,
 * the application object, a loading dialog and full-size layout parameters. Subclasses must call
 * super.onCreateView before using these fields, because they are set only there. onDestroy
 * dismisses the loading dialog, and gotoLogin swaps the host activity for the login screen.
 */
package com.example.ezh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.ezh.Application.MyApplication;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.google.gson.Gson;

public class MyFragment extends Fragment {

	public Activity self;
	public AlertDialog loadingDialog;
	public MyApplication myApplication;
	public LinearLayout.LayoutParams lp;
	public Gson gson = new Gson();// 谷歌的json解析工具
	public Page page;// 分页类

	public DisplayMetrics mDisplayMetrics;// 屏幕尺寸工具(主要为了实现尺寸的兼容)
	public int currentapiVersion; // 安卓当前版本号

	/** 记录开始加载的项 */
	public int startItem;

	/** 记录结束加载的项 */
	public int lastItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		self = getActivity();
		myApplication = (MyApplication) self.getApplication();
		loadingDialog = new AlertDialog.Builder(self).create();
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The base Fragment returns null here, so a subclass supplies its own view after this
		// call.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void againLogin(final Handler h, final int code) {

		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
			}

		}));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			// If onCreateView never ran the dialog is null; the exception is swallowed.
			loadingDialog.dismiss();

		} catch (Exception e) {
		}
	}

	/**
	 * 用于实现转到登录页面的方法
	 * */
	public void gotoLogin() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
		// Needs the fragment to be attached, since getActivity() supplies both the context and the
		// activity to finish.
		getActivity().finish();
	}
}
