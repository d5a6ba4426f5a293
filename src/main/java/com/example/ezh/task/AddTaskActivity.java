/*
 * Collects a task's name, content and deadline, then passes them as a CgTask extra to
 * SelectGroupActivity and closes. The deadline comes from a date dialog followed by a time dialog,
 * and both write into one shared Calendar. endTime is formatted and shown only after the time is
 * picked, and next will not continue while any of the three values is missing.
 */
package com.example.ezh.task;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.entity.CgTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 布置作业：填写名称、内容和截止时间，再选择班级发布
 */
public class AddTaskActivity extends MyActivity {

	private static final long serialVersionUID = 1L;

	private EditText add_task_name;
	private EditText add_task_content;
	private TextView add_task_select_date;
	/**
	 * Starts at the current moment, so the dialogs first open on now, and later they open on the
	 * last chosen value.
	 */
	private Calendar calendar;
	private String endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_add_task);
		add_task_name = (EditText) findViewById(R.id.add_task_name);
		add_task_content = (EditText) findViewById(R.id.add_task_content);
		add_task_select_date = (TextView) findViewById(R.id.add_task_select_date);
		calendar = Calendar.getInstance();
	}

	/**
	 * 选择截止日期和时间
	 */
	public void selectDate(View view) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Sets only the date fields; the time dialog that follows sets the hour and
				// minute.
				calendar.set(year, monthOfYear, dayOfMonth);
				new TimePickerDialog(AddTaskActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are set to zero, so a 17:30 pick always prints as 17:30:00.
						calendar.set(Calendar.SECOND, 0);
						// Calendar months are zero-based, as the picker's are, and the MM pattern
						// prints them one-based, so picker month 0 shows as 01.
						endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
						add_task_select_date.setText(endTime);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void next(View view) {
		// Checks length only, so input made only of spaces passes.
		if (add_task_name.getText().toString().length() < 1) {
			Toast.makeText(this, "请输入作业名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (add_task_content.getText().toString().length() < 1) {
			Toast.makeText(this, "请输入作业内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// endTime stays null if the date is confirmed but the time dialog is cancelled.
		if (endTime == null) {
			Toast.makeText(this, "请选择截止时间", Toast.LENGTH_SHORT).show();
			return;
		}
		CgTask task = new CgTask();
		task.setName(add_task_name.getText().toString());
		task.setContent(add_task_content.getText().toString());
		task.setEndTime(endTime);
		startActivity(new Intent(this, SelectGroupActivity.class).putExtra("task", task));
		// Removes this screen from the back stack, so pressing back on group selection does not
		// return here.
		finish();
	}
}
