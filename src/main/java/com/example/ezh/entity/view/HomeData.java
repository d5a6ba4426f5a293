/*
 * View bean that pairs display text, a logo URL, a title and a time string with a
 * PushContentContainer carrying the message data.
 */
package com.example.ezh.entity.view;

public class HomeData {
	private String text;
	private String logoUrl;
	private String title;
	private String time;
	private PushContentContainer contentContainer;

	public HomeData() {
	}

	/**
	 * Stores all five values as given, with no copying or checks. The no-argument constructor
	 * leaves every field null so the setters can fill it.
	 */
	public HomeData(String text, String logoUrl, String title, String time, PushContentContainer contentContainer) {
		this.text = text;
		this.logoUrl = logoUrl;
		this.title = title;
		this.time = time;
		this.contentContainer = contentContainer;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public PushContentContainer getContentContainer() {
		return contentContainer;
	}

	public void setContentContainer(PushContentContainer contentContainer) {
		this.contentContainer = contentContainer;
	}
}
