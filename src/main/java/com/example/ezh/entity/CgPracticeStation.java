/*
 * Serializable holder for a practice station: string id, name, address, latitude and longitude as
 * strings, an area string, descriptive text and an Integer userCount.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgPracticeStation implements Serializable {
	private String id;
	private String practiceStationName;
	private String address;
	/**
	 * Latitude and longitude are Strings here, unlike CgLocation's Doubles, so arithmetic on them
	 * needs parsing first.
	 */
	private String latitude;
	private String longitude;
	private String area;
	private String describeInfo;
	/**
	 * Boxed, so it is null when not set, and code that unboxes it must check first.
	 */
	private Integer userCount;

	public CgPracticeStation() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPracticeStationName() {
		return practiceStationName;
	}

	public void setPracticeStationName(String practiceStationName) {
		this.practiceStationName = practiceStationName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDescribeInfo() {
		return describeInfo;
	}

	public void setDescribeInfo(String describeInfo) {
		this.describeInfo = describeInfo;
	}

	public Integer getUserCount() {
		return userCount;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}
}
