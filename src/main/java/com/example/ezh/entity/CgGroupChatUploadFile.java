/*
 * Serializable holder for a file shared in a group chat: string id, name, URL, time added and a
 * nested CgUser, mirroring CgChatUploadFile.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgGroupChatUploadFile implements Serializable {
	private String id;
	private String name;
	private String url;
	/**
	 * The time is kept as a String, not a date type, so ordering or formatting by it needs
	 * parsing.
	 */
	private String addtime;
	private CgUser user;

	public CgGroupChatUploadFile() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}
}
