package com.velsavex.offline.phone.utils;

import com.velsavex.offline.phone.statics.Constant;

import java.io.File;

/**
 * The app's own folder, which is also the FTP home the devices fetch from.
 */
public class FileUtils {

    public static String getSDPath() {
        File dir = new File(Constant.FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }
}
