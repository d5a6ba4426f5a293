/*
 * Shows the signed-in user's course timetable for one week as an expandable list, with one group
 * per weekday and Monday first. onCreate prepares the handler, the reference date and seven empty
 * slots. getData then fetches the course mappings on a pool thread and posts message 100, which
 * rebuilds the headers and rows on the UI thread. Picking a date stores year, month and day and
 * posts message 4, which moves the reference date and rebuilds. Tapping a course opens
 * ShowCurriculumActivity under request code 1, and its return resets the slots and fetches again.
 */
package com.example.ezh.curriculum;

import com.example.ezh.Utils.URLUtil;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleExpandableListAdapterVariableTemplate;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.entity.CgGroupCurriculumMapping;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我的课程界面
 */
public class MyCurriculumActivity extends MyActivity {
	private static final long serialVersionUID = 1L;
	// 头文件的logo
	private static final int logos[] = { R.drawable.icon_mon,
			R.drawable.icon_tue, R.drawable.icon_wed, R.drawable.icon_thu,
			R.drawable.icon_fri, R.drawable.icon_sat, R.drawable.icon_sun };

	// 存储头文件的位置
	private TreeMap<Integer, Integer> parentMap;
	// 存储不同的view形式
	private Map<Object, Integer> itemLayouts;
	// 课程表的表头
	private List<Map<String, Object>> parentData;
	// 课程表的内容
	private List<List<Map<String, Object>>> childData;
	// 每天课程的数量
	private int[] parentCount;
	// 一个星期的自然表示
	private List<String> weekStr;

	private MySimpleExpandableListAdapterVariableTemplate adapter;
	private ExpandableListView listView;

	private SimpleDateFormat yyyyMMddSDF;
	/**
	 * Reference date whose week is shown; it is kept across reloads, so a picked date survives a
	 * refetch.
	 */
	private Date date;

	/**
	 * Replaced wholesale by each fetch on the pool thread and read by message 100 on the UI
	 * thread.
	 */
	private List<CgGroupCurriculumMapping> curriculumMappings;
	private Handler handler;
	// 点击界面中的日期，临时控制变量
	private int year, month, day;

	private TextView curriculum_date;

	/**
	 * Today's weekday on the list's scale, 0 for Monday to 6 for Sunday; it marks today's rows and
	 * picks the group expanded after each rebuild.
	 */
	private int day_of_week;

