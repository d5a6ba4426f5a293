package com.example.ezh.tools;

import org.junit.Test;

import com.example.ezh.curriculum.Steps;

/** X1: study notes are written, edited (and kept when a new one is begun), and several are selected and deleted. */
public class X1StudyNotesTest extends Steps {
	@Test
	public void writesEditsAndDeletesNotes() throws Exception {
		login("student1");
		see("click 学习工具 ; click 学习笔记", "activity NoteTakingActivity", "ListView #lv_note 0 rows");
		see("click 新建笔记 ; type add_notepad_title 单词 ; type add_notepad_context apple ; click 保存", "ListView #lv_note 1 rows", "\"单词\"");
		see("click 新建笔记 ; type add_notepad_title 公式 ; type add_notepad_context a+b ; click 保存", "ListView #lv_note 2 rows");
		see("row 1", "\"公式\"", "\"a+b\"");
		see("type add_notepad_context (a+b)^2 ; click 保存 ; click 新建笔记 ; back", "ListView #lv_note 2 rows", "\"公式\"");
		see("row 1", "\"(a+b)^2\"");
		see("back ; click 新建笔记 ; type add_notepad_title 日记 ; type add_notepad_context 晴 ; click 保存", "ListView #lv_note 3 rows");
		see("click 编辑 ; row 1 ; row 2 ; click 删除", "ListView #lv_note 1 rows", "\"单词\"");
	}
}
