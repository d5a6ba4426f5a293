/*
 * Serializable holder for a notice: string id, title, full content with a brief version, time
 * added, and a CgObjectModel held both as an id and as the nested object.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgNotice implements Serializable {
	private String id;
	private String title;
	private String noticeContent;
	/**
	 * Stored separately from noticeContent; nothing here derives one from the other, so both must
	 * be set.
	 */
	private String noticeContentBrief;
	/**
	 * Set independently of objectModel; the setters don't keep the two in step.
	 */
	private String objectModelId;
	private CgObjectModel objectModel;
	private String addtime;

	public CgNotice() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getNoticeContentBrief() {
		return noticeContentBrief;
	}

	public void setNoticeContentBrief(String noticeContentBrief) {
		this.noticeContentBrief = noticeContentBrief;
	}

	public String getObjectModelId() {
		return objectModelId;
	}

	public void setObjectModelId(String objectModelId) {
		this.objectModelId = objectModelId;
	}

	public CgObjectModel getObjectModel() {
		return objectModel;
	}

	public void setObjectModel(CgObjectModel objectModel) {
		this.objectModel = objectModel;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
