/*
 * Holds one link between a user and a practice station as plain serializable data. The numeric uid
 * and the string userId and practiceStationId key the link, and the practiceStation, user and
 * userElectronicFenceMapping fields carry related records when a caller fills them in. Every
 * getter returns its field as stored and every setter only assigns, so nothing is derived or
 * checked here.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserPracticeStationMapping implements Serializable {
    private String id;
    private Integer uid;
    private String practiceStationId;

    /**
     * Neither constructor sets these related objects, so they stay null until their setters are
     * called.
     */
    private CgPracticeStation practiceStation;
    private CgUserElectronicFenceMapping userElectronicFenceMapping;
    private CgUser user;

    public CgUserPracticeStationMapping() {
    }

    /**
     * Sets only the three key fields; id stays null until setId is called, and the related objects
     * stay null as well.
     */
    public CgUserPracticeStationMapping(Integer uid, String practiceStationId, String userId) {
        this.uid = uid;
        this.practiceStationId = practiceStationId;
        this.userId = userId;
    }

    private String userId;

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

    public String getPracticeStationId() {
        return practiceStationId;
    }

    public void setPracticeStationId(String practiceStationId) {
        this.practiceStationId = practiceStationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CgUser getUser() {
        return user;
    }

    public void setUser(CgUser user) {
        this.user = user;
    }

    public CgPracticeStation getPracticeStation() {
        return practiceStation;
    }

    public void setPracticeStation(CgPracticeStation practiceStation) {
        this.practiceStation = practiceStation;
    }

    public CgUserElectronicFenceMapping getUserElectronicFenceMapping() {
        return userElectronicFenceMapping;
    }

    public void setUserElectronicFenceMapping(CgUserElectronicFenceMapping userElectronicFenceMapping) {
        this.userElectronicFenceMapping = userElectronicFenceMapping;
    }
}
