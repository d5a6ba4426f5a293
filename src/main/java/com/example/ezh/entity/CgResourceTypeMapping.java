/*
 * Serializable pairing of one CgResource with one CgResourceType, holding both objects directly
 * rather than their ids; either is null until set.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgResourceTypeMapping implements Serializable {
	private CgResource resource;
	private CgResourceType resourceType;

	public CgResourceTypeMapping() {
	}

	public CgResource getResource() {
		return resource;
	}

	public void setResource(CgResource resource) {
		this.resource = resource;
	}

	public CgResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(CgResourceType resourceType) {
		this.resourceType = resourceType;
	}
}
