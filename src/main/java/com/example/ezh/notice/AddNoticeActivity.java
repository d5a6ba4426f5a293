/*
 * Builds a new notice from title and content, then opens a recipient-picking screen chosen by the
 * radio buttons. Each button click changes gotoActivityClass, which defaults to the student
 * picker. The next button checks that both fields are filled, builds a CgNotice with a shortened
 * brief and opens the chosen picker with request code 1. When that picker returns result code 1,
 * this screen passes 1 back to its own caller and closes.
 */
package com.example.ezh.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.entity.CgNotice;

public class AddNoticeActivity extends MyActivity {

    private EditText add_notice_title;
    private EditText add_notice_context;
    private RadioButton add_notice_select_0;
    private RadioButton add_notice_select_1;
    private RadioButton add_notice_select_2;
    /**
     * Target of next(); set by the last radio button clicked.
     */
    private Class gotoActivityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelfThis(this);
        setContentView(R.layout.activity_add_notice);
        initView();
    }

    private void initView() {
        // Students are the default target, used if no radio button is clicked.
        gotoActivityClass = SelectStudentNoticeActvity.class;
        add_notice_title = (EditText) findViewById(R.id.add_notice_title);
        add_notice_context = (EditText) findViewById(R.id.add_notice_context);
        add_notice_select_0 = (RadioButton) findViewById(R.id.add_notice_select_0);
        add_notice_select_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivityClass = SelectStudentNoticeActvity.class;
            }
        });
        add_notice_select_1 = (RadioButton) findViewById(R.id.add_notice_select_1);
        add_notice_select_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivityClass = SelectGuardianNoticeActvity.class;
            }
        });
        add_notice_select_2 = (RadioButton) findViewById(R.id.add_notice_select_2);
        add_notice_select_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivityClass = SelectTeacherNoticeActivity.class;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 closes this screen; any other code keeps it open for editing.
        switch (resultCode){
            case 1:
                setResult(1);
                finish();
                break;
        }
    }

    /**
     * Click handler for the next button; an empty title or content shows a prompt and returns
     * without building a notice.
     */
    public void next(View view){
        if(add_notice_title.getText().toString().length()<1){
            Toast.makeText(AddNoticeActivity.this,"请输入公告标题",Toast.LENGTH_SHORT).show();
            return;
        }
        if(add_notice_context.getText().toString().length()<1){
            Toast.makeText(AddNoticeActivity.this,"请输入公告内容",Toast.LENGTH_SHORT).show();
            return;
        }
        CgNotice notice = new CgNotice();
        notice.setTitle(add_notice_title.getText().toString());
        String context = add_notice_context.getText().toString();
        notice.setNoticeContent(context);
        // The brief keeps at most the first 20 characters: 35 characters of content give a
        // 20-character brief, while 12 characters are kept whole.
        if(context.length()>20)context = context.substring(0,20);
        notice.setNoticeContentBrief(context);
        startActivityForResult(new Intent(this,gotoActivityClass).putExtra("notice",notice),1);
    }


}
