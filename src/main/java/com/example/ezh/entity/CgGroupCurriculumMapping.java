/*
 * Serializable record that links a group to a curriculum, with a schedule given as weekArrays,
 * startHour and endHour strings. It carries both ids and optional CgGroup and CgCurriculum
 * objects. Each has its own setter and nothing keeps them in step, so an id and its object can
 * disagree unless the caller keeps them matched.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgGroupCurriculumMapping implements Serializable {
    private String id;
    private Integer uid;
    private String addtime;
    private String groupId;
    private String curriculumId;
    private String weekArrays;
    private String startHour;
    private String endHour;
    /**
     * Filled only through setGroup; no constructor sets this or the curriculum object.
     */
    private CgGroup group;
    private CgCurriculum curriculum;
    public CgGroupCurriculumMapping() {
    }

    /**
     * Leaves id and addtime null. Use the next constructor when the add time is known.
     */
    public CgGroupCurriculumMapping(Integer uid, String groupId,
                                    String curriculumId, String weekArrays, String startHour, String endHour
                                    ) {
        this.uid = uid;
        this.groupId = groupId;
        this.curriculumId = curriculumId;
        this.weekArrays = weekArrays;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    /**
     * Same as the constructor above but also sets addtime; id still stays null until setId is
     * called.
     */
    public CgGroupCurriculumMapping(Integer uid, String addtime,
                                    String groupId, String curriculumId, String weekArrays, String startHour, String endHour
                                   ) {
        this.uid = uid;
        this.addtime = addtime;
        this.groupId = groupId;
        this.curriculumId = curriculumId;
        this.weekArrays = weekArrays;
        this.startHour = startHour;
        this.endHour = endHour;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getWeekArrays() {
        return weekArrays;
    }

    public void setWeekArrays(String weekArrays) {
        this.weekArrays = weekArrays;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public CgGroup getGroup() {
        return group;
    }

    public void setGroup(CgGroup group) {
        this.group = group;
    }

    public CgCurriculum getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(CgCurriculum curriculum) {
        this.curriculum = curriculum;
    }
}
