/*
 * Lists the days that have saved message records. It scans the cache directory for file names
 * containing "messagemodel" and turns each embedded yyyyMMdd into a yyyy-MM-dd label, shown in two
 * views per row of a SwipeListView. next returns the tapped label to the caller with result code
 * 1. delete maps a label back to its file, removes the file, and drops the row from data.
 */
package com.example.ezh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ezh.Utils.MySimpleAdapterSwipeChat;
import com.example.ezh.ui.SwipeListView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MessageRecordFileActivity extends MyActivity {

    private static final long serialVersionUID = 1L;
    private SwipeListView listview;
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private FileFilter filefilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Matches "messagemodel" anywhere in the name, not only as a prefix.
            return pathname.getName().indexOf("messagemodel") > -1;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_message_record_file);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        File f = new File(this.getCacheDir().getPath());
        File[] datefile = f.listFiles(filefilter);
        for(int i = 0;i < datefile.length;i ++){
            // replaceAll takes regular expressions, so the "." in ".properties" matches any
            // character. Names whose remaining text doesn't parse as yyyyMMdd throw, are caught
            // below, and get no row.
            String n = datefile[i].getName().replaceAll("messagemodel", "").replaceAll(".properties", "");
            if(n.length() > 0){
                Date d;
                try {
                    d = sdf.parse(n);
                    // value and value2 hold the same label. next reads it from
                    // message_record_time, and delete reads it from message_record_time_2.
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String,Object>();
                    linkedHashMap.put("value", new SimpleDateFormat("yyyy-MM-dd").format(d));
                    linkedHashMap.put("value2", new SimpleDateFormat("yyyy-MM-dd").format(d));
                    data.add(linkedHashMap);
                } catch (Exception e) {
                    
                }
            }
        }
        listview=(SwipeListView)this.findViewById(R.id.messagerecord_swipe_list_view);
        try {
            MySimpleAdapterSwipeChat adapter = new MySimpleAdapterSwipeChat(
                    this, data, R.layout.item_message_file_record,
                    new String[] { "value", "value2" },
                    new int[] { R.id.message_record_time, R.id.message_record_time_2 },listview.getRightViewWidth());
            listview.setAdapter(adapter);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    public void next(View view) {
        try {
            TextView tv = (TextView) view.findViewById(R.id.message_record_time);
            if(tv != null && tv.getText().toString().length() > 0){
                // The date goes back as a yyyy-MM-dd string, which
                // MessageRecordActivity.onActivityResult parses after checking for result code 1.
                this.setResult(1, new Intent(this, MessageRecordActivity.class).putExtra("date", tv.getText().toString()));
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(View view) {
        // The label is parsed back from yyyy-MM-dd and reformatted as yyyyMMdd to rebuild the same
        // file name that onCreate scanned.
        TextView tv = (TextView) view.findViewById(R.id.message_record_time_2);
        try {
            // shown as yyyy-MM-dd, stored as messagemodelyyyyMMdd.properties
            File file = new File(getCacheDir().getPath() + "/messagemodel"
                    + new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("yyyy-MM-dd").parse(tv.getText().toString()))
                    + ".properties");
            file.delete();
            // The row index comes from the clicked view's position in the list and is removed from
            // the same list given to the adapter, before notifying it. If parsing fails, neither
            // the file nor the row is touched.
            data.remove(listview.getPositionForView(view)); // 删除的一天从列表中去掉
            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

}
