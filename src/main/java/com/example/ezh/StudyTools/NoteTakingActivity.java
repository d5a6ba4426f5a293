/*
 * Lists saved notes and lets the user open, add or delete them. Each onResume calls
 * noteDao.queryAll and installs a NormalAdapter, whose rows read NoteApp.LISTADAPTER by position.
 * The edit action swaps in a fresh DeleteAdapter with a checkbox per row; cancel or delete swaps
 * back and queries again. Opening a note loads it into the shared NoteApp.NOTE before starting
 * NotepadActivity, while adding first resets that note to id 0 so the editor treats it as new. The
 * static instance gives the adapters a context for inflating rows.
 */
package com.example.ezh.StudyTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ezh.Dao.NoteDao;
import com.example.ezh.MyActivity;
import com.example.ezh.R;
import com.example.ezh.Utils.BraceletXmlTools;
import com.example.ezh.Utils.PropertiesUtil;
import com.example.ezh.entity.CgStudyTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteTakingActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
	private PropertiesUtil propertiesUtil;
	private BraceletXmlTools xmlTools;
	/**
	 * Set at the end of onCreate; the adapters use it for their inflater and are only built from
	 * onResume or later, after it is set.
	 */
	public static Activity instance;
	private List<CgStudyTools> studyTools;
	public NoteDao noteDao;
	private String prop1;
	private String prop2;
	private String prop3;
	private String prop4;
	private NormalAdapter adapter;
	private DeleteAdapter deleteAdapter = null;
	private TextView tv_cancel ,tv_compile ,tv_time ,tv_title,tv_choose;
	private ListView listview;
	private ImageButton ib_compile,ib_delete,ib_add;
	private LinearLayout ll_cancel,ll_choose,ll_delete,ll_increase_delete;
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelfThis(this);
		setContentView(R.layout.activity_notetaking);
		noteDao = new NoteDaoImpl(this);
		InitView();
		instance = NoteTakingActivity.this;
	}	
	private void InitView() {
		ib_add = (ImageButton) findViewById(R.id.ib_increase);
		ib_add.setOnClickListener(this);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		ib_delete.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_compile = (TextView) findViewById(R.id.tv_compile);
		tv_compile.setOnClickListener(this);
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		tv_choose.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.lv_note);
		listview.setOnItemClickListener(this);
		ib_compile = (ImageButton) findViewById(R.id.ib_compile);
		ib_compile.setOnClickListener(this);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
		ll_increase_delete = (LinearLayout) findViewById(R.id.ll_increase_delete);
		ll_increase_delete.setOnClickListener(this);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(this);
	}
	//编辑模式
	public void toDeleteCheck(){
		// A new DeleteAdapter is built on each entry, so its arrays are sized to the list as it is
		// now and every check starts cleared.
		searchDelete();
		ll_cancel.setVisibility(View.VISIBLE);
		ll_choose.setVisibility(View.VISIBLE);
		ll_delete.setVisibility(View.VISIBLE);
		ll_increase_delete.setVisibility(View.GONE);
		tv_compile.setVisibility(View.GONE);
		ib_compile.setVisibility(View.GONE);
	}
	//编辑模式反回
	public void backDeletCheck(){
		ll_cancel.setVisibility(View.GONE);
		ll_choose.setVisibility(View.GONE);
		ll_delete.setVisibility(View.GONE);
		ll_increase_delete.setVisibility(View.VISIBLE);
		tv_compile.setVisibility(View.VISIBLE);
		ib_compile.setVisibility(View.VISIBLE);
		// Querying again here makes rows removed by deleteItems disappear from the list.
		searchNormal();
	}
	
	/**
	 * Id 0 is the value NotepadActivity's save step takes to mean a new note, so it inserts rather
	 * than updates; the other fields are cleared as well.
	 */
	private void resetNote() {
		NoteApp.NOTE.setId(0);
		NoteApp.NOTE.setCreateDate("");
		NoteApp.NOTE.setMark("");
		NoteApp.NOTE.setNote("");
		NoteApp.NOTE.setTitle("");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result returned to this screen closes it, whatever the request or result code.
		finish();
    }
	//数据加载后刷新
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and after each return from the editor, so saved edits appear in
		// the list.
		searchNormal();
	}
	
	
	//正常模式适配器加载方法
	public void searchNormal(){
		noteDao.queryAll();
		adapter = new NormalAdapter();
		listview.setAdapter(adapter);
	}
	
	// 数据加载adapter
	class NormalAdapter extends BaseAdapter {
		LayoutInflater inflater;
		@Override
		public int getCount() {
			
			// The row count follows the shared list directly, so the adapter has to be rebuilt or
			// notified after that list changes.
			return NoteApp.LISTADAPTER.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in NoteApp.LISTADAPTER, so no item object or id is
			// exposed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == inflater) {
				inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			ListHolder viewHolder = new ListHolder();
			String strSrc = NoteApp.LISTADAPTER.get(position).get("createDate");
			// A new row is inflated on every call instead of reusing convertView, so each row
			// starts from the layout's defaults.
			convertView = inflater.inflate(R.layout.item_note_taking, null);
			viewHolder.id = (TextView) convertView.findViewById(R.id.id);
			viewHolder.title = (TextView) convertView.findViewById(R.id.note_content);
			viewHolder.createDate = (TextView) convertView.findViewById(R.id.note_time_short);
			if (viewHolder.id != null) {
				viewHolder.id.setText(NoteApp.LISTADAPTER.get(position).get("id"));
				viewHolder.title.setText(NoteApp.LISTADAPTER.get(position).get("title"));
				viewHolder.createDate.setText(NoteApp.LISTADAPTER.get(position).get("createDate"));
			}

			return convertView;
		}
	}

	// 侦听长摁删除(普通)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Switches to delete mode; returning false reports the long press as not consumed.
		toDeleteCheck();
		return false;
	}

	// 侦听短摁删除(普通)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's first child holds the note id text, and the child count tells the modes apart:
		// 3 opens the note in the editor, 4 toggles its check in delete mode.
		LinearLayout row = (LinearLayout) view;
		String noteID = ((TextView) row.getChildAt(0)).getText().toString();
		if (row.getChildCount() == 3){
			// The chosen note becomes the shared NOTE, and its id goes along as ck, which
			// NotepadActivity compares in onResume before filling its fields.
			NoteApp.NOTE = noteDao.query("id=?", new String[]{noteID});
			Intent intent = new Intent(NoteTakingActivity.this, NotepadActivity.class);
			intent.putExtra("ck", NoteApp.NOTE.getId());
			startActivity(intent);
		}
		else if (row.getChildCount() == 4){
			deleteAdapter.toggle(position);
		     }
	  }
	
	// 数据删除加载
	class DeleteAdapter extends BaseAdapter{
		LayoutInflater inflater;
		/**
		 * Sized once from the list length when the adapter is built; CheckChange mirrors each
		 * checkbox into it by position.
		 */
		boolean itemStatus[] = new boolean[NoteApp.LISTADAPTER.size()];
		/**
		 * Check state by row position; getView adds a false entry for any position it draws that
		 * has no key yet.
		 */
		private Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();
		/**
		 * Sets every row to tag; select all calls it with true.
		 */
		public void initCheck(boolean tag) {
			for (int i = 0; i < NoteApp.LISTADAPTER.size(); i++) {
				isCheck.put(i, tag);
			}
		}
		public void markChecked(int position){
			itemStatus[position] = true;			
		}
		@Override
		public int getCount() {
			return NoteApp.LISTADAPTER.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == inflater) {
				inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			ListHolder viewHolder = new ListHolder();
			String strSrc = NoteApp.LISTADAPTER.get(position).get("createDate");
			convertView = inflater.inflate(R.layout.item_note_taking_delete, null);
			viewHolder.id = (TextView) convertView.findViewById(R.id.id);
			viewHolder.title = (TextView) convertView.findViewById(R.id.note_content);
			viewHolder.createDate = (TextView) convertView.findViewById(R.id.note_time_short);
			viewHolder.checkNote = (CheckBox) convertView.findViewById(R.id.ib_checked);
	        
			if (viewHolder.id != null) {
				viewHolder.id.setText(NoteApp.LISTADAPTER.get(position).get("id"));
				viewHolder.title.setText(NoteApp.LISTADAPTER.get(position).get("title"));
				viewHolder.createDate.setText(NoteApp.LISTADAPTER.get(position).get("createDate"));
				// The listener is attached before setChecked, so when restoring the saved state
				// changes the box, CheckChange runs, writes the same value back and updates
				// itemStatus.
				viewHolder.checkNote.setOnCheckedChangeListener(new CheckChange(position));  
		        if (isCheck.get(position) == null){  
		            isCheck.put(position, false);  
		        }  
		        viewHolder.checkNote.setChecked(isCheck.get(position));  
			}
			return convertView;
		}
		public  Map<Integer, Boolean> getMap(){  
		    return isCheck;  
		}
		class CheckChange implements CompoundButton.OnCheckedChangeListener{
			int position;
			public CheckChange (int position){
				this.position=position;
			}
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					itemStatus[position]=true;
				}else{
					itemStatus[position]=false;
				}
				isCheck.put(position, isChecked);
	            
			}
			
		}
		//加载(删除)
		public void deleteItems() {
			// Map.put returns the previous value, so each position's old check state is read while
			// it is overwritten with true, and notes whose old state was true are deleted by their
			// id string; with {0:false, 1:true} only the note at position 1 is deleted and both
			// end as true.
			for (int i = 0; i < isCheck.size(); i++) {  
	            
	            if (isCheck.put(i, true) == true) { 
	                noteDao.delete(NoteApp.LISTADAPTER.get(i).get("id"));
	            } 
	        } 
		}
		public void toggle(int position) {
	        // put returns the old state while storing true: an old true makes this branch store
	        // false, otherwise true is stored again, so false becomes true and true becomes false;
	        // the redraw then shows the new state.
	        if (isCheck.put(position, true)== true) {  
	        	isCheck.put(position, false);
	        } else {  
	        	isCheck.put(position, true);
	        }  
	        notifyDataSetChanged();  
	    } 
	}
	
	/**
	 * Holds one row's views while getView fills them; it is never attached to the row, so nothing
	 * is reused between calls.
	 */
	class ListHolder {
		TextView id = null;
		TextView title = null;
		TextView createDate = null;
		TextView listHead = null;
		CheckBox checkNote = null;
	}
	/**
	 * Replacing the adapter makes the list redraw every row with the checkbox layout.
	 */
	public void searchDelete(){
		deleteAdapter = new DeleteAdapter();
		listview.setAdapter(deleteAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_increase : 
				resetNote();
				Intent intent1 = new Intent(NoteTakingActivity.this,NotepadActivity.class);
				startActivity(intent1);	
				break;
			case R.id.ll_increase_delete : 
				resetNote();
				Intent intent2 = new Intent(NoteTakingActivity.this,NotepadActivity.class);
				startActivity(intent2);	
				break;
			case R.id.ib_compile :
				finish();				
				break;
			case R.id.tv_compile :
				
				// Delete mode is entered only when the list shows at least one row view, so an
				// empty list stays in normal mode.
				int count2 = listview.getChildCount();
				if (count2 >= 1) {
					toDeleteCheck();
				}
				break;
			case R.id.tv_choose :
					// Select all: every position is marked checked and the rows are redrawn to
					// show it.
					deleteAdapter.getMap();
		        	deleteAdapter.initCheck(true);
		        	deleteAdapter.notifyDataSetChanged();
				break;
			case R.id.tv_cancel :
				backDeletCheck();
				break;
			case R.id.ib_delete :
				// Deletion has to run before backDeletCheck, whose new query then rebuilds the
				// list without the removed notes.
				deleteAdapter.deleteItems();
				backDeletCheck();
				break;
			case R.id.ll_delete :
				deleteAdapter.deleteItems();
				backDeletCheck();
				break;
		}
	}
}
