/*
 * Serializable holder for a curriculum: string id, name, info text and its teacher, kept both as a
 * string id and as a nested CgUser.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgCurriculum implements Serializable {
	private String id;
	private String curriculumName;
	private String curriculumInfo;
	/**
	 * Set independently of teacherUser; neither setter updates the other, so the two can disagree
	 * if only one is changed.
	 */
	private String teacherUserId;
	private CgUser teacherUser;

	public CgCurriculum() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCurriculumName() {
		return curriculumName;
	}

	public void setCurriculumName(String curriculumName) {
		this.curriculumName = curriculumName;
	}

	public String getCurriculumInfo() {
		return curriculumInfo;
	}

	public void setCurriculumInfo(String curriculumInfo) {
		this.curriculumInfo = curriculumInfo;
	}

	public String getTeacherUserId() {
		return teacherUserId;
	}

	public void setTeacherUserId(String teacherUserId) {
		this.teacherUserId = teacherUserId;
	}

	public CgUser getTeacherUser() {
		return teacherUser;
	}

	public void setTeacherUser(CgUser teacherUser) {
		this.teacherUser = teacherUser;
	}
}
