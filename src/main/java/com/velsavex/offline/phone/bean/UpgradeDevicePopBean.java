package com.velsavex.offline.phone.bean;

public class UpgradeDevicePopBean {

    public String deviceName;//设备名
    public String deviceType;//设备类型
    public String deviceId;//设备ID
    public int version;//版本号
    public boolean isConnect;//是否连接
    public boolean isCheck;//是否选中
    public boolean isNewest;//当前是否是最新版本

}
