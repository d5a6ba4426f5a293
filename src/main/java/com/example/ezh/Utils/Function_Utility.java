package com.example.ezh.Utils;

import android.content.Context;

/**
 * 保存应用的 Context（设置页启动下载服务前调用）
 */
public class Function_Utility {

	private static Context appContext;

	public static void setAppContext(Context context) {
		appContext = context;
	}
}
