/*
 * Plain bean that holds one city name, stored in a HatProvince's children list.
 */
package com.example.ezh.entity.view;

public class HatCity {
	private String city;

	public HatCity() {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
