/*
 * Serializable holder for a school with a string id and a school name, both null until set.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgSchool implements Serializable {
	private String id;
	private String schoolName;

	public CgSchool() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
