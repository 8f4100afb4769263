package com.brasatix.lang.query;

/**
 * Type-safe enumeration class denoting a sort direction: ascending (+) or descending (-).
 *
 */
public final class SortDirection {

    /**
     * Represents an ascending sort direction.
     */
    public final static SortDirection ASC = new SortDirection('+');

    /**
     * Represents a descending sort direction.
     */
    public final static SortDirection DESC = new SortDirection('-');

    /**
     * The sign representing this sort direction.
     */
    private final char sign;

    /**
     * Constructs a <code>SortDirection</code> instance with the specified sign.
     *
     * @param sign the sign denoting the ascending/descending sort
     */
    private SortDirection(final char sign) {
        // Private, so ASC and DESC are the only instances and callers may compare them with ==.
        this.sign = sign;
    }

    /**
     * Returns the representation of this object as a string.
     *
     * @return the representation of this object as a string
     */
    public String toString() {
        // Yields exactly "+" or "-", the same characters parse accepts.
        return String.valueOf(this.sign);
    }

    /**
     * Parses the specified sign and returns the associated constant.
     *
     * @param sign the ascending (+) or descending (-) sign
     * @return the object representing the specified sign
     */
    static SortDirection parse(final char sign) {
        // Any sign other than '+' or '-' yields null rather than an exception, so callers have to
        // check the result.
        switch (sign) {
            case '+':
                return ASC;
            case '-':
                return DESC;
        }
        return null; // invalid sign
    }

}
