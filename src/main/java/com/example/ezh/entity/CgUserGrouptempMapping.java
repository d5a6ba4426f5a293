/*
 * Serializable wrapper that holds one CgUser reference, set and read through plain accessors.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserGrouptempMapping implements Serializable {
	private CgUser user;

	public CgUserGrouptempMapping() {
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}
}
