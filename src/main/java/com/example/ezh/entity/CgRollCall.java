/*
 * Serializable holder for a roll call: string id, Integer uid, added and end time strings, a
 * nested CgCurriculum and CgGroup, a context text and five Integer fields. CgAbsenceFromDuty and
 * CgBeOutOnDuty each hold one of these.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgRollCall implements Serializable {
	private String id;
	/**
	 * uid is an Integer while id is a String; they are separate values set independently.
	 */
	private Integer uid;
	private String addtime;
	private String endtime;
	/**
	 * Curriculum and group are held as whole objects, with no separate id fields alongside them.
	 */
	private CgCurriculum curriculum;
	private CgGroup group;
	private String rollCallContext;
	private Integer isSign;
	/**
	 * This and the Integer fields after it are boxed, so each is null when not set, and code that
	 * adds or compares them must check first. The class computes nothing from them; for example,
	 * userSumNumber is not derived from the other counts.
	 */
	private Integer absenceFromDutyCount;
	private Integer leave;
	private Integer beOutOnDuty;
	private Integer userSumNumber;

	public CgRollCall() {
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

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public CgCurriculum getCurriculum() {
		return curriculum;
	}

	public void setCurriculum(CgCurriculum curriculum) {
		this.curriculum = curriculum;
	}

	public CgGroup getGroup() {
		return group;
	}

	public void setGroup(CgGroup group) {
		this.group = group;
	}

	public String getRollCallContext() {
		return rollCallContext;
	}

	public void setRollCallContext(String rollCallContext) {
		this.rollCallContext = rollCallContext;
	}

	public Integer getIsSign() {
		return isSign;
	}

	public void setIsSign(Integer isSign) {
		this.isSign = isSign;
	}

	public Integer getAbsenceFromDutyCount() {
		return absenceFromDutyCount;
	}

	public void setAbsenceFromDutyCount(Integer absenceFromDutyCount) {
		this.absenceFromDutyCount = absenceFromDutyCount;
	}

	public Integer getLeave() {
		return leave;
	}

	public void setLeave(Integer leave) {
		this.leave = leave;
	}

	public Integer getBeOutOnDuty() {
		return beOutOnDuty;
	}

	public void setBeOutOnDuty(Integer beOutOnDuty) {
		this.beOutOnDuty = beOutOnDuty;
	}

	public Integer getUserSumNumber() {
		return userSumNumber;
	}

	public void setUserSumNumber(Integer userSumNumber) {
		this.userSumNumber = userSumNumber;
	}
}
