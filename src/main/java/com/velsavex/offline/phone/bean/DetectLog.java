/*
 * One recognition record with its own string id, the device and manager it belongs to, two long
 * times, the recognised person's id, name and department, a visitor code, a Base64 image, a
 * temperature and a card id. The full constructor fills every field in declaration order, the
 * setters change single fields, and toString prints all of them except the image.
 */
package com.velsavex.offline.phone.bean;

/**
 * A recognition record fetched from a device.
 */
public class DetectLog {
    /**
     * Boxed Long so it can be null before the record has a key; detectLogId is kept separately as
     * a string.
     */
    private Long Id;
    private String detectLogId;
    private String deviceId;
    private String managerId;
    /**
     * Both times are plain longs that default to 0 when never set.
     */
    private long costTime;
    private long millTime;
    private String personID;
    private String userName;
    /**
     * The department name is stored alongside its id, so the record shows a name without looking
     * up the classification.
     */
    private String departmentName;
    private String departmentId;
    /**
     * Kept next to the user fields, so one record type covers a recognised user and a visitor
     * code.
     */
    private String visitorCode;
    /**
     * Holds the whole image as text, which can make this the largest field by far.
     */
    private String imgBase64;
    /**
     * Primitive float, so a missing reading stays 0.0 rather than null.
     */
    private float temp;
    private String cardID;

    public DetectLog() {
    }

    /**
     * Parameters follow the field order, from Id to cardID.
     */
    public DetectLog(Long Id, String detectLogId, String deviceId, String managerId, long costTime, long millTime, String personID, String userName, String departmentName, String departmentId, String visitorCode, String imgBase64, float temp, String cardID) {
        this.Id = Id;
        this.detectLogId = detectLogId;
        this.deviceId = deviceId;
        this.managerId = managerId;
        this.costTime = costTime;
        this.millTime = millTime;
        this.personID = personID;
        this.userName = userName;
        this.departmentName = departmentName;
        this.departmentId = departmentId;
        this.visitorCode = visitorCode;
        this.imgBase64 = imgBase64;
        this.temp = temp;
        this.cardID = cardID;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getDetectLogId() {
        return detectLogId;
    }

    public void setDetectLogId(String detectLogId) {
        this.detectLogId = detectLogId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getMillTime() {
        return millTime;
    }

    public void setMillTime(long millTime) {
        this.millTime = millTime;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getVisitorCode() {
        return visitorCode;
    }

    public void setVisitorCode(String visitorCode) {
        this.visitorCode = visitorCode;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    @Override
    public String toString() {
        // Leaves out imgBase64, so the output does not carry the whole image string.
        return "DetectLog{" +
                "Id=" + Id +
                ", detectLogId=" + detectLogId +
                ", deviceId=" + deviceId +
                ", managerId=" + managerId +
                ", costTime=" + costTime +
                ", millTime=" + millTime +
                ", personID=" + personID +
                ", userName=" + userName +
                ", departmentName=" + departmentName +
                ", departmentId=" + departmentId +
                ", visitorCode=" + visitorCode +
                ", temp=" + temp +
                ", cardID=" + cardID +
                '}';
    }
}