	/**
	 * Must run before getData and selectDate, since both post to this handler; message -2 toasts
	 * the 'value' string, 100 rebuilds the list and 4 applies a picked date.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -2:
					Toast.makeText(MyCurriculumActivity.this, msg.getData()
							.getString("value"), Toast.LENGTH_SHORT).show();
					break;
				case 100:
					// Layouts keyed by the per-row 'status' value handed to the adapter: 0 for
					// other days, 1 for today.
					itemLayouts = new HashMap<Object, Integer>();
					itemLayouts.put(0, R.layout.item_curriculum_0);
					itemLayouts.put(1, R.layout.item_curriculum_1);
					int count = 0;
					// Notes which weekdays already got a fresh header in this pass, mapped to the
					// order in which they were first seen.
					parentMap = new TreeMap<Integer, Integer>();
					// 每次重建列表时重新统计每天课程的数量
					parentCount = new int[7];
					for (CgGroupCurriculumMapping groupCurriculumMapping : curriculumMappings) {
						// weekArrays holds comma-separated weekday numbers, so a mapping listed
						// for several days adds one row under each of them; a non-numeric entry
						// makes Integer.valueOf throw NumberFormatException.
						String[] stringArray = groupCurriculumMapping
								.getWeekArrays().split(",");
						for (String week : stringArray) {
							int key = Integer.valueOf(week);

							// Shifts the server numbering to the Monday-first index: 1 becomes
							// (1+6)%7 = 0 (Monday), and 7 or 0 becomes 6 (Sunday).
							key = (key + 6) % 7;

							Map<String, Object> item;
							// A weekday's header and row list are replaced only the first time it
							// appears in this pass, so rows from an earlier rebuild are dropped
							// while rows from later mappings accumulate.
							if (!parentMap.containsKey(key)) {
								parentMap.put(key, count++);

								if (date == null)
									date = new Date();// 获取当前日期，如果是第一次点日期
								Calendar c = Calendar.getInstance();// 这个获取的是星期天是一个星期中的开始，所以默认下标+1，然后得到的日期为实际日期-1
								// Worked example: key 0 sets (0+2)%7 = 2, Calendar.MONDAY, and key
								// 6 sets 1, Calendar.SUNDAY, which the next step pushes a week
								// later.
								c.setTime(date);
								// 因此在这个地方，重新讲一次
								c.set(Calendar.DAY_OF_WEEK, (key + 2) % 7);
								// 考虑到正常的星期天被转换成了下一个星期的星期天了，导致得到的是当前星期天
								// 然后把它加一个星期。
								if (key == 6)
									c.add(Calendar.DAY_OF_WEEK, 7);
								item = new HashMap<String, Object>();
								item.put("date", yyyyMMddSDF.format(c.getTime()));
								item.put("week", weekStr.get(key));
								item.put("count", 0);
								// Uses set rather than add because initDate filled all seven
								// slots, so each weekday keeps its fixed position even when it has
								// no courses.
								parentData.set(key, item);
								childData.set(key, new ArrayList<Map<String, Object>>());
							}
							item = parentData.get(key);
							// parentCount starts at zero on each pass, so the header count equals
							// the number of rows added under that day.
							parentCount[key]++;
							item.put("count", parentCount[key]);

							item = new HashMap<String, Object>();
							item.put("id", groupCurriculumMapping.getId());
							// Status 1 marks every row on today's weekday, whatever week is
							// picked.
							if (day_of_week == key) {
								item.put("status", 1);
							} else {
								item.put("status", 0);
							}

							item.put("name", groupCurriculumMapping
									.getCurriculum().getCurriculumName());
							item.put("content", groupCurriculumMapping
									.getStartHour()
									+ "-"
									+ groupCurriculumMapping.getEndHour());
							// Each row carries its day's header date, which selectself passes on
							// as the note date.
							item.put("date",
									parentData.get(key).get("date"));
							childData.get(key).add(item);
						}
					}

					// Header keys week/date/count and row keys id/status/name/content/date are
					// bound in order to the listed view ids; 'status' and itemLayouts are handed
					// over as well for the per-row layout choice.
					adapter = new MySimpleExpandableListAdapterVariableTemplate(
							MyCurriculumActivity.this, parentData,
							R.layout.item_curriculum_week, new String[] {
									"week", "date", "count" }, new int[] {
									R.id.curriculum_week,
									R.id.curriculum_week_date,
									R.id.curriculum_week_count }, childData,
							new String[] { "id", "status", "name", "content",
									"date" }, new int[] { R.id.curriculum_id,
									R.id.curriculum_status,
									R.id.curriculum_name,
									R.id.curriculum_content,
									R.id.curriculum_date }, "status", itemLayouts);
					listView.setAdapter(adapter);
					listView.setGroupIndicator(null);
					// Posted so it runs after the list has laid out its rows; before that,
					// getChildCount can be zero.
					listView.post(new Runnable() {

						@Override
						public void run() {
							try {

								// Runs while every group is still collapsed, before the
								// expandGroup below, so visible child i is header i and gets
								// logos[i]; a failure on one row is ignored and the loop
								// continues.
								for (int i = 0; i < listView.getChildCount(); i++) {
									LinearLayout linearLayout = (LinearLayout) listView
											.getChildAt(i);
									if (linearLayout == null)
										continue;
									try {
										ImageView imageView = (ImageView) linearLayout
												.findViewById(R.id.curriculum_week_logo);
										imageView.setImageResource(logos[i]);
									} catch (Exception e) {
									}
								}
								// 让当天展开
								listView.expandGroup(day_of_week);
							} catch (Exception e) {
							}
						}
					});
					break;
				case 4:
					// month is already one-based here, because onDateSet set it that way.
					curriculum_date.setText(year + "-" + month + "-" + day);
					try {
						date = yyyyMMddSDF.parse(year + "-" + month + "-" + day);
						Calendar c = Calendar.getInstance();
						c.setTime(date);
						// DAY_OF_WEEK 1 is Sunday; stepping back 604800000 ms (7 days) offsets the
						// build step that pushes Sunday a week forward, so the shown
						// Monday-to-Sunday week still ends on the picked Sunday.
						if (c.get(Calendar.DAY_OF_WEEK) == 1) {
							date.setTime(date.getTime() - 7l * 24l * 3600l
									* 1000l);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Rebuilds from the mappings already fetched; no new request is made.
					handler.sendEmptyMessage(100);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called with a tapped row; it finds the mapping whose id equals the row's id text and opens
	 * it with that row's date under request code 1. When nothing matches, nothing opens.
	 */
	public void selectself(View view) {
		TextView id = (TextView) view.findViewById(R.id.curriculum_id);
		TextView date = (TextView) view.findViewById(R.id.curriculum_date);
		for (CgGroupCurriculumMapping groupCurriculumMapping : curriculumMappings) {
			if (id.getText().toString()
					.equals(groupCurriculumMapping.getId())) {
				startActivityForResult(new Intent(MyCurriculumActivity.this,
						ShowCurriculumActivity.class).putExtra(
						"groupCurriculumMapping", groupCurriculumMapping)
						.putExtra("date", date.getText().toString()), 1);
				break;
			}
		}
	}

