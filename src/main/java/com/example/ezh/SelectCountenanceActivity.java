/*
 * Shows expression views and returns the tapped one's content description under "value", with this
 * layout's id as result code. close and any key press return an empty value instead.
 */
package com.example.ezh;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 *  表情视图
 */
public class SelectCountenanceActivity extends MyActivity {

/******************************    全局变量     ******************************************/
	private static final long serialVersionUID = 1L;

/******************************    系统     ******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_countenance);
	}
/******************************    页面控制     ******************************************/

	public void next(View view) {
		
		// The returned value is the clicked view's content description, so each selectable view in
		// the layout needs one.
		setResult(R.layout.activity_select_countenance, new Intent().putExtra("value", view.getContentDescription().toString()));
		this.finish();
	}
	
	@Override
	public void close(View view) {
		setResult(R.layout.activity_select_countenance, new Intent().putExtra("value", ""));
		this.finish();
		super.close(view);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not just back, so any key press ends the screen with an empty value.
		setResult(R.layout.activity_select_countenance, new Intent().putExtra("value", ""));
		this.finish();
		return super.onKeyDown(keyCode, event);
	}
}
