/*
 * Serializable holder for a resource with a name, a head image URL and a URL.
 */
package com.example.ezh.entity;

import java.io.Serializable;

/**
 * CgResourceTypeMapping pairs an instance of this with a CgResourceType.
 */
public class CgResource implements Serializable {
	private String name;
	private String headImageUrl;
	private String url;

	public CgResource() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
