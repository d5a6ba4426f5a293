/*
 * Serializable holder for a group with a string id, a name, an Integer userCount and a selection
 * flag.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgGroup implements Serializable {
	private String id;
	private String name;
	private Integer userCount;
	/**
	 * Primitive boolean, so it starts false and is never null, unlike the boxed userCount.
	 */
	private boolean select;

	public CgGroup() {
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

	public Integer getUserCount() {
		return userCount;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
