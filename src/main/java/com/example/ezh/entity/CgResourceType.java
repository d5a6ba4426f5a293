/*
 * Serializable holder for a single name, paired with a CgResource by CgResourceTypeMapping.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgResourceType implements Serializable {
	private String name;

	public CgResourceType() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
