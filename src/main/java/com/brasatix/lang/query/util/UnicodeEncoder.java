package com.brasatix.lang.query.util;

/**
 * Escapes and unescapes values in location text. Each character that the location syntax reserves,
 * and each character outside printable ASCII, is written as <code>&#92;u</code> and four uppercase hex
 * digits of its char code; every other character is written as it is.
 *
 */
public final class UnicodeEncoder {

    /** The characters that separate locations, criteria, operators, value sets and parameters. */
    private static final String RESERVED = "/|:!$<>={}(),;\\";

    /** The hex digits that may follow <code>&#92;u</code>; lowercase ones are read too. */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private UnicodeEncoder() {
        // Prevent instantiation of objects of this class
    }

    /**
     * Appends the specified text to the buffer, escaping the reserved and non-printable characters.
     *
     * @param buffer the buffer to append to
     * @param text the text to escape
     * @return the buffer, so calls can be chained
     */
    public static StringBuffer escape(final StringBuffer buffer, final String text) {
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c < ' ' || c > '~' || RESERVED.indexOf(c) != -1) {
                final String hex = Integer.toHexString(c).toUpperCase();
                buffer.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                buffer.append(c);
            }
        }
        return buffer;
    }

    /**
     * Returns the specified text with each <code>&#92;u</code> followed by four hex digits turned back
     * into its character; anything else, a lone backslash included, is kept as it is.
     *
     * @param text the text to unescape
     * @return the unescaped text
     */
    public static String unescape(final String text) {
        final StringBuffer result = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            final int code = i + 6 <= text.length() && text.startsWith("\\u", i)
                    ? hexValue(text.substring(i + 2, i + 6)) : -1;
            if (code == -1) {
                result.append(text.charAt(i));
                i++;
            } else {
                result.append((char) code);
                i += 6;
            }
        }
        return result.toString();
    }

    /**
     * Returns the value of the specified hex digits, or -1 if any of them is not a hex digit.
     *
     * @param digits the hex digits
     * @return the value of the digits, or -1
     */
    private static int hexValue(final String digits) {
        int value = 0;
        for (int i = 0; i < digits.length(); i++) {
            final int digit = HEX_DIGITS.indexOf(Character.toUpperCase(digits.charAt(i)));
            if (digit == -1) {
                return -1;
            }
            value = value * 16 + digit;
        }
        return value;
    }

}
