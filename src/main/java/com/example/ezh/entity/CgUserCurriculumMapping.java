/*
 * Serializable holder for a single text content value, read and written only through its getter
 * and setter.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserCurriculumMapping implements Serializable {
	private String content;

	public CgUserCurriculumMapping() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
