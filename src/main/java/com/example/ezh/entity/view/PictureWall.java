/*
 * Holds up to eight image paths for a picture wall and hands each one back as its _logo variant.
 * Setters store the path as given. Each getter builds the variant anew on every call, so the
 * stored path itself is never returned.
 */
package com.example.ezh.entity.view;

/**
 * 图片墙
 */
public class PictureWall {
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;
	private String img6;
	private String img7;
	private String img8;
	
	/**
	 * Inserts _logo before the last dot, so "p/x.png" becomes "p/x_logo.png". Nothing here
	 * catches, so a null img1 throws NullPointerException and a path with no dot throws
	 * StringIndexOutOfBoundsException; getImg2 to getImg8 behave the same for their fields.
	 */
	public String getImg1() {
		String p = img1;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public String getImg2() {
		String p = img2;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg2(String img2) {
		this.img2 = img2;
	}
	public String getImg3() {
		String p = img3;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg3(String img3) {
		this.img3 = img3;
	}
	public String getImg4() {
		String p = img4;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg4(String img4) {
		this.img4 = img4;
	}
	public String getImg5() {
		String p = img5;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg5(String img5) {
		this.img5 = img5;
	}
	public String getImg6() {
		String p = img6;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg6(String img6) {
		this.img6 = img6;
	}
	public String getImg7() {
		String p = img7;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg7(String img7) {
		this.img7 = img7;
	}
	public String getImg8() {
		String p = img8;
		p = p.substring(0, p.lastIndexOf("."))+ "_logo"+ p.substring(p.lastIndexOf("."));
		return p;
	}
	public void setImg8(String img8) {
		this.img8 = img8;
	}
}
