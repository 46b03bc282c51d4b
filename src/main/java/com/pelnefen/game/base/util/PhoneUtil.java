/*
 * Tests a string as a phone number: it must be non-empty and match the whole pattern. So
 * "+1234567" passes, while "12345" (five digits) and "123 456" (a space) fail.
 */
package com.pelnefen.game.base.util;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.regex.Pattern;

/**
 * Checks of user-entered values.
 */
@Keep
public class PhoneUtil {
    /**
     * An optional "+", then 6 to 15 digits.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?\\d{6,15}$");

    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_NUMBER.matcher(phone).matches();
    }
}
