package com.example.ezh.Dao;

import com.example.ezh.entity.Note;

import java.util.List;
import java.util.Map;

/**
 * 记事本的DAO，接口
 */
public abstract interface NoteDao {

	/**
	 * 插入一个笔记
	 * @param note
	 */
	public boolean insert(Note note);
	
	/**
	 * 更改一个笔记
	 * @param note
	 */
	public boolean update(Note note);
	
	/**
	 * 删除一个笔记
	 * @param id
	 */
	public boolean delete(String id);
	
	/**
	 * 根据id查询一个笔记
	 * @param id
	 * @param columns 自定义查询的数据列
	 */
	public Note query(String id,String[] columns);
	
	/**
	 * 查询所有笔记
	 */
	public List<Map<String, String>> queryAll();
	
}
