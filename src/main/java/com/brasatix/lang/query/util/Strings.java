package com.brasatix.lang.query.util;

/**
 * String utilities shared by the location and criterion classes.
 *
 */
public final class Strings {

    private Strings() {
        // Prevent instantiation of objects of this class
    }

    /**
     * Returns <code>true</code> if the specified sequence is <code>null</code> or has no characters.
     *
     * @param sequence the string or buffer to check
     * @return <code>true</code> if the sequence is null or empty, <code>false</code> otherwise
     */
    public static boolean isEmpty(final CharSequence sequence) {
        return sequence == null || sequence.length() == 0;
    }

}
