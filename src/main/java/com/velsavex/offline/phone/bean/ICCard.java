package com.velsavex.offline.phone.bean;

/**
 * An IC card of a user; hasLoadDevice lists the devices holding it, "|"-separated.
 */
public class ICCard {
    private String idCard;
    private String remark;
    private String hasLoadDevice;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHasLoadDevice() {
        return hasLoadDevice;
    }

    public void setHasLoadDevice(String hasLoadDevice) {
        this.hasLoadDevice = hasLoadDevice;
    }
}
