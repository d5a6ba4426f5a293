/*
 * Shows a student's scores with grade and term filters, fed by signed POST requests run on a pool.
 * onCreate builds the handler, then the views, then starts three tasks: the first page of scores,
 * the grade list and the term list. Tasks only fill fields and post a what code; the handler turns
 * each code into UI work: -1 ends the pull refresh, -22 scrolls to startItem, 4 rebinds the list,
 * and 101 and 102 fill the spinners. Pulling down fetches entries ahead of the first one and puts
 * them in front, and scrolling to the end fetches the next page and appends it.
 */
package com.example.ezh.achievement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapter;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgAchievement;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 成绩中心（学生）
 */
public class AchievementStudentActivity extends MyActivity {

    /**
     * 下拉刷新视图
     */
    private RefreshableView refreshableView;

    /**
     * 用于与本线程的管理器处理器
     */
    private Handler handler;

    /**
     * 列表视图
     */
    private ListView listview;

    /**
     * 列表适配器
     */
    private MySimpleAdapter adapter;

    /**
     * List实体
     */
    private List<CgAchievement> achievements;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 年级下拉选择器
     */
    private Spinner spinner_grade;

    /**
     * 学期下拉选择器
     */
    private Spinner spinner_term;

    /**
     * 年级字符串数据集合
     */
    private List<String> grade = new ArrayList<>();

    /**
     * 学期字符串数据集合
     */
    private List<String> term = new ArrayList<>();

