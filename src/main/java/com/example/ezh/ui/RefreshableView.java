package com.example.ezh.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ezh.R;

/**
 * 下拉刷新容器：第一个（唯一的）子 View 须是列表，下拉到顶部时显示刷新头
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/** 下拉刷新的监听 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener listener;

	private SharedPreferences preferences;

	private View header;

	private AbsListView listView;

	private ProgressBar progressBar;

	private ImageView arrow;

	private TextView description;

	private TextView updateAt;

	private MarginLayoutParams headerLayoutParams;

	/** 用于区分各界面的“上次更新时间” */
	private int mId = -1;

	private int hideHeaderHeight;

	private int currentStatus = STATUS_REFRESH_FINISHED;

	private float yDown;

	private int touchSlop;

	private boolean loadOnce;

	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = context.getSharedPreferences("refreshable_view", Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
		headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			hideHeader();
			listView = (AbsListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		checkAbleToPull(event);
		if (!ableToPull)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = event.getRawY() - yDown;
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight || distance < touchSlop)
				return false;
			if (currentStatus != STATUS_REFRESHING) {
				currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
				headerLayoutParams.topMargin = (int) (distance / 2) + hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
			}
			break;
		default:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				headerLayoutParams.topMargin = 0;
				header.setLayoutParams(headerLayoutParams);
				updateHeaderView();
				if (listener != null)
					listener.onRefresh();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				hideHeader();
			}
			break;
		}
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * 设置监听；id 区分各界面保存的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
		mId = id;
	}

	/**
	 * 刷新结束，收起刷新头（任意线程可调用）
	 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
				hideHeader();
			}
		});
	}

	/** 列表在最顶部时才可下拉 */
	private void checkAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		if (firstChild == null || listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0) {
			if (!ableToPull)
				yDown = event.getRawY();
			ableToPull = true;
		} else {
			if (headerLayoutParams.topMargin != hideHeaderHeight && currentStatus != STATUS_REFRESHING)
				hideHeader();
			ableToPull = false;
		}
	}

	private void hideHeader() {
		headerLayoutParams.topMargin = hideHeaderHeight;
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			progressBar.setVisibility(VISIBLE);
			arrow.setVisibility(GONE);
		} else {
			description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
			progressBar.setVisibility(GONE);
			arrow.setVisibility(VISIBLE);
			arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		}
		long lastUpdateTime = preferences.getLong("updated_at" + mId, -1);
		if (lastUpdateTime == -1)
			updateAt.setText(R.string.not_updated_yet);
		else if (System.currentTimeMillis() - lastUpdateTime < 60 * 1000)
			updateAt.setText(R.string.updated_just_now);
		else
			updateAt.setText(getResources().getString(R.string.updated_at, DateFormat.format("yyyy-MM-dd HH:mm", lastUpdateTime)));
	}
}
