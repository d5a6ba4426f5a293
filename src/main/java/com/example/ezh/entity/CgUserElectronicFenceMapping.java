/*
 * Serializable record that assigns a user to an electronic fence and a practice station by their
 * ids. It also holds optional CgUser, CgElectronicFence and CgPracticeStation objects. Each id and
 * each object has its own setter and nothing keeps them in step, so callers must keep them
 * matched.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserElectronicFenceMapping implements Serializable {
    private String id;
    private Integer uid;
    private String addtime;
    private String userId;
    private String electronicFenceId;
    private String practiceStationId;
    /**
     * The object references are filled only through their setters; neither constructor sets them.
     */
    private CgUser user;
    private CgElectronicFence electronicFence;
    private CgPracticeStation practiceStation;
    public CgUserElectronicFenceMapping() {
    }

    /**
     * Leaves id and addtime null.
     */
    public CgUserElectronicFenceMapping(Integer uid, String userId,
                                        String electronicFenceId, String practiceStationId) {
        this.uid = uid;
        this.userId = userId;
        this.electronicFenceId = electronicFenceId;
        this.practiceStationId = practiceStationId;
    }

    /**
     * Same as the constructor above but also sets addtime; id remains null until setId is called.
     */
    public CgUserElectronicFenceMapping(Integer uid, String addtime,
                                        String userId, String electronicFenceId, String practiceStationId) {
        this.uid = uid;
        this.addtime = addtime;
        this.userId = userId;
        this.electronicFenceId = electronicFenceId;
        this.practiceStationId = practiceStationId;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getElectronicFenceId() {
        return electronicFenceId;
    }

    public void setElectronicFenceId(String electronicFenceId) {
        this.electronicFenceId = electronicFenceId;
    }

    public String getPracticeStationId() {
        return practiceStationId;
    }

    public void setPracticeStationId(String practiceStationId) {
        this.practiceStationId = practiceStationId;
    }

    public CgUser getUser() {
        return user;
    }

    public void setUser(CgUser user) {
        this.user = user;
    }

    public CgElectronicFence getElectronicFence() {
        return electronicFence;
    }

    public void setElectronicFence(CgElectronicFence electronicFence) {
        this.electronicFence = electronicFence;
    }

    public CgPracticeStation getPracticeStation() {
        return practiceStation;
    }

    public void setPracticeStation(CgPracticeStation practiceStation) {
        this.practiceStation = practiceStation;
    }
}
