/*
 * Serializable holder for a fence: a string id and name, start, end, rest-start and rest-end times
 * as strings, an area string and an Integer status. Being Serializable lets
 * ElectronicFenceActivity pass it as the "electronicFence" intent extra.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgElectronicFence implements Serializable {
	/**
	 * ElectronicFenceActivity matches this against the id text shown in a list row to find the
	 * clicked fence.
	 */
	private String id;
	private String electronicFenceName;
	private String startTime;
	private String endTime;
	private String restStartTime;
	private String restEndTime;
	private String area;
	/**
	 * In ElectronicFenceActivity's list, the values 1 and -1 each select their own row layout.
	 */
	private Integer status;

	public CgElectronicFence() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElectronicFenceName() {
		return electronicFenceName;
	}

	public void setElectronicFenceName(String electronicFenceName) {
		this.electronicFenceName = electronicFenceName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRestStartTime() {
		return restStartTime;
	}

	public void setRestStartTime(String restStartTime) {
		this.restStartTime = restStartTime;
	}

	public String getRestEndTime() {
		return restEndTime;
	}

	public void setRestEndTime(String restEndTime) {
		this.restEndTime = restEndTime;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
