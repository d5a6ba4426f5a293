/*
 * Shows a profile home screen for the CgUser passed in the "user" extra. Its picture and name are
 * filled by tag-based binding. Each navigation handler forwards that same user to the next screen:
 * location, full info or attendance record. The attendance and location entries are shown or
 * hidden by the type of the logged-in "cg_user" account, not by the displayed user.
 */
package com.example.ezh.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.attendance.StudentAttendanceRecordActivity;
import com.example.ezh.contactsbook.ContactsPersonalHomeActivity;
import com.example.ezh.entity.CgUser;

import java.util.ArrayList;

public class ShowUserActivity extends MyActivity {

	private CgUser user;
	private TextView attendance_record;
	private TextView user_location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_show_student_home);
		// Every handler below reads this object, so the launching intent must supply it as a
		// serializable extra.
		user =  (CgUser)getIntent().getSerializableExtra("user");
		attendance_record = (TextView)findViewById(R.id.attendance_record);
		user_location = (TextView)findViewById(R.id.user_location);
		// Type 0 of the logged-in account hides both entries; any other type shows them.
		if(myApplication.getUser("cg_user").getType()==0){
			attendance_record.setVisibility(View.GONE);
			user_location.setVisibility(View.GONE);
		}else{
			attendance_record.setVisibility(View.VISIBLE);
			user_location.setVisibility(View.VISIBLE);
		}
		bindData();
	}
	
	
	private void bindData() {
		ArrayList<View> views = new ArrayList<View>();
		views.add(findViewById(R.id.show_student_home_image));
		views.add(findViewById(R.id.show_student_home_name));
		try {
			// Views are matched to user fields through their tags with the "data." prefix. A
			// binding exception is only printed, which leaves those views unfilled.
			new SimpleAdapterUtil().bindViewByTag(this, user, views, "data.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void gotoStudentLocation(View view){
		startActivity(new Intent(this, ShowUserLocation.class).putExtra("user", user));
	}
	public void gotoShowInfo(View view){
		startActivity(new Intent(this, ShowUserInfoActivity.class).putExtra("user", user));
	}
	public void gotoStudentAttendanceRecord(View view){
		startActivity(new Intent(this,StudentAttendanceRecordActivity.class).putExtra("user", user));
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and lets the person place the call,
	 * so no call permission is needed.
	 */
	public void phone( View v){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + user.getPhone());
		intent.setData(data);
		startActivity(intent);
	}
	public void gotoSendMessage(View view){
		startActivity(new Intent(this,ContactsPersonalHomeActivity.class).putExtra("account", user.getAccount()));
		// Finishing here means Back from the messaging screen skips this profile.
		finish();
	}
}
