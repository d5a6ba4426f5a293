/*
 * Android test case whose create method opens a writable database through DBHelper with the test
 * context.
 */
package com.example.ezh.StudyTools;

import android.test.AndroidTestCase;

import com.example.ezh.Utils.DBHelper;

public class MyTest extends AndroidTestCase {

	// 测试创建数据库
	public void create() {
		DBHelper dbHelper = new DBHelper(this.getContext());
		dbHelper.getWritableDatabase();
	}
}
