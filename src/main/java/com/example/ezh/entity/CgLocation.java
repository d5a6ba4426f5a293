/*
 * Serializable holder for a point with latitude, longitude and an address.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgLocation implements Serializable {
	/**
	 * Boxed Doubles, so unset coordinates are null; CgPracticeStation keeps its coordinates as
	 * Strings instead.
	 */
	private Double latitude;
	private Double longitude;
	private String address;

	public CgLocation() {
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
