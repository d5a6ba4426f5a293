/*
 * Serializable holder for one record tied to a roll call and a user: a string id, the user's
 * Integer uid and nested CgUser, the roll call id and nested CgRollCall, and strings for time
 * added and address.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgAbsenceFromDuty implements Serializable {
	private String id;
	private Integer uid;
	/**
	 * Kept alongside the nested rollCall; each setter sets its own field, so nothing keeps this id
	 * equal to rollCall's id.
	 */
	private String rollCallId;
	private CgRollCall rollCall;
	private CgUser user;
	private String addtime;
	private String address;

	public CgAbsenceFromDuty() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getRollCallId() {
		return rollCallId;
	}

	public void setRollCallId(String rollCallId) {
		this.rollCallId = rollCallId;
	}

	public CgRollCall getRollCall() {
		return rollCall;
	}

	public void setRollCall(CgRollCall rollCall) {
		this.rollCall = rollCall;
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
