/*
 * Three public string fields pairing a device type with an OTA URL and a version.
 */
package com.velsavex.offline.phone.bean;

public class UpgradeDeviceTypeBean {

    public String device_type;
    public String ota_url;
    public String device_version;
}
