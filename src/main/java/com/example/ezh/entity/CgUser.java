/*
 * Serializable holder for a user's account, password, name, contact, school and personal details.
 * Two getters derive values: getSexSTR turns the Integer sex into a label, and getHeadImageUrlLOGO
 * builds a second image path from headImageUrl. Each caches its result in a field of its own and
 * recomputes on every call, so a cached value matters only when the computation does not assign
 * it.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUser implements Serializable {
	private String id;
	private String account;
	private String password;
	private String name;
	private Integer type;
	private Integer sex;
	/**
	 * Has no setter; only getSexSTR assigns it.
	 */
	private String sexSTR;
	private String phone;
	private String headImageUrl;
	private String headImageUrlLOGO;
	private String schoolNumber;
	/**
	 * Primitive boolean, false on construction.
	 */
	private boolean select;
	private String birthday;
	private String EMail;
	private String idcard;
	private String placeOfOrigin;
	private String className;
	private String schoolName;
	private String schoolMajor;
	private String schoolTime;
	private String schoolGrade;

	public CgUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	/**
	 * Maps sex 0 to "男" and 1 to "女" and stores the label. Any other value keeps the last stored
	 * label, which is null if none was ever set. sex must be non-null, since the switch unboxes
	 * it.
	 */
	public String getSexSTR() {
		switch (sex) {
		case 0:
			sexSTR = "男";
			break;
		case 1:
			sexSTR = "女";
			break;
		default:
			break;
		}
		return sexSTR;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	/**
	 * Inserts "_logo" before the last dot of headImageUrl, so "img/a.jpg" gives "img/a_logo.jpg".
	 * If headImageUrl is null or has no dot, the substring call throws, the exception is swallowed
	 * and the last stored value is returned, which may come from setHeadImageUrlLOGO.
	 */
	public String getHeadImageUrlLOGO() {
		try {
			String p = headImageUrl;
			headImageUrlLOGO = p.substring(0, p.lastIndexOf(".")) + "_logo" + p.substring(p.lastIndexOf("."));
		} catch (Exception e) {
		}
		return headImageUrlLOGO;
	}

	/**
	 * A value set here lasts only until getHeadImageUrlLOGO next succeeds and overwrites it.
	 */
	public void setHeadImageUrlLOGO(String headImageUrlLOGO) {
		this.headImageUrlLOGO = headImageUrlLOGO;
	}

	public String getSchoolNumber() {
		return schoolNumber;
	}

	public void setSchoolNumber(String schoolNumber) {
		this.schoolNumber = schoolNumber;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String EMail) {
		this.EMail = EMail;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getPlaceOfOrigin() {
		return placeOfOrigin;
	}

	public void setPlaceOfOrigin(String placeOfOrigin) {
		this.placeOfOrigin = placeOfOrigin;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolMajor() {
		return schoolMajor;
	}

	public void setSchoolMajor(String schoolMajor) {
		this.schoolMajor = schoolMajor;
	}

	public String getSchoolTime() {
		return schoolTime;
	}

	public void setSchoolTime(String schoolTime) {
		this.schoolTime = schoolTime;
	}

	public String getSchoolGrade() {
		return schoolGrade;
	}

	public void setSchoolGrade(String schoolGrade) {
		this.schoolGrade = schoolGrade;
	}
}
