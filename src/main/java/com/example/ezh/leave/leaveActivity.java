/*
 * Shows the signed-in user's leave records in a pull-to-refresh list that loads more rows when
 * scrolled to the end. onCreate sends a user with no "cg_user" entry to login; otherwise it starts
 * the first load, builds the views and maps status values to row layouts. initData, update and
 * toPage each post a signed request on the shared thread pool, parse the Page reply into the
 * shared data list and post handler codes. The main-thread handler then rebuilds the adapter (4),
 * stops the refresh spinner (-1) or restores the scroll position (-22).
 */
package com.example.ezh.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.LoginActivity;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.DesUtil;
import com.example.ezh.Utils.DipUtil;
import com.example.ezh.Utils.HTTPUtil;
import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.Page;
import com.example.ezh.Utils.ScreenResolutionUtil;
import com.example.ezh.Utils.Signature;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.Utils.ThreadExecutorUtil;
import com.example.ezh.Utils.URLUtil;
import com.example.ezh.entity.CgLeave;
import com.example.ezh.ui.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class leaveActivity extends MyActivity {

    private static final long serialVersionUID = 1L;
    private static final String PATH = URLUtil.getDomainname() + "/leave/getleave.app";

    private ImageButton ib_back;
    private TextView tv_leave;
    private ListView listview;
    private Handler handler;
    private RefreshableView refreshableView;
    private LinearLayout ll_pz;
    private TextView pz;
    /**
     * Shared between pool threads and the main-thread handler; each load assigns a new list to
     * this field instead of clearing it.
     */
    private List<CgLeave> data;
    private MySimpleAdapterVariableTemplate adapter;
    private int type;
    /**
     * Keys are the status values set in the handler (0, -1, 1), each mapped to its row layout for
     * the adapter's "status" switch.
     */
    private Map<Object,Integer> items;
    private long updateLastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        // Without a stored user, every later getUser("cg_user") call here would have nothing to
        // read, so the screen hands off to login and stops.
        if(myApplication.getUser("cg_user")==null ){
            gotoLogin();
            return;
        }
        setContentView(R.layout.activity_leave);
        // A type of 0 is the only value that makes the apply-for-leave entry visible in initView.
        type = myApplication.getUser("cg_user").getType();
        inithandler();
        initData();
        initView();
        // Filled after initData starts, but still in time: the handler reading it runs on the main
        // thread, so it cannot run until onCreate returns.
        items = new HashMap<>();
        items.put(0,R.layout.item_leave1);
        items.put(-1,R.layout.item_leave3);
        items.put(1,R.layout.item_leave2);

    }

    private void inithandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 4:
                        try {
                            // Turns each record's status text into the numeric status the adapter
                            // switches on; any text other than the three known labels leaves
                            // status as parsed.
                            for(CgLeave cl:data){
                                if(cl.getStatusSTR().equals("未处理"))cl.setStatus(0);
                                else  if(cl.getStatusSTR().equals("已拒绝"))cl.setStatus(-1);
                                else  if(cl.getStatusSTR().equals("已审核"))cl.setStatus(1);
                            }
                            // A new adapter is built on every load, binding the user name, id,
                            // start time and status into each row and choosing the layout from
                            // items by status.
                            adapter = new SimpleAdapterUtil().getbindAdapter(
                                    leaveActivity.this,
                                    data,
                                    listview,
                                    R.layout.item_leave1,
                                    new int[]{
                                            R.id.student_leave_name,
                                            R.id.student_leave_id,
                                            R.id.student_leave_addtime,
                                            R.id.student_leave_pz},
                                    new String[]{
                                            "user.name",
                                            "id",
                                            "startTime",
                                            "status"},"status",items);
                            listview.setAdapter(adapter);
                            // Stores how many records are now loaded in the shared page object.
                            page.setPage(data.size());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case -1:
                        refreshableView.finishRefreshing();
                        break;
                    case -22:
                        // Runs after a page load's new adapter has reset the list to the top,
                        // moving it back to the row saved by the scroll listener.
                        listview.setSelection(startItem);
                        break;
                }
            }
        };
    }

    private void initData() {
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("account",myApplication.getUser("cg_user").getAccount());
                    // The stored password is decrypted with one fixed key and re-encrypted with
                    // another before sending.
                    params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(
                            myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
                    // Asks for one screenful of rows plus one: if heightPixels is 1920 and dip2px
                    // returns 150, 1920/150 is 12 by integer division, so 13 rows are requested.
                    params.put("pageSize",ScreenResolutionUtil.get(leaveActivity.this).heightPixels/ DipUtil.dip2px(leaveActivity.this,50)+1);
                    // The signature is computed from the map as it stands, so it is added only
                    // after every other parameter.
                    params.put("sign", Signature.getSignatureByDES(params));
                    String dataResult = new HTTPUtil(
                            leaveActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/leave/getleave.app",params,"utf-8");
                    page = gson.fromJson(dataResult,Page.class);
                    data = gson.fromJson(page.getData(),(new TypeToken<List<CgLeave>>(){}).getType());
                    handler.sendEmptyMessage(4);
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    // In finally so the pull-to-refresh indicator stops whether or not the request
                    // or parsing throws.
                    handler.sendEmptyMessage(-1);
                }
            }
        }));
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_leave);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_leave = (TextView) findViewById(R.id.tv_leave);
        tv_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(leaveActivity.this,ApplyLeaveActivity.class));
            }
        });
        listview =  findViewById(R.id.lv_leave);
        listview.setOnScrollListener(new myOnScrollListener());
        refreshableView = findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                update();

            }
        }, R.id.refreshable_view);
        ll_pz = (LinearLayout) findViewById(R.id.ll_pz);
        if(type==0){
            tv_leave.setVisibility(View.VISIBLE);
        }else{
            tv_leave.setVisibility(View.GONE);
        }

    }

    private void update() {
        // With nothing loaded there is no first record to anchor on, so a full first load is done
        // instead.
        if (data == null || data.size() == 0) {
            initData();
            return;
        }
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    // Sends the uid of the current first record along with the usual credentials.
                    params.put("uid",data.get(0).getUid());
                    params.put("account",myApplication.getUser("cg_user").getAccount());

                    params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(
                            myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
                    params.put("pageSize",ScreenResolutionUtil.get(leaveActivity.this).heightPixels/DipUtil.dip2px(leaveActivity.this,50)+1);
                    params.put("sign",Signature.getSignatureByDES(params));
                    String dataResult = new HTTPUtil(
                            leaveActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainname() + "/leave/getleave.app",params,"utf-8");
                    Page pageResult = gson.fromJson(dataResult,Page.class);
                    List<CgLeave> newLeaves = gson.fromJson(pageResult.getData(),(new TypeToken<List<CgLeave>>(){}).getType());
                    // Returned records are placed ahead of the existing ones; an empty or null
                    // reply leaves data as it was.
                    if(newLeaves!=null && newLeaves.size()>0){
                        newLeaves.addAll(data);
                        data = newLeaves;
                    }
                    Message msg =new Message();
                    msg.what=4;
                    handler.sendMessage(msg);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Sent after the success path or the catch, so the refresh indicator stops in both
                // cases.
                handler.sendEmptyMessage(-1);
            }
        }));
    }
    /**
     * Loads the next page, using the count of records already held as the page offset.
     */
    private synchronized void toPage(){
        ThreadExecutorUtil.getPool().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("account",myApplication.getUser("cg_user").getAccount());
                    params.put("password",DesUtil.encryptRandom(DesUtil.decryptRandom(
                            myApplication.getUser("cg_user").getPassword(),"00001111"),"321cvcxa"));
                    // With 13 records held, 13 is sent as the page value.
                    params.put("page",data.size());
                    params.put("pageSize",ScreenResolutionUtil.get(leaveActivity.this).heightPixels/DipUtil.dip2px(leaveActivity.this,50)+1);
                    params.put("sign",Signature.getSignatureByDES(params));
                    String dataResult = null;
                    dataResult = new HTTPUtil(
                            leaveActivity.this).sendPOSTRequestAutoSession(URLUtil.getDomainName() + "/leave/getleave.app",params,"utf-8");
                    page = gson.fromJson(dataResult,Page.class);
                    List<CgLeave> newItems =  gson.fromJson(page.getData(),(new TypeToken<List<CgLeave>>(){}).getType());
                    // The old records are put first and the new ones after them; an empty or null
                    // reply keeps the current list.
                    if(newItems!=null && newItems.size()>0){
                        newItems.addAll(0,data);
                        data = newItems;
                    }
                    Message msg =new Message();
                    msg.what=4;
                    handler.sendMessage(msg);
                }catch(Exception e){

                }
                // Posted after the message 4, so the handler rebuilds the adapter first and then
                // restores the position.
                handler.sendEmptyMessage(-22);
            }
        }));
    }



    @Override
    public void gotoLogin() {
        startActivity(new Intent(getSelfThis(),LoginActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode){
            // Result code 1, set by the detail screen opened from gotoShowLeave, triggers a full
            // reload that replaces the list.
            case 1:
                initData();
                break;
        }
    }
    /**
     * Click handler for a row: finds the record whose id matches the row's id text and opens the
     * detail screen with request code 1, passing the row's status text too.
     */
    public void gotoShowLeave(View view){
        TextView textview = (TextView) view.findViewById(R.id.student_leave_id);
        pz = (TextView)view.findViewById(R.id.student_leave_pz);
        // Only the first matching record is opened; if none matches, nothing happens.
        for (CgLeave  leave: data) {
            if(leave.getId().equals(textview.getText().toString())){
                startActivityForResult(new Intent(this,ShowLeaveActivityTeacher.class).putExtra("Leave",leave).putExtra("Status",pz.getText().toString()),1);
                break;
            }
        }
    }

    private class myOnScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Saves the last and the first visible row positions; startItem is the first visible
            // index plus one and is used by the handler's -22 case.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            startItem = firstVisibleItem +1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only checked once scrolling stops, so one fling starts at most one page load.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                View lastView = view.getChildAt(view.getChildCount()-1);
                if(lastView !=null){
                    int bottom = lastView.getBottom();
                    int listHeight = view.getHeight();
                    // Loads more when the last child's bottom is less than 40 px below the list's
                    // bottom: bottom 1000 in a 980 px list gives 20, which loads; a short list
                    // gives a negative value and also loads.
                    if(bottom - listHeight < 40){
                        toPage();
                    }
                }
            }
        }
    }
}
