/*
 * A user record that ties a person id and name to a manager, a classification, a face and a list
 * of IC cards. It keeps several long times, a threshold, a face state and a string of devices the
 * user has been sent to. The full constructor fills every persisted field in declaration order;
 * hasUploadDeviceICCard is left out of it and has a getter but no setter. Implementing
 * Serializable with a fixed serialVersionUID lets the object be written out by Java serialization,
 * which skips the transient field.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

/**
 * A user (staff member) with a face photo, synced to the devices.
 */
public class VelsavexUser implements Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same version id across field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long so it can be null before a key is assigned; personId is the separate string id.
     */
    private Long Id;
    private String personId;
    private String name;
    private String managerId;
    private String classifyId;
    /**
     * Copied next to classifyId, so renaming a classification does not change this field unless it
     * is set too.
     */
    private String classifyName;
    /**
     * Primitive int, so it reads 0 when not set.
     */
    private int offlineThreshold;
    /**
     * The long times all default to 0 when never set.
     */
    private long endTime;
    private long lastUpdateMessageTime;
    /**
     * Same name as FaceData's field, which holds the picture update time on the face side.
     */
    private long lastUpdatePicTime;
    private String hasUploadDevice;
    /**
     * faceState is an int defaulting to 0; faceId is the string that FaceData also carries as its
     * own id.
     */
    private int faceState;
    private String faceId;
    /**
     * All the user's cards are held in this one string rather than in separate ICCard objects.
     */
    private String icCardList;
    /**
     * transient, so Java serialization skips it and it comes back null after deserialization.
     */
    private transient String hasUploadDeviceICCard;

    public VelsavexUser() {
    }

    /**
     * Takes every field except hasUploadDeviceICCard, in declaration order.
     */
    public VelsavexUser(Long Id, String personId, String name, String managerId, String classifyId, String classifyName, int offlineThreshold, long endTime, long lastUpdateMessageTime, long lastUpdatePicTime, String hasUploadDevice, int faceState, String faceId, String icCardList) {
        this.Id = Id;
        this.personId = personId;
        this.name = name;
        this.managerId = managerId;
        this.classifyId = classifyId;
        this.classifyName = classifyName;
        this.offlineThreshold = offlineThreshold;
        this.endTime = endTime;
        this.lastUpdateMessageTime = lastUpdateMessageTime;
        this.lastUpdatePicTime = lastUpdatePicTime;
        this.hasUploadDevice = hasUploadDevice;
        this.faceState = faceState;
        this.faceId = faceId;
        this.icCardList = icCardList;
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

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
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

    public int getOfflineThreshold() {
        return offlineThreshold;
    }

    public void setOfflineThreshold(int offlineThreshold) {
        this.offlineThreshold = offlineThreshold;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastUpdateMessageTime() {
        return lastUpdateMessageTime;
    }

    public void setLastUpdateMessageTime(long lastUpdateMessageTime) {
        this.lastUpdateMessageTime = lastUpdateMessageTime;
    }

    public long getLastUpdatePicTime() {
        return lastUpdatePicTime;
    }

    public void setLastUpdatePicTime(long lastUpdatePicTime) {
        this.lastUpdatePicTime = lastUpdatePicTime;
    }

    public String getHasUploadDevice() {
        return hasUploadDevice;
    }

    public void setHasUploadDevice(String hasUploadDevice) {
        this.hasUploadDevice = hasUploadDevice;
    }

    public int getFaceState() {
        return faceState;
    }

    public void setFaceState(int faceState) {
        this.faceState = faceState;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getIcCardList() {
        return icCardList;
    }

    public void setIcCardList(String icCardList) {
        this.icCardList = icCardList;
    }

    /**
     * Read-only from outside the class.
     */
    public String getHasUploadDeviceICCard() {
        return hasUploadDeviceICCard;
    }

    @Override
    public String toString() {
        // Prints every constructor field, without quotes, and leaves out hasUploadDeviceICCard.
        return "VelsavexUser{" +
                "Id=" + Id +
                ", personId=" + personId +
                ", name=" + name +
                ", managerId=" + managerId +
                ", classifyId=" + classifyId +
                ", classifyName=" + classifyName +
                ", offlineThreshold=" + offlineThreshold +
                ", endTime=" + endTime +
                ", lastUpdateMessageTime=" + lastUpdateMessageTime +
                ", lastUpdatePicTime=" + lastUpdatePicTime +
                ", hasUploadDevice=" + hasUploadDevice +
                ", faceState=" + faceState +
                ", faceId=" + faceId +
                ", icCardList=" + icCardList +
                '}';
    }
}
