/*
 * Maps numeric device type codes to drawable and string resources for display, and maps one string
 * code to a label. Unknown codes fall back to a default value rather than failing.
 */
package com.velsavex.offline.phone.statics;

import com.velsavex.offline.phone.R;

public class DeviceType {
    public static final int TYPE_K3 = 1;
    public static final int TYPE_K3E = 2;
    /**
     * Codes 1 and 4 share one image; 2 and any other code, such as 27, get the other image.
     */
    public static int getTypeImageRes(int type){
        switch (type){
            case TYPE_K3:
            case 4:
                return R.mipmap.img_k3;
            case TYPE_K3E:
            default:
                return R.mipmap.img_k3_et;
        }
    }
    /**
     * Only 27 gets the temperature name; 2, 19 and 33 share one name; 1, 4, 32 and any unlisted
     * code return device_type_k3.
     */
    public static int getTypeName(int type){
        switch (type){
            case 19:
            case 33:
            case TYPE_K3E:
                return R.string.device_type_k3e;
            case TYPE_K3:
                return R.string.device_type_k3;
            case 32:
            case 4:
                return R.string.device_type_k3;
            case 27:
                return R.string.device_type_temp;
            default:
                return R.string.device_type_k3;
        }
    }
    /**
     * type must be non-null, since a switch on a null String throws NullPointerException; only
     * "19" yields a label, and every other value returns an empty string.
     */
    public static String getStandardTypeName(String type){
        switch (type){
            case "19":
                return "K3-E";
            default:
                return "";
        }
    }
}
