/*
 * Serializable holder for a single url string, null until set.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUpdate implements Serializable {
	private String url;

	public CgUpdate() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
