package com.beldalia.logistics.owner.utils;

import java.util.regex.Pattern;

/**
 * Input format checks and card number masking.
 */
public class RegularUtil {

    // 6-16 characters of letters and digits, with at least one of each
    private static final String PASSWORD = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}$";
    // 8-16 characters of letters and digits, with at least one of each
    private static final String PASSWD = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{8,16}$";
    // 18 digits (the last may be X) or the old 15 digits
    private static final String ID_CARD = "^(\\d{17}[0-9Xx]|\\d{15})$";
    // 2-50 Chinese characters, letters, digits or brackets
    private static final String COMPANY = "^[\\u4e00-\\u9fa5a-zA-Z0-9()（）]{2,50}$";

    public static boolean isPassword(String str) {
        return str != null && Pattern.matches(PASSWORD, str);
    }

    public static boolean isPasswd(String str) {
        return str != null && Pattern.matches(PASSWD, str);
    }

    public static boolean isIdCard(String str) {
        return str != null && Pattern.matches(ID_CARD, str);
    }

    public static boolean isCompany(String str) {
        return str != null && Pattern.matches(COMPANY, str);
    }

    /**
     * Keeps the first n and the last 4 characters and masks the rest with '*', e.g. with 6
     * "6222021234567890123" becomes "622202*********0123". A null or too short number is returned as is.
     */
    public static String encryption(String str, int n) {
        if (str == null || str.length() <= n + 4) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.substring(0, n));
        for (int i = n; i < str.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(str.substring(str.length() - 4)).toString();
    }
}
