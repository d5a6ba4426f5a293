/*
 * Entry screen for the study tools: its back button closes it and the study row opens the note
 * list.
 */
package com.example.ezh.StudyTools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.ezh.MyActivity;
import com.example.ezh.R;

public class StudyToolsActivity extends MyActivity implements  View.OnClickListener{
	

	private static final long serialVersionUID = 1L;
	private ImageButton  ib_back;
	private LinearLayout ll_study;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studytools);
		InitView();
		
	}	
	private void InitView() {
		ib_back = (ImageButton) findViewById(R.id.ib_study);	
		ib_back.setOnClickListener(this);
		ll_study = (LinearLayout) findViewById(R.id.ll_study);
		ll_study.setOnClickListener(this);
	
	}

	
	
	@Override
	public void onClick(View v) {
		// Both views share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.ib_study:
			finish();
			break;
		case R.id.ll_study:
			Intent intent = new Intent(this, NoteTakingActivity.class);
			startActivity(intent);
			break;
		}		
	}
	
}
