/*
 * Links one Base64 face photo to a user through personId, with its own faceId and the time of the
 * last picture update. The full constructor sets every field and toString prints all of them
 * except the photo itself.
 */
package com.velsavex.offline.phone.bean;

/**
 * A user's face photo, Base64.
 */
public class FaceData {
    /**
     * Boxed Long so it can be null until a key is assigned.
     */
    private Long Id;
    private String faceId;
    private String personId;
    private String faceBase64;
    private long lastUpdatePicTime;

    public FaceData() {
    }

    /**
     * Arguments follow the field order: Id, faceId, personId, faceBase64, lastUpdatePicTime.
     */
    public FaceData(Long Id, String faceId, String personId, String faceBase64, long lastUpdatePicTime) {
        this.Id = Id;
        this.faceId = faceId;
        this.personId = personId;
        this.faceBase64 = faceBase64;
        this.lastUpdatePicTime = lastUpdatePicTime;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getFaceBase64() {
        return faceBase64;
    }

    public void setFaceBase64(String faceBase64) {
        this.faceBase64 = faceBase64;
    }

    public long getLastUpdatePicTime() {
        return lastUpdatePicTime;
    }

    public void setLastUpdatePicTime(long lastUpdatePicTime) {
        this.lastUpdatePicTime = lastUpdatePicTime;
    }

    @Override
    public String toString() {
        // Leaves out faceBase64 so the output stays short.
        return "FaceData{" +
                "Id=" + Id +
                ", faceId=" + faceId +
                ", personId=" + personId +
                ", lastUpdatePicTime=" + lastUpdatePicTime +
                '}';
    }
}
