/*
 * Serializable settings record with an id and three integer limits, each with a plain getter and
 * setter.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgSetting implements Serializable {
    private Integer id;
    /**
     * The defaults of 5, 5 and 200 hold only when the no-argument constructor is used and no
     * setter overwrites them.
     */
    private Integer userImageFolderSize = 5;
    private Integer userFileFolderSize = 5;
    private Integer userChatRecordSize = 200;
    public CgSetting() {
    }

    /**
     * Overwrites all three defaults with the arguments, nulls included, so passing null removes a
     * default.
     */
    public CgSetting(Integer id, Integer userImageFolderSize, Integer userFileFolderSize, Integer userChatRecordSize) {
        this.id = id;
        this.userImageFolderSize = userImageFolderSize;
        this.userFileFolderSize = userFileFolderSize;
        this.userChatRecordSize = userChatRecordSize;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserImageFolderSize() {
        return userImageFolderSize;
    }

    public void setUserImageFolderSize(Integer userImageFolderSize) {
        this.userImageFolderSize = userImageFolderSize;
    }

    public Integer getUserFileFolderSize() {
        return userFileFolderSize;
    }

    public void setUserFileFolderSize(Integer userFileFolderSize) {
        this.userFileFolderSize = userFileFolderSize;
    }

    public Integer getUserChatRecordSize() {
        return userChatRecordSize;
    }

    public void setUserChatRecordSize(Integer userChatRecordSize) {
        this.userChatRecordSize = userChatRecordSize;
    }
}
