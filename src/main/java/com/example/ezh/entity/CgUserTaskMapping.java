/*
 * Carries one user's reply to a task together with its review data: reply text, comma-separated
 * image paths, a numeric status, and the reviewer's id, score, comment and time, plus optional
 * linked task, user and reviewer records. Most accessors only store and return fields.
 * getReplyStatus, getStatusSTR and getImage0 to getImage3 instead compute their values from other
 * fields on each call and write the result back into their own field. So imageUrls, examineUserId
 * and status are what drive those values, and a value passed to their setters is replaced whenever
 * the computation succeeds.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgUserTaskMapping implements Serializable {

    private String id;
    private Integer uid;
    private String userId;
    private String replyContent;
    private String taskId;
    private Integer status;

    /**
     * Comma-separated list of image paths; getImage0 through getImage3 read entries 0 to 3 of it.
     */
    private String imageUrls;
    private String addtime;
    private Integer examineScore;
    private String examineUserId;
    private String examineComment;
    private String examineTime;
    private CgTask task;
    private CgUser user;

    private String image0;
    private String image1;
    private String image2;
    private String image3;

    private CgUser examineUser;

    /**
     * Both values are recomputed by their getters, statusSTR from status and replyStatus from
     * examineUserId.
     */
    private String statusSTR;
    private Integer replyStatus;

    public CgUserTaskMapping() {
    }

    /**
     * Creates a bare assignment of a task to a user; status and replyContent stay null, and
     * getStatusSTR throws while status is null.
     */
    public CgUserTaskMapping(Integer uid, String userId, String taskId) {
        this.uid = uid;
        this.userId = userId;
        this.taskId = taskId;
    }

    public CgUserTaskMapping(Integer uid, String userId, String replyContent, String taskId, Integer status) {
        this.uid = uid;
        this.userId = userId;
        this.replyContent = replyContent;
        this.taskId = taskId;
        this.status = status;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public CgTask getTask() {
        return task;
    }

    public void setTask(CgTask task) {
        this.task = task;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public Integer getExamineScore() {
        return examineScore;
    }

    public void setExamineScore(Integer examineScore) {
        this.examineScore = examineScore;
    }

    public String getExamineUserId() {
        return examineUserId;
    }

    public void setExamineUserId(String examineUserId) {
        this.examineUserId = examineUserId;
    }

    public String getExamineComment() {
        return examineComment;
    }

    public void setExamineComment(String examineComment) {
        this.examineComment = examineComment;
    }

    public String getExamineTime() {
        return examineTime;
    }

    public void setExamineTime(String examineTime) {
        this.examineTime = examineTime;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Integer getReplyStatus() {
        // A reply counts as reviewed (1) once any reviewer id is set, otherwise 0. The stored
        // field is overwritten here, so a value given to setReplyStatus lasts only until the next
        // call.
        if (examineUserId == null) {
            replyStatus = 0;
        } else {
            replyStatus = 1;
        }
        return replyStatus;
    }

    public void setReplyStatus(Integer replyStatus) {
        this.replyStatus = replyStatus;
    }

    public CgUser getUser() {
        return user;
    }

    public void setUser(CgUser user) {
        this.user = user;
    }

    public String getImage0() {
        try {
            // Takes the first path and inserts _logo before its last dot, e.g. "a/b.jpg,c.png"
            // gives "a/b_logo.jpg". A null imageUrls, a missing entry or a path with no dot
            // throws, and the empty catch then returns whatever image0 already held, which may be
            // null.
            String p = imageUrls.split(",")[0];
            p = p.substring(0, p.lastIndexOf(".")) + "_logo" + p.substring(p.lastIndexOf("."));
            setImage0(p);
        } catch (Exception e) {
        }
        return image0;
    }

    public void setImage0(String image0) {
        this.image0 = image0;
    }

    public String getImage1() {
        try {
            // Works like getImage0 but on the second entry; with only one path listed the index is
            // out of range and image1 keeps its earlier value.
            String p = imageUrls.split(",")[1];
            p = p.substring(0, p.lastIndexOf(".")) + "_logo" + p.substring(p.lastIndexOf("."));
            setImage1(p);
        } catch (Exception e) {
        }
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        try {
            String p = imageUrls.split(",")[2];
            p = p.substring(0, p.lastIndexOf(".")) + "_logo" + p.substring(p.lastIndexOf("."));
            setImage2(p);
        } catch (Exception e) {
        }
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        try {
            String p = imageUrls.split(",")[3];
            p = p.substring(0, p.lastIndexOf(".")) + "_logo" + p.substring(p.lastIndexOf("."));
            setImage3(p);
        } catch (Exception e) {
        }
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public CgUser getExamineUser() {
        return examineUser;
    }

    public void setExamineUser(CgUser examineUser) {
        this.examineUser = examineUser;
    }

    public String getStatusSTR() {
        // Switching on the Integer unboxes it, so a null status throws a NullPointerException. The
        // values 0, 1 and -1 map to the not-reviewed, reviewed and rejected labels, and any other
        // value leaves statusSTR as it was.
        switch (status) {
            case 0:
                statusSTR = "未审核";
                break;

            case 1:
                statusSTR = "已审核";
                break;

            case -1:
                statusSTR = "已拒绝";
                break;

            default:
                break;
        }

        return statusSTR;
    }

    public void setStatusSTR(String statusSTR) {
        this.statusSTR = statusSTR;
    }
}
