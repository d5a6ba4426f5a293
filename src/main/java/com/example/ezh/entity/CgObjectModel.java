/*
 * Serializable record of an id, a numeric uid, keyInfo, keyName, objName and an addtime string,
 * all with plain getters and setters.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgObjectModel implements Serializable {
    private String id;
    private Integer uid;
    private String keyInfo;
    private String keyName;
    private String objName;
    private String addtime;
    public CgObjectModel() {
    }

    /**
     * Sets only uid, so every other field stays null.
     */
    public CgObjectModel(Integer uid) {
        this.uid = uid;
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

    public String getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(String keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }
}
