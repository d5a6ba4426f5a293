/*
 * Shows one day's saved message records. They are read through PropertiesUtil from
 * messagemodel<yyyyMMdd>.properties, whose "data" entry holds a JSON list of HomeData. The screen
 * opens on today. selectDate opens MessageRecordFileActivity, and its result (code 1 with a
 * yyyy-MM-dd date) replaces the shown day. delete removes that day's file from the cache
 * directory. After a new date or a delete, handler message 4 re-runs getMessageModelData on the UI
 * thread.
 */
package com.example.ezh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ezh.Utils.MySimpleAdapterVariableTemplate;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.Utils.SimpleAdapterUtil;
import com.example.ezh.entity.view.HomeData;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MessageRecordActivity extends MyActivity {

    private static final long serialVersionUID = 1L;
    private MySimpleAdapterVariableTemplate adapter;
    /**
     * Created on the first load, so delete, which also uses it, relies on getMessageModelData
     * having run first.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * The day currently shown. It is null until the first load sets it to now, and is then
     * replaced by each date picked in MessageRecordFileActivity.
     */
    private Date date;
    private TextView chatRecord_date;
    private ListView listview;
    private List<HomeData> homeData;
    private Handler handler;
    private int month;
    private int year;
    private int day;
    
    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Message codes: -1 toasts the "value" string from the message data, 0 finishes,
                // and 4 reloads the records for the current date.
                switch (msg.what)
                {
                    //提交数据异常提示
                    case -1:
                        Toast.makeText(MessageRecordActivity.this, msg.getData()
                                .getString("value"), Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        finish();
                        break;
                    case 4:
                        getMessageModelData();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_message_record);
        initHandler();
        initView();
        getMessageModelData();
    }
    
    @SuppressWarnings("unchecked")
    private void getMessageModelData(){
        try {
            if(simpleDateFormat == null)
                simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            if(date == null){
                date = new Date();
            }
            // The file name embeds the day as yyyyMMdd, the same pattern MessageRecordFileActivity
            // strips back out when it lists the available days.
            Properties p = PropertiesUtil.getNetConfigProperties(this, "messagemodel"+ simpleDateFormat.format(date) + ".properties");
            // A missing file, or a missing or empty "data" entry, leaves homeData null, and the
            // branch below then clears the list.
            if(p != null && p.get("data") != null && p.get("data").toString().length() > 0){
                homeData = gson.fromJson(p.get("data").toString(), new TypeToken<List<HomeData>>(){}.getType());
            }else{
                homeData = null;
            }
            // The label is set before the empty check, so a day without records still shows its
            // date. It uses yyyy-MM-dd, the same format onActivityResult parses.
            chatRecord_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            if(homeData == null || homeData.size()<=0){
                listview.setAdapter(null); // 没有记录的一天不留前一天的列表
                return;
            }
            // Maps each contentContainer.type value to a row layout: 0, 10, 20 and 30 use
            // item_layout_message, while -1 and -2 use item_layout_message_user. The field paths
            // and view ids passed next are listed in matching order.
            Map<Object, Integer> map = new HashMap<Object, Integer>();
            map.put(0, R.layout.item_layout_message);
            map.put(10, R.layout.item_layout_message);
            map.put(20, R.layout.item_layout_message);
            map.put(30, R.layout.item_layout_message);
            map.put(-1, R.layout.item_layout_message_user);
            map.put(-2, R.layout.item_layout_message_user);
            adapter = new SimpleAdapterUtil().getbindAdapter(this, 
                    homeData, 
                    listview, 
                    R.layout.item_layout_message, 
                    new int[]{R.id.msg_msgpic, R.id.msg_title, R.id.msg_time, R.id.msg_content, R.id.msg_type}, 
                    new String[]{"logoUrl","title","time","text","contentContainer.type"},
                    "contentContainer.type",
                    map);
            listview.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.msg_listview);
        chatRecord_date = (TextView) findViewById(R.id.chat_record_date);
        // Shows today's date even before getMessageModelData runs or when it fails early.
        chatRecord_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Switches on resultCode, not requestCode. Only 1, which MessageRecordFileActivity sets
        // when a day is tapped, changes the date. If parsing throws, date keeps its previous value
        // and nothing reloads.
        switch(resultCode){
            case 1:
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(data.getStringExtra("date"));
                    if(date != null)
                        handler.sendEmptyMessage(4);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }
    /**
     * The title shows the current day as a long date. On confirm, that day's properties file is
     * deleted from the cache directory, and message 4 reloads, which now finds no data and empties
     * the list. Any failure here is silently ignored.
     */
    public void delete(View view) {
        new AlertDialog.Builder(this).setTitle("确认要删除"+new SimpleDateFormat("yyyy年MM月dd日").format(date)+"的记录吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            File file = new File(getCacheDir().getPath() + "/messagemodel"
                                    + simpleDateFormat.format(date)
                                    + ".properties");
                            file.delete();
                            handler.sendEmptyMessage(4);
                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public void selectDate(View view) {
        // Request code 1 is not checked in onActivityResult; only the result code matters.
        startActivityForResult(new Intent(this, MessageRecordFileActivity.class),1);
    }
}
