package com.example.ezh.Utils;

import android.content.Context;

/**
 * 手环 XML 工具（笔记界面只创建它）
 */
public class BraceletXmlTools {

	private Context context;

	public BraceletXmlTools(Context context) {
		this.context = context;
	}
}
