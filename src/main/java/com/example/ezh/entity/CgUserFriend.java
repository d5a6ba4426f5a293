/*
 * Serializable bean for a friend entry that pairs a string id with the linked CgUser object, an
 * add time kept as a string, and an integer status.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserFriend implements Serializable {
	private String id;
	private CgUser selfUser;
	private String addtime;
	/**
	 * Boxed Integer, so it stays null until set, and any code that unboxes it must check for null
	 * first.
	 */
	private Integer status;

	public CgUserFriend() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CgUser getSelfUser() {
		return selfUser;
	}

	public void setSelfUser(CgUser selfUser) {
		this.selfUser = selfUser;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
