package de.ixtebex.mitfahr.app.android.main.util;

public class Strings {

    private Strings() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * @return the trimmed text, or null when it is null or only whitespace
     */
    public static String trimToNull(CharSequence s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.toString().trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
