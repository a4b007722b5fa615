/*
 * Recognises the phone numbers used as account names by matching the whole string against one
 * precompiled pattern; null simply fails.
 */
package com.zenmeno.finance.mxxxx.util;

import java.util.regex.Pattern;

/** Checks the phone numbers that serve as account names. */
public class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** True for an 11-digit mainland mobile number (1, then 3-9, then nine digits). */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
