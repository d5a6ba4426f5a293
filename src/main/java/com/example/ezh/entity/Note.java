/*
 * Serializable bean for a note with an int id, a title, body text, a creation date stored as a
 * string, and a mark string.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class Note implements Serializable {
	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int id;
	private String title;
	private String note;
	private String createDate;
	private String mark;

	public Note() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
