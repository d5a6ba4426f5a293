/*
 * Serializable record of a notice delivered to a user, holding its status and two derived display
 * strings. getStatusStr maps the numeric status to a fixed label on each call, and getAddtimeShort
 * reformats addtime from full date-time to month-day. Both getters overwrite their backing fields.
 * A value given to setStatusStr is therefore lost on the next read, and setAddtimeShort only lasts
 * while addtime is null or unparseable.
 */
package com.example.ezh.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CgUserNoticeMapping implements Serializable {
    private String id;
    private Integer uid;
    private String userId;
    private String noticeId;
    private String addtime;
    /**
     * Defaults to 0, one of the three values getStatusStr has a label for.
     */
    private Integer status = 0;
    private String message;
    private CgUser user;
    private String statusStr;
    private CgNotice notice;
    /**
     * addtime must match this pattern for getAddtimeShort to produce a result.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String addtimeShort;
    public CgUserNoticeMapping() {
    }

    public CgUserNoticeMapping(Integer uid, String userId, String noticeId,
                               String addtime) {
        this.uid = uid;
        this.userId = userId;
        this.noticeId = noticeId;
        this.addtime = addtime;
    }

    public CgUserNoticeMapping(Integer uid, String userId, String noticeId,
                               String addtime, Integer status, String message) {
        this.uid = uid;
        this.userId = userId;
        this.noticeId = noticeId;
        this.addtime = addtime;
        this.status = status;
        this.message = message;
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

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CgUser getUser() {
        return user;
    }

    public void setUser(CgUser user) {
        this.user = user;
    }

    public String getStatusStr() {
        // Reset first, so a status other than -1, 0 or 1 returns null rather than an earlier
        // label.
        statusStr = null;
        // A null status is written back as 0, so this getter changes the object's state.
        if (this.status == null) {
            this.status = 0;
        }
        switch (this.status) {
            case -1:
                this.statusStr = "已拒绝";
                break;
            case 0:
                this.statusStr = "未阅读";
                break;
            case 1:
                this.statusStr = "已阅";
                break;
        }
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public CgNotice getNotice() {
        return notice;
    }

    public void setNotice(CgNotice notice) {
        this.notice = notice;
    }

    public String getAddtimeShort() {
        if (this.addtime != null) {
            Date date = null;
            try {
                // Only the month and day survive, as two-digit values joined by a hyphen.
                date = this.simpleDateFormat.parse(this.addtime);
                this.addtimeShort = new SimpleDateFormat("MM-dd").format(date);
            } catch (ParseException e) {
                // On a parse failure the earlier addtimeShort is returned unchanged, which is null
                // if nothing set it before.
                e.printStackTrace();
            }
        }
        return addtimeShort;
    }

    public void setAddtimeShort(String addtimeShort) {
        this.addtimeShort = addtimeShort;
    }
}
