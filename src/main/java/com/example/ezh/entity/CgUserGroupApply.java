/*
 * Serializable bean for a group application that holds the applicant both as a numeric uid and as
 * a CgUser object, plus an add time string and an integer status.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserGroupApply implements Serializable {
	private String id;
	/**
	 * Kept apart from user: the setters do not sync the two, so either one can be set without the
	 * other.
	 */
	private Integer uid;
	private CgUser user;
	private String addtime;
	private Integer status;

	public CgUserGroupApply() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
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
