/*
 * Serializable holder for a group entry: string id, name, info text, a String userId and an
 * Integer isexist.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgGroupTemp implements Serializable {
	private String id;
	private String name;
	private String info;
	/**
	 * A String here, while several other entities hold a user's Integer uid.
	 */
	private String userId;
	private Integer isexist;

	public CgGroupTemp() {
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getIsexist() {
		return isexist;
	}

	public void setIsexist(Integer isexist) {
		this.isexist = isexist;
	}
}
