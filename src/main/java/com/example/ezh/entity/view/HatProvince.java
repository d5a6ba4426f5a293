/*
 * Plain bean for a province whose children list holds HatCity entries; the setter stores the given
 * list reference as is.
 */
package com.example.ezh.entity.view;

import java.util.List;

public class HatProvince {
	private List<HatCity> children;

	public HatProvince() {
	}

	public List<HatCity> getChildren() {
		return children;
	}

	public void setChildren(List<HatCity> children) {
		this.children = children;
	}
}
