/*
 * Inflates the chat-record search screen after registering itself with setSelfThis; chooseDate is
 * a click callback that receives the clicked view.
 */
package com.example.ezh.contactsbook;

import android.os.Bundle;
import android.view.View;

import com.example.ezh.MyActivity;
import com.example.ezh.R;

public class SearchChatRecordActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.ativity_searchchatrecord);
	}
	public void chooseDate(View view){
		
	}

}
