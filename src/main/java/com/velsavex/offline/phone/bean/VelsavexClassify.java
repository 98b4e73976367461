/*
 * One classification of users under a manager, with a string id and name and two fields that track
 * which devices hold it. The full constructor sets every field at once, setters change single
 * fields, and toString prints all of them. Implementing Serializable with a fixed serialVersionUID
 * lets the object be written out by Java serialization.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

/**
 * A classification (department) of users.
 */
public class VelsavexClassify implements Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same version id across field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long so it can be null before a key is assigned; classifyId is the separate string id.
     */
    private Long Id;
    private String classifyId;
    private String classifyName;
    private String managerId;
    /**
     * A single string for the devices that hold this classification; the layout of its contents is
     * not set here.
     */
    private String hasUploadDevice;
    /**
     * Primitive int, so it starts at 0 when not set.
     */
    private int uploadState;

    public VelsavexClassify() {
    }

    /**
     * Arguments follow the field order, from Id to uploadState.
     */
    public VelsavexClassify(Long Id, String classifyId, String classifyName, String managerId, String hasUploadDevice, int uploadState) {
        this.Id = Id;
        this.classifyId = classifyId;
        this.classifyName = classifyName;
        this.managerId = managerId;
        this.hasUploadDevice = hasUploadDevice;
        this.uploadState = uploadState;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getHasUploadDevice() {
        return hasUploadDevice;
    }

    public void setHasUploadDevice(String hasUploadDevice) {
        this.hasUploadDevice = hasUploadDevice;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    @Override
    public String toString() {
        return "VelsavexClassify{" +
                "Id=" + Id +
                ", classifyId=" + classifyId +
                ", classifyName=" + classifyName +
                ", managerId=" + managerId +
                ", hasUploadDevice=" + hasUploadDevice +
                ", uploadState=" + uploadState +
                '}';
    }
}