	/**
	 * Keeps a date that was already chosen; otherwise it starts from today and steps back a week
	 * on Sunday, as message 4 does.
	 */
	private void initDate() {
		if (date == null) {
			date = new Date();// 获取日期（重新加载时保留所选的日期）
			// 与选日期时一样，星期天退回一个星期，得到以星期一开始的这一周
			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == 1)
				date.setTime(date.getTime() - 7l * 24l * 3600l * 1000l);
		}
		// 之前获取的数据先清空
		curriculumMappings = new ArrayList<CgGroupCurriculumMapping>(7);
		// Seven placeholder slots, index 0 for Monday, must exist before message 100 calls set by
		// weekday index.
		childData = new ArrayList<List<Map<String, Object>>>(7);
		parentData = new ArrayList<Map<String, Object>>(7);
		for (int i = 0; i < 7; i++) {
			childData.add(new ArrayList<Map<String, Object>>());
			parentData.add(new HashMap<String, Object>());
		}
		Calendar c = Calendar.getInstance();
		// Sunday (1) becomes (1+5)%7 = 6, and Monday (2) becomes 0.
		day_of_week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;// 与列表一样从星期一（0）数到星期天（6）
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSelfThis(this);
		setContentView(R.layout.activity_curriculum);
		// The handler and the seven slots must exist before getData, whose pool thread posts
		// message 100.
		initHandler();
		initDate();
		parentCount = new int[7];

		// Indexed by the same Monday-first key, 0 to 6, as the list groups.
		weekStr = new ArrayList<String>(7);

		weekStr.add("星期一");
		weekStr.add("星期二");
		weekStr.add("星期三");
		weekStr.add("星期四");
		weekStr.add("星期五");
		weekStr.add("星期六");
		weekStr.add("星期天");

		yyyyMMddSDF = new SimpleDateFormat("yyyy-MM-dd");
		initView();
		getData();
	}

	private void getData() {
		// The request runs on a pool thread; only the handler message touches views.
		ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String path = URLUtil.getDomainName() + "/curriculum/getMyCurriculum.app";
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", myApplication.getUser("cg_user")
							.getAccount());
					params.put("password", DesUtil.encryptRandom(DesUtil
							.decryptRandom(myApplication.getUser("cg_user")
									.getPassword(), "00001111"), "321cvcxa"));
					// The sign is computed over the params already in the map, so it must be added
					// last.
					params.put("sign", Signature.getSignatureByDES(params));
					HTTPUtil httpUtil = new HTTPUtil(MyCurriculumActivity.this);
					String value = httpUtil.sendPOSTRequestAutoSession(path,
							params, "utf-8");
					try {
						curriculumMappings = gson
								.fromJson(
										value,
										new TypeToken<List<CgGroupCurriculumMapping>>() {
										}.getType());
						// A null or empty reply still posts 100, which then rebuilds with no
						// course rows.
						if (curriculumMappings == null || curriculumMappings.size() <= 0) {
							curriculumMappings = new ArrayList<CgGroupCurriculumMapping>(7);
						}
						// 通知界面的更新
						handler.sendEmptyMessage(100);
					} catch (Exception e) {
						// 数据转换异常
						e.printStackTrace();
					}
				} catch (Exception e) {
					// Network or signing failures are only logged, and the list keeps its previous
					// contents.
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * 选择将要查看的日期的课程
	 * 
	 * @param view
	 */
	public void selectDate(View view) {
		// Seeds the dialog with the reference date; Calendar.MONTH is zero-based, as
		// DatePickerDialog expects.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);// 月份从0开始计算的
		day = c.get(Calendar.DAY_OF_MONTH);

		new DatePickerDialog(MyCurriculumActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					// Only the first onDateSet call on this listener is acted on; any later call
					// is ignored.
					boolean firstCall = true;

					@Override
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
						if (firstCall) {
							firstCall = false;
							year = selectedYear;
							// Stored one-based so that message 4 can format it into a date string.
							month = selectedMonth + 1;
							day = selectedDay;
							handler.sendEmptyMessage(4);
						}
					}
				}, year, month, day).show();
	}

	private void initView() {
		this.listView = (ExpandableListView) this
				.findViewById(R.id.expandableListView);
		this.curriculum_date = (TextView) this.findViewById(R.id.curriculum_date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			initDate();//课程的做记录了
			getData();//重新加载课程表
			break;
		default:
			break;
		}
	}
}
