package com.example.ezh.Utils;

/**
 * 分页结果：data 为列表的 JSON 字符串
 */
public class Page {

	private int page;

	private String data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getData() {
		return data;
	}
}