    /**
     * 创建活动
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_achievement_student);
        try {
            // userId stays null when the intent has no such extra; every later check treats null
            // and empty alike.
            this.userId = this.getIntent().getStringExtra("userId");
        } catch (Exception e) {
        }
        // The handler must exist before any task starts, since they post to it, and initView must
        // run before initData because initData reads both spinners.
        initHandler();
        initView();
        initData();
        initGradeData();
        initTermData();
    }

    /**
     * 初始化管理器处理器
     */
    private void initHandler() {
        // Made without a Looper argument, so it binds to the thread running initHandler, here the
        // main thread, where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        refreshableView.finishRefreshing();
                        break;
                    case -22:
                        // startItem is set by the scroll listener to one past the first visible
                        // row, so a reload returns near the same place.
                        listview.setSelection(startItem);
                        break;
                    case 4:
                        try {
                            // A new adapter is built from the whole current list each time instead
                            // of updating the old one; the page counter is then set to the number
                            // of rows held.
                            adapter = new SimpleAdapterUtil().bind(
                                    AchievementStudentActivity.this,
                                    achievements, listview,
                                    R.layout.item_achievement,
                                    new int[]{R.id.achievement_subject,
                                            R.id.achievement_score},
                                    new String[]{"subject", "score"});
                            listview.setAdapter(adapter);
                            page.setPage(achievements.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        // grade holds the "all grades" entry at index 0 followed by the server's
                        // items.
                        ArrayAdapter<String> gradeAdapter = new ArrayAdapter<>(AchievementStudentActivity.this, android.R.layout.simple_spinner_item, grade);
                        gradeAdapter.setDropDownViewResource(R.layout.item_my_spinner);
                        spinner_grade.setAdapter(gradeAdapter);
                        break;

                    case 102:
                        ArrayAdapter<String> termAdapter = new ArrayAdapter<>(AchievementStudentActivity.this, android.R.layout.simple_spinner_item, term);
                        termAdapter.setDropDownViewResource(R.layout.item_my_spinner);
                        spinner_term.setAdapter(termAdapter);
                        break;
                }
            }
        };
    }

    /**
     * 初始化年级数据
     */
    private void initGradeData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is cleared and the "all" entry put first, so index 0 is the
                    // no-filter choice that the loaders test with position > 0.
                    grade.clear();
                    grade.add("所有年级");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one fixed key and encrypted again with
                    // another before it is sent; every request here repeats this.
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    if (myApplication.getUser("cg_user").getType() == 1 && userId != null && userId.length() > 0) {
                        params.put("userId", userId);
                    }
                    // The signature is computed from the map as filled so far, so it is put last
                    // in every request.
                    params.put("sign", Signature.getSignatureByDES(params));
                    // The reply is parsed as a JSON array of strings and appended after the "all"
                    // entry; on a failure 101 is never sent and the spinner gets no adapter.
                    grade.addAll((Collection<? extends String>) gson.fromJson(new HTTPUtil(AchievementStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/achievement/getGrade.app", params, "utf-8"), new TypeToken<List<String>>() {
                    }.getType()));
                    handler.sendEmptyMessage(101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 初始化学期数据
     */
    private void initTermData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    term.clear();
                    term.add("所有学期");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    if (myApplication.getUser("cg_user").getType() == 1 && userId != null && userId.length() > 0) {
                        params.put("userId", userId);
                    }
                    params.put("sign", Signature.getSignatureByDES(params));
                    // Same as the grade list: server terms follow the "all terms" entry, and only
                    // success posts 102.
                    term.addAll((Collection<? extends String>) gson.fromJson(new HTTPUtil(AchievementStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/achievement/getTerm.app", params, "utf-8"), new TypeToken<List<String>>() {
                    }.getType()));
                    handler.sendEmptyMessage(102);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    // pageSize is how many 50dp rows fit the screen height, plus one; for example
                    // 1920 px high with 150 px per row gives 1920 / 150 = 12 by integer division,
                    // so 13.
                    params.put("pageSize", ScreenResolutionUtil.get(AchievementStudentActivity.this).heightPixels / DipUtil.dip2px(AchievementStudentActivity.this, 50.0f) + 1);
                    if (spinner_grade.getSelectedItemPosition() > 0) {
                        // Only a position above 0 sends a filter, using the text shown in the
                        // selected view.
                        params.put("grade", ((TextView) spinner_grade.getSelectedView()).getText().toString());
                    }
                    if (spinner_term.getSelectedItemPosition() > 0) {
                        params.put("term", ((TextView) spinner_term.getSelectedView()).getText().toString());
                    }
                    // userId is sent only when the logged-in user's type is 1 and it is non-empty;
                    // otherwise the server gets none.
                    if (myApplication.getUser("cg_user").getType() == 1 && userId != null && userId.length() > 0) {
                        params.put("userId", userId);
                    }
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(AchievementStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/achievement/getAchievement.app", params, "utf-8");
                    // page and achievements are replaced outright, so this always restarts from
                    // the first page; the entries arrive as JSON inside the page's data.
                    page = gson.fromJson(str, Page.class);
                    achievements = gson.fromJson(page.getData(), new TypeToken<List<CgAchievement>>() {
                    }.getType());
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent in finally, so the list scrolls back to startItem even after a failed
                    // load.
                    handler.sendEmptyMessage(-22);
                }
            }
        }));
    }

    /**
     * 初始化视图（设定监听等）
     */
    private void initView() {
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        }, R.id.refreshable_view);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnScrollListener(new myOnScrollListener());
        this.spinner_grade = (Spinner) findViewById(R.id.spinner_grade);
        this.spinner_term = (Spinner) findViewById(R.id.spinner_term);
        // Changing either filter reloads from the first page and replaces the whole list.
        this.spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.spinner_term.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 更新数据（下拉刷新）
     */
    private void update() {
        // With no entries there is no first uid to send, so a full load starts and the refresh
        // indicator is closed at once without waiting for it.
        if (achievements == null || achievements.size() == 0) {
            initData();
            handler.sendEmptyMessage(-1);
            return;
        }
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // The uid of the first shown entry is sent as the reference point for this
                    // request.
                    params.put("uid", achievements.get(0).getUid());
                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    params.put("pageSize", ScreenResolutionUtil.get(AchievementStudentActivity.this).heightPixels / DipUtil.dip2px(AchievementStudentActivity.this, 50.0f) + 1);
                    if (spinner_grade.getSelectedItemPosition() > 0) {
                        params.put("grade", ((TextView) spinner_grade.getSelectedView()).getText().toString());
                    }
                    if (spinner_term.getSelectedItemPosition() > 0) {
                        params.put("term", ((TextView) spinner_term.getSelectedView()).getText().toString());
                    }
                    if (myApplication.getUser("cg_user").getType() == 1 && userId != null && userId.length() > 0) {
                        params.put("userId", userId);
                    }
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(AchievementStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/achievement/getAchievement.app", params, "utf-8");
                    Page p = gson.fromJson(str, Page.class);
                    List<CgAchievement> list = gson.fromJson(
                            p.getData(),
                            new TypeToken<List<CgAchievement>>() {
                            }.getType());
                    // Returned entries are placed in front of the current ones; an empty reply
                    // keeps the list, yet code 4 still rebinds it.
                    if (list != null && list.size() > 0) {
                        list.addAll(achievements);
                        achievements = list;
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the pull indicator closes after success or failure.
                handler.sendEmptyMessage(-1);
            }
        }));
    }

    /**
     * 分页
     */
    private synchronized void toPage() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();

                    params.put("account", myApplication.getUser("cg_user").getAccount());
                    params.put("password", DesUtil.encryptRandom(DesUtil.decryptRandom(myApplication.getUser("cg_user").getPassword(), "00001111"), "321cvcxa"));
                    // The offset is the number of entries already held; for example with 13
                    // loaded, page is 13 and the next rows come after them.
                    params.put("page", achievements.size());
                    params.put("pageSize", ScreenResolutionUtil.get(AchievementStudentActivity.this).heightPixels / DipUtil.dip2px(AchievementStudentActivity.this, 50.0f) + 1);
                    if (spinner_grade.getSelectedItemPosition() > 0) {
                        params.put("grade", ((TextView) spinner_grade.getSelectedView()).getText().toString());
                    }
                    if (spinner_term.getSelectedItemPosition() > 0) {
                        params.put("term", ((TextView) spinner_term.getSelectedView()).getText().toString());
                    }
                    if (myApplication.getUser("cg_user").getType() == 1 && userId != null && userId.length() > 0) {
                        params.put("userId", userId);
                    }
                    params.put("sign", Signature.getSignatureByDES(params));
                    String str = new HTTPUtil(AchievementStudentActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/achievement/getAchievement.app", params, "utf-8");
                    page = gson.fromJson(str, Page.class);
                    List<CgAchievement> list = gson.fromJson(
                            page.getData(),
                            new TypeToken<List<CgAchievement>>() {
                            }.getType());
                    if (list != null && list.size() > 0) {
                        // addAll at index 0 puts the current entries before the new ones, so the
                        // new page ends up at the bottom.
                        list.addAll(0, achievements);
                        achievements = list;
                    }
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
                // -1 closes any refresh indicator and -22 keeps the view at startItem after the
                // rebind.
                handler.sendEmptyMessage(-1);
                handler.sendEmptyMessage(-22);
            }
        }));
    }

    /**
     * 列表滚动监听
     */
    private class myOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // lastItem is the index of the last visible row; startItem is one past the first
            // visible row and is read by the -22 case.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            startItem = firstVisibleItem + 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Checked only once scrolling stops, so a fling triggers one page load at most.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                View c = view.getChildAt(view.getChildCount() - 1);
                if (c != null) {
                    int bottom = c.getBottom();
                    // Loads when the last child's bottom is less than 40 px below the list's
                    // height: height 1000 and bottom 1030 gives 30, which loads, while bottom 1100
                    // gives 100, which doesn't; a list shorter than the view gives a negative
                    // value and also loads.
                    if ((bottom - view.getHeight()) < 40) {
                        toPage();
                    }
                }
            }
        }
    }
}
