/*
 * Static checks for email and password input; both return false for null.
 */
package de.ixtebex.mitfahr.app.android.main.util;

import android.util.Patterns;

public class ValidationUtil {

    /**
     * For example, "abcdef" with 6 characters passes and "abcde" with 5 fails.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private ValidationUtil() {
    }

    public static boolean isValidEmail(String email) {
        // matches() needs the whole string to fit the platform email pattern, so leading or
        // trailing spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password has at least MIN_PASSWORD_LENGTH characters.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
