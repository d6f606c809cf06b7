package com.norvania.dpaysdk.ui;

import java.util.regex.Pattern;

/**
 * Format checks for form input.
 */
public class ValidatorUtil {

    /**
     * A letter, then 5 to 15 letters, digits or underscores (6 to 16 characters in all).
     */
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{5,15}");

    private static final Pattern EMAIL = Pattern
            .compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public static boolean isValidUsername(String username) {
        return USERNAME.matcher(username).matches();
    }

    public static boolean isValidEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
