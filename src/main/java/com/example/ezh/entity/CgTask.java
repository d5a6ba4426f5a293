/*
 * Serializable holder for a task: string id, the user as both an Integer uid and a nested CgUser,
 * name and content text, time-added and end-time strings, and two Integer fields, status and
 * readcommitted.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgTask implements Serializable {
	private String id;
	/**
	 * Set independently of user; neither setter updates the other, so they can disagree if only
	 * one is changed.
	 */
	private Integer uid;
	private String name;
	private String content;
	private String addtime;
	/**
	 * Times are plain strings, so ordering tasks or checking an end time needs parsing first.
	 */
	private String endTime;
	private Integer status;
	private Integer readcommitted;
	private CgUser user;

	public CgTask() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getReadcommitted() {
		return readcommitted;
	}

	public void setReadcommitted(Integer readcommitted) {
		this.readcommitted = readcommitted;
	}

	public CgUser getUser() {
		return user;
	}

	public void setUser(CgUser user) {
		this.user = user;
	}
}
