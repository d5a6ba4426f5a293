/*
 * Serializable holder pairing a user's Integer uid with a subject and a score.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgAchievement implements Serializable {
	private Integer uid;
	private String subject;
	/**
	 * The score is a String, so comparing or summing scores needs parsing first.
	 */
	private String score;

	public CgAchievement() {
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
