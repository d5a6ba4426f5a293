/*
 * Loads one notice by the id passed in the intent, marks it as read, and shows it. It then asks
 * for read statistics, and if any come back it swaps the reply button for read and unread counts.
 * Both requests run one after the other on one pool thread and hand their results to a main-thread
 * Handler through the notice and counts fields. Tapping a count's row opens the read or unread
 * list for that notice, passing the notice and the count as extras.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgNotice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公告详情：接收人可以回复；发布人可以查看已读和未读的人数及名单
 */
public class ShowNoticeActivity extends MyActivity {

	private String id;
	private CgNotice notice;
	/**
	 * Read and unread counts as strings: index 0 is read and index 1 is unread, matching the
	 * screens each one opens.
	 */
	private String[] counts;
	private Handler handler;
	/**
	 * The views bound from the notice, in order: title, content and add time.
	 */
	private ArrayList<View> views;
	private TextView teacher_show_notice_count1;
	private TextView teacher_show_notice_count2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_show_notice);
		id = getIntent().getStringExtra("id");
		views = new ArrayList<View>();
		views.add(findViewById(R.id.show_notice_title));
		views.add(findViewById(R.id.content));
		views.add(findViewById(R.id.show_notice_addtime));
		teacher_show_notice_count1 = (TextView) findViewById(R.id.teacher_show_notice_count1);
		teacher_show_notice_count2 = (TextView) findViewById(R.id.teacher_show_notice_count2);
		initHandler();
		initData();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						// Binds the notice fields into the three collected views, passing the
						// data. prefix to the binder.
						new SimpleAdapterUtil().bindViewByTag(ShowNoticeActivity.this, notice, views, "data.");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// 发布人：显示已读/未读人数，不能回复
					findViewById(R.id.show_notice_reply).setVisibility(View.GONE);
					findViewById(R.id.show_notice_hidelayout).setVisibility(View.VISIBLE);
					// Needs at least two entries in counts; a shorter array throws here, on the
					// main thread.
					teacher_show_notice_count1.setText(counts[0]);
					// The click target is the count's parent view, so the whole row holding the
					// number can be tapped.
					View view1 = (View) teacher_show_notice_count1.getParent();
					view1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Passes the notice as a Serializable extra along with the count
							// string.
							startActivity(new Intent(ShowNoticeActivity.this, ReadStudentActivity.class).putExtra("notice", notice).putExtra("count", counts[0]));
						}
					});
					teacher_show_notice_count2.setText(counts[1]);
					View view2 = (View) teacher_show_notice_count2.getParent();
					view2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(ShowNoticeActivity.this, UnreadStudentActivity.class).putExtra("notice", notice).putExtra("count", counts[1]));
						}
					});
					break;
				}
			}
		};
	}

	private void initData() {
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("noticeId", id);
					params.put("read", 1);// 打开详情即为已读
					params.put("account", myApplication.getUser("cg_user").getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
					// The signed params map is reused for the statistics call, so both requests
					// carry the same noticeId, read flag and sign.
					params.put("sign", Signature.getSignatureByDES(params));
					String response = new HTTPUtil(ShowNoticeActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/notice/getNoticeById.app", params, "utf-8");
					notice = gson.fromJson(response, CgNotice.class);
					// Posted before the statistics call, so the notice shows without waiting for
					// the second request.
					handler.sendEmptyMessage(0);
					// 只有发布人能得到统计结果
					response = new HTTPUtil(ShowNoticeActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/statistics/getNoticeStatistics.app", params, "utf-8");
					// A null result, such as gson returns for an empty response, keeps the reply
					// layout. If the first request throws, the statistics request is skipped too.
					counts = gson.fromJson(response, String[].class);
					if (counts != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 回复公告
	 */
	public void reply(View view) {
		// Does nothing until the notice has loaded, because the reply screen needs it as an extra.
		if (notice != null) {
			startActivity(new Intent(this, ReplyNoticeActivity.class).putExtra("notice", notice));
		}
	}
}
