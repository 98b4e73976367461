/*
 * Codes 0–2: detect before temperature, detect after it, or temperature only.
 */
package com.velsavex.offline.phone.statics;

public class DetectTempMode {
    public static final int MODE_DETECT_BEFORE_TEMP = 0;
    public static final int MODE_DETECT_AFTER_TEMP = 1;
    public static final int MODE_ONLY_TEMP = 2;
}
