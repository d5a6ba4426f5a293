/*
 * Edits a single note held in the shared NoteApp.NOTE: the ck extra names the note being opened,
 * and onResume fills the title and content fields only when that note's id matches it. Confirm
 * stamps the current date and stores the trimmed text. It then inserts when the id is 0, updates
 * otherwise, and closes. The back button and back key reset the id to 0.
 */
package com.example.ezh.StudyTools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.ezh.Dao.NoteDao;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.BraceletXmlTools;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.entity.CgStudyTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotepadActivity extends MyActivity{
	private Button bt_confirm;
	private ImageButton ib_back;
	private TextView tv_id;
	private EditText et_title,et_content;
	private CgStudyTools studyTools;
	public static Activity instance = null;
	public NoteDao noteDao = null;
	public String id;
	private PropertiesUtil propertiesUtil;
    private BraceletXmlTools xmlTools;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studytools_compile);
		// With no ck extra the value is null and String.valueOf gives "null", which never equals a
		// numeric id, so a new note opens with empty fields; for id 5 both sides read "5".
		id = String.valueOf(getIntent().getSerializableExtra("ck"));
		xmlTools= new BraceletXmlTools(this);
		noteDao = new NoteDaoImpl(this);
		initView();
		instance = NotepadActivity.this;
	}
	private void initView (){		
		ib_back = (ImageButton) findViewById(R.id.ib_study);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoteApp.NOTE.setId(0);
				finish();
			}
		});
		tv_id = (TextView) findViewById(R.id.tv_id);
		et_title = (EditText) findViewById(R.id.add_notepad_title);
		et_content = (EditText) findViewById(R.id.add_notepad_context);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check runs on the untrimmed text, so a field holding only spaces
				// passes and is saved as an empty string after trim.
				if (!TextUtils.isEmpty(et_title.getText().toString())&&!TextUtils.isEmpty(et_content.getText().toString())) {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					NoteApp.NOTE.setCreateDate(sdf.format(new Date()));
					NoteApp.NOTE.setNote(et_content.getText().toString().trim());//内容
					NoteApp.NOTE.setTitle(et_title.getText().toString().trim());//标题
					if(NoteApp.NOTE.getId()==0){
						noteDao.insert(NoteApp.NOTE);
					}else{
						noteDao.update(NoteApp.NOTE);
					}
					finish();	
				}						
			}
		});
	}
	// 数据加载后刷新
		@Override
		protected void onResume() {
			super.onResume();
			String ck = String.valueOf(NoteApp.NOTE.getId());
			if (ck.equals(id)) {
				et_content.setText(NoteApp.NOTE.getNote());
				et_title.setText(NoteApp.NOTE.getTitle());
			}
			
		}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result returned here closes the editor.
		finish();
    }

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key presses are reported as handled; only a first,
		// non-repeated back press resets the id and closes.
		if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {
			NoteApp.NOTE.setId(0);		
			finish();
		}
		return true;
	}
	
}
