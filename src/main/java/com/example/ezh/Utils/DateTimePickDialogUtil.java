package com.example.ezh.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ezh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框，日期格式 yyyy年M月d日
 */
public class DateTimePickDialogUtil {

	private Activity activity;

	private String initDateTime;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框，确定后把所选日期写入 inputDate
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (Exception e) {
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(format.format(c.getTime()));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
