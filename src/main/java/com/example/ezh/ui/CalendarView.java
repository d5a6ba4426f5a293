package com.example.ezh.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历：第一行为星期，其下 6 行日期；单选时点一天，多选时按下拖动选一段
 */
public class CalendarView extends View {

	/** 选中日期的监听 */
	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	/** 当前显示月份的 1 日 */
	private Calendar month = Calendar.getInstance();

	private Date selectedStartDate;

	private Date selectedEndDate;

	private Date downDate;

	private boolean selectMore;

	private OnItemClickListener onItemClickListener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** 显示 date 所在的月份 */
	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/** 当前月份，格式 年-月 */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	/** 第 index 格（0-41）的日期 */
	private Date dateAt(int index) {
		Calendar c = (Calendar) month.clone();
		c.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c.getTime();
	}

	/** 触点处的日期，星期行或界外返回 null */
	private Date dateAt(float x, float y) {
		int col = (int) (x * 7 / getWidth());
		int row = (int) (y * 7 / getHeight()) - 1;
		if (row < 0 || row > 5 || col < 0 || col > 6)
			return null;
		return dateAt(row * 7 + col);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		paint.setTextSize(cellH / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < 7; i++)
			canvas.drawText(weekdays[Calendar.SUNDAY + i], cellW * (i + 0.5f), cellH / 2 - textOffset, paint);
		Date today = new Date();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 42; i++) {
			Date date = dateAt(i);
			float left = cellW * (i % 7);
			float top = cellH * (i / 7 + 1);
			if (selectedStartDate != null && !date.before(selectedStartDate) && !date.after(selectedEndDate)) {
				paint.setColor(Color.rgb(155, 200, 240));
				canvas.drawRect(left, top, left + cellW, top + cellH, paint);
			}
			c.setTime(date);
			if (c.get(Calendar.MONTH) != month.get(Calendar.MONTH))
				paint.setColor(Color.LTGRAY);
			else if (date.getTime() <= today.getTime() && today.getTime() - date.getTime() < 24 * 3600 * 1000)
				paint.setColor(Color.RED);
			else
				paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + cellW / 2, top + cellH / 2 - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Date date = dateAt(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downDate = date;
			if (date != null) {
				selectedStartDate = date;
				selectedEndDate = date;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectMore && downDate != null && date != null) {
				selectedStartDate = date.before(downDate) ? date : downDate;
				selectedEndDate = date.before(downDate) ? downDate : date;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downDate != null && onItemClickListener != null)
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			break;
		}
		return true;
	}
}
