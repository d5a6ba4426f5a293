/*
 * Serializable holder for one group chat message with the same fields as CgChatRecord, but only a
 * no-argument constructor, so every field is filled through setters.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgGroupChatRecord implements Serializable {
	private String id;
	private String content;
	private String logoUrl;
	private String name;
	/**
	 * Boxed Integer, so it stays null until set.
	 */
	private Integer type;
	private String time;

	public CgGroupChatRecord() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
