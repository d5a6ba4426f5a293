/*
 * Shows a month calendar for picking one day and returns that day to the caller. The start day
 * comes from the "date" extra in yyyy-MM-dd form, or is today when the extra is absent. The arrow
 * buttons page through months, and the header shows the year and month taken from the string
 * CalendarView returns. Tapping a day in single-select mode finishes with result 1 and a
 * yyyy-MM-dd "date" extra, the same form the screen accepts.
 */
package com.example.ezh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.ui.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarActivity extends Activity {
    private ImageButton calendarLeft;

    private TextView calendarCenter;

    private ImageButton calendarRight;

    private CalendarView calendar;

    /**
     * Shared yyyy-MM-dd format, used to normalise today's date and to show the range in
     * multi-select mode.
     */
    private SimpleDateFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false); // 是否开启多选
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        // 监听所有点击事件
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned string is split on "-" and its first two parts become the year and
                // the month, so CalendarView must put the year and then the month first.
                String leftText = calendar.clickLeftMonth();
                String[] f = leftText.split("-");
                calendarCenter.setText(f[0] + "年" + f[1] + "月");

            }
        });
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rightText = calendar.clickRightMonth();
                String[] f = rightText.split("-");
                calendarCenter.setText(f[0] + "年" + f[1] + "月");
            }
        });
        // A malformed "date" extra makes parse throw; the empty catch skips setCalendarData, and
        // the header is still read from getYearAndmonth below.
        try {
            String dateText = getIntent().getStringExtra("date");
            if (dateText != null) {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
                calendar.setCalendarData(date);
            } else {
                // Formatting today and parsing it back drops the time of day, so a time of 14:30
                // becomes 00:00 of the same day.
                Date date = format.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                calendar.setCalendarData(date);
            }
        } catch (Exception e) {
        }
        String centerText = calendar.getYearAndmonth();
        String[] f = centerText.split("-");
        calendarCenter.setText(f[0] + "年" + f[1] + "月");
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // With selectMore set to false above, the single-select branch is the one that
                // runs.
                if (calendar.isSelectMore()) { // 多选状态
                    Toast.makeText(
                            getApplicationContext(),
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
                } else { // 单选状态
                    // The chosen day goes back in the same yyyy-MM-dd form the "date" extra is
                    // read in, so a caller can pass it straight back on the next launch.
                    setResult(
                            1,
                            new Intent().putExtra("date",
                                    new SimpleDateFormat("yyyy-MM-dd").format(downDate)));

                    finish();
                }
            }
        });
    }
}
