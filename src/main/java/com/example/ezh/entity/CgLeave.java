/*
 * Serializable holder for a leave request: the user as an Integer uid and a nested CgUser, an
 * Integer type, start and end time strings, reason and remark text, an Integer status with a
 * derived label, and a time added.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgLeave implements Serializable {
	private String id;
	private Integer uid;
	private CgUser user;
	private Integer type;
	private String startTime;
	private String endTime;
	private String reason;
	private String remark;
	private Integer status;
	private String statusSTR;
	private String addtime;

	public CgLeave() {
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

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Derives the label from status and caches it in statusSTR: 0 gives "未处理", -1 gives "已拒绝" and
	 * 1 gives "已审核". A null status or any other value skips the switch and returns whatever
	 * statusSTR already held, such as a value from setStatusSTR or an earlier call.
	 */
	public String getStatusSTR() {
		if (status != null) {
			switch (status) {
			case 0:
				statusSTR = "未处理";
				break;
			case -1:
				statusSTR = "已拒绝";
				break;
			case 1:
				statusSTR = "已审核";
				break;
			}
		}
		return statusSTR;
	}

	/**
	 * A label set here is overwritten by the next getStatusSTR call whenever status is 0, -1 or 1.
	 */
	public void setStatusSTR(String statusSTR) {
		this.statusSTR = statusSTR;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
