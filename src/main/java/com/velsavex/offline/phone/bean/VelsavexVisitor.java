/*
 * One visitor under a manager, with a person id, a name, a visitor code, two long times, the
 * reason for and target of the visit, and an upload state. The full constructor sets every field
 * in declaration order, setters change single fields, and toString prints all of them.
 * Implementing Serializable with a fixed serialVersionUID lets the object be written out by Java
 * serialization.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

/**
 * A visitor with a six-digit code.
 */
public class VelsavexVisitor implements Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same version id across field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long so it can be null before a key is assigned.
     */
    private Long Id;
    private String personId;
    private String name;
    /**
     * Kept as a String, so a code with leading zeros such as "012345" keeps all six digits.
     */
    private String visitorCode;
    /**
     * Both times are primitive longs that default to 0 when never set.
     */
    private long endTime;
    private long addTime;
    private String visitorReason;
    private String visitorTarget;
    /**
     * Primitive int, so it starts at 0 when not set.
     */
    private int uploadState;
    private String managerId;

    public VelsavexVisitor() {
    }

    /**
     * Arguments follow the field order, from Id to managerId.
     */
    public VelsavexVisitor(Long Id, String personId, String name, String visitorCode, long endTime, long addTime, String visitorReason, String visitorTarget, int uploadState, String managerId) {
        this.Id = Id;
        this.personId = personId;
        this.name = name;
        this.visitorCode = visitorCode;
        this.endTime = endTime;
        this.addTime = addTime;
        this.visitorReason = visitorReason;
        this.visitorTarget = visitorTarget;
        this.uploadState = uploadState;
        this.managerId = managerId;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVisitorCode() {
        return visitorCode;
    }

    public void setVisitorCode(String visitorCode) {
        this.visitorCode = visitorCode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getVisitorReason() {
        return visitorReason;
    }

    public void setVisitorReason(String visitorReason) {
        this.visitorReason = visitorReason;
    }

    public String getVisitorTarget() {
        return visitorTarget;
    }

    public void setVisitorTarget(String visitorTarget) {
        this.visitorTarget = visitorTarget;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    @Override
    public String toString() {
        // Concatenates the fields without quotes, so a null field prints as null.
        return "VelsavexVisitor{" +
                "Id=" + Id +
                ", personId=" + personId +
                ", name=" + name +
                ", visitorCode=" + visitorCode +
                ", endTime=" + endTime +
                ", addTime=" + addTime +
                ", visitorReason=" + visitorReason +
                ", visitorTarget=" + visitorTarget +
                ", uploadState=" + uploadState +
                ", managerId=" + managerId +
                '}';
    }
}
