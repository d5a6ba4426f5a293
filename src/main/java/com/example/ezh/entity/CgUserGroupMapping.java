/*
 * Serializable bean that links a user to a group by string ids. It can also carry the loaded
 * CgUser and CgGroup objects and a select flag.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserGroupMapping implements Serializable {
	private String id;
	private String userId;
	private String groupId;
	private CgUser user;
	private CgGroup group;
	/**
	 * A primitive boolean, so it defaults to false and is never null. The getter uses the
	 * is-prefix, as the JavaBean convention does for booleans.
	 */
	private boolean select;

	public CgUserGroupMapping() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}

	public CgGroup getGroup() {
		return group;
	}

	public void setGroup(CgGroup group) {
		this.group = group;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
