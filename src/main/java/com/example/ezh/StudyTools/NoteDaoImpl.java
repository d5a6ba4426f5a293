package com.example.ezh.StudyTools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ezh.Dao.NoteDao;
import com.example.ezh.Utils.DBHelper;
import com.example.ezh.entity.Note;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记事本的DAO，基于本地SQLite数据库
 */
public class NoteDaoImpl implements NoteDao {

	private DBHelper dbHelper;

	public NoteDaoImpl(Context context) {
		dbHelper = new DBHelper(context);
	}

	private ContentValues getValues(Note note) {
		ContentValues values = new ContentValues();
		values.put("title", note.getTitle());
		values.put("note", note.getNote());
		values.put("createDate", note.getCreateDate());
		values.put("mark", note.getMark());
		return values;
	}

	@Override
	public boolean insert(Note note) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(DBHelper.TABLE_NAME, null, getValues(note));
		db.close();
		return id > 0;
	}

	@Override
	public boolean update(Note note) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(DBHelper.TABLE_NAME, getValues(note), "id=?",
				new String[] { String.valueOf(note.getId()) });
		db.close();
		return count > 0;
	}

	@Override
	public boolean delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(DBHelper.TABLE_NAME, "id=?", new String[] { id });
		db.close();
		return count > 0;
	}

	/**
	 * 按条件查询一个笔记
	 * @param selection 查询条件，如"id=?"
	 * @param selectionArgs 条件的参数
	 */
	@Override
	public Note query(String selection, String[] selectionArgs) {
		Note note = new Note();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			note.setId(cursor.getInt(cursor.getColumnIndex("id")));
			note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			note.setNote(cursor.getString(cursor.getColumnIndex("note")));
			note.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
			note.setMark(cursor.getString(cursor.getColumnIndex("mark")));
		}
		cursor.close();
		db.close();
		return note;
	}

	/**
	 * 查询所有笔记，结果同时放入NoteApp.LISTADAPTER供列表使用
	 */
	@Override
	public List<Map<String, String>> queryAll() {
		NoteApp.LISTADAPTER.clear();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_NAME, new String[] { "id", "title", "createDate" },
				null, null, null, null, "id desc");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cursor.getString(0));
			map.put("title", cursor.getString(1));
			map.put("createDate", cursor.getString(2));
			NoteApp.LISTADAPTER.add(map);
		}
		cursor.close();
		db.close();
		NoteApp.NOTECOUNT = NoteApp.LISTADAPTER.size();
		return NoteApp.LISTADAPTER;
	}
}
