/*
 * Serializable message payload with source and target identifiers, their display names, an integer
 * type and a content string.
 */
package com.example.ezh.entity.view;

import java.io.Serializable;

public class PushContentContainer implements Serializable {
	private String source;
	private String sourceName;
	private String target;
	private String targetName;
	/**
	 * Boxed Integer, so an unset type is null rather than 0.
	 */
	private Integer type;
	private String content;

	public PushContentContainer() {
	}

	/**
	 * Sets only source, from the given account; every other field stays null until its setter is
	 * called.
	 */
	public PushContentContainer(String account) {
		this.source = account;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
