/*
 * Serializable holder for a banner record with plain getters and setters. It holds an id, the
 * banner image URL and link URL strings, a school id and an admin id. Neither constructor sets the
 * id, so it stays null until setId is called.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgBanner implements Serializable {
    private Integer id;
    private String homeBannerImageUrls;
    private String homeBannerUrls;
    private String schoolId;
    private String adminId;
    public CgBanner() {
    }

    /**
     * Leaves adminId null; the four-argument form below also sets it.
     */
    public CgBanner(String homeBannerImageUrls, String homeBannerUrls,
			String schoolId) {
		super();
		this.homeBannerImageUrls = homeBannerImageUrls;
		this.homeBannerUrls = homeBannerUrls;
		this.schoolId = schoolId;
	}

	/**
	 * Omits the explicit super() call, which changes nothing because Object's constructor runs
	 * implicitly.
	 */
	public CgBanner(String homeBannerImageUrls, String homeBannerUrls,
                    String schoolId, String adminId) {
        this.homeBannerImageUrls = homeBannerImageUrls;
        this.homeBannerUrls = homeBannerUrls;
        this.schoolId = schoolId;
        this.adminId = adminId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHomeBannerImageUrls() {
        return homeBannerImageUrls;
    }

    public void setHomeBannerImageUrls(String homeBannerImageUrls) {
        this.homeBannerImageUrls = homeBannerImageUrls;
    }

    public String getHomeBannerUrls() {
        return homeBannerUrls;
    }

    public void setHomeBannerUrls(String homeBannerUrls) {
        this.homeBannerUrls = homeBannerUrls;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
}
