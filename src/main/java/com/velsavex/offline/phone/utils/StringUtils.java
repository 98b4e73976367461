/*
 * Small string helpers: random strings, MD5 and byte dumps, version-name parsing, Base64
 * conversion of images, and the comma-and-colon text form of IC card lists with its parser.
 */
package com.velsavex.offline.phone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.statics.DeviceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * String helpers shared by the screens and the communication code.
 */
public class StringUtils {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }

    public static String getRandomNumber(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each digit 0 to 9 is appended separately, so the result keeps exactly length
            // characters and may begin with 0.
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // MD5 gives 16 bytes, so the result is 32 hex characters. Any exception in the try,
            // including a NullPointerException for null text, leaves as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF maps a negative byte to 0 to 255, so the byte 0xFF prints as ff rather
                // than as a sign-extended value.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void printByte(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b & 0xFF));
        }
        FaceLog.d("StringUtils", builder.toString());
    }

    /**
     * "1.0.10" becomes 1000010: each part takes three digits. Null or empty gives 0.
     */
    public static int parseVersionName(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return 0;
        }
        int code = 0;
        for (String part : versionName.split("\\.")) {
            // Non-digits in a part are dropped, so 2.3-beta gives 2003. A part over 999 spills
            // into the part before it, so 1.1000 gives 2000, the same as 2.0. A part too long for
            // an int makes parseInt throw NumberFormatException.
            String digits = part.replaceAll("\\D", "");
            code = code * 1000 + (digits.isEmpty() ? 0 : Integer.parseInt(digits));
        }
        return code;
    }

    public static String getDeviceTypeName(String type) {
        String name = DeviceType.getStandardTypeName(type);
        return TextUtils.isEmpty(name) ? type : name;
    }

    public static String imageToBase64(String path) {
        File file = new File(path);
        // The array is sized from file.length. A missing file reads 0 here and then fails to open,
        // which is logged and returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so it loops until the array is full or the
            // stream ends. NO_WRAP keeps the Base64 on one line.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            FaceLog.e("StringUtils", "imageToBase64 " + e);
            return null;
        }
    }

    /**
     * Null for null, empty or undecodable input.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below;
            // decodeByteArray returns null for bytes that are not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses "cardId:remark:loadedDevices," entries, as ICCardActivity does; entries with an empty
     * id are dropped.
     */
    public static List<ICCard> parseIcCard(String text) {
        List<ICCard> cards = new ArrayList<>();
        if (text == null) {
            return cards;
        }
        // split drops trailing empty strings, so the final comma adds no entry. For example,
        // c1:front:1,:x:y,c2 gives c1 with remark front and loaded devices 1, skips :x:y for its
        // empty id, and gives c2 with neither set.
        for (String card : text.split(",")) {
            String[] cardInfo = card.split(":");
            if (cardInfo.length >= 1 && !TextUtils.isEmpty(cardInfo[0])) {
                ICCard icCard = new ICCard();
                icCard.setIdCard(cardInfo[0]);
                if (cardInfo.length > 1) {
                    icCard.setRemark(cardInfo[1]);
                }
                if (cardInfo.length > 2) {
                    icCard.setHasLoadDevice(cardInfo[2]);
                }
                cards.add(icCard);
            }
        }
        return cards;
    }

    /**
     * Inverse of parseIcCard.
     */
    public static String format(List<ICCard> cards) {
        StringBuilder builder = new StringBuilder();
        for (ICCard icCard : cards) {
            // Every card ends in a comma, and null fields are written as the text null; for
            // example, c2 with no remark or devices gives c2:null:null, with the trailing comma.
            builder.append(icCard.getIdCard()).append(":").append(icCard.getRemark()).append(":")
                    .append(icCard.getHasLoadDevice()).append(",");
        }
        return builder.toString();
    }
}
