package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.Strings;

import java.io.Serializable;

/**
 * Location criterion base class.
 *
 */
public abstract class Criterion implements Serializable {

    /**
     * Prefix character that CriterionFactory.parse strips from a criterion to set its negate flag.
     */
    public static final char NEGATION = '!';

    private static final long serialVersionUID = 1L;

    private final String attribute;

    /**
     * Type-safe enumeration class representing the equals (=), less than (<) or greater than (>) value range operator.
     */
    public final static class Operator {

        /** Less than. */
        public static final Operator LESS_THAN      = new Operator('<');

        /** Greater than. */
        public static final Operator GREATER_THAN   = new Operator('>');

        /** Equal. */
        public static final Operator EQUAL          = new Operator('=');

        /** The value of the operator. */
        private final char operator;

        /**
         * Constructs an <code>Operator</code> instance with the specified operator.
         *
         * @param operator the operator to set to this object
         */
        private Operator(final char operator) {
            this.operator = operator;
        }

        /**
         * Parses the specified string containing a <operator>, and returns the associated constant.
         *
         * @param operator the "<" (less than), ">" (greater than) or "=" (equals) operator to parse
         * @return the enumerated type for the specified operator
         */
        public static Operator parse(final String operator) {
            // Only the exact one-character strings match; null, padded or longer strings throw
            // IllegalArgumentException.
            if ("<".equals(operator)) { return LESS_THAN; }
            if (">".equals(operator)) { return GREATER_THAN; }
            if ("=".equals(operator)) { return EQUAL; }
            throw new IllegalArgumentException("Unknown criterion operator: " + operator);
        }

        /**
         * Returns the character representing the value range operator.
         *
         * @return the value range operator character
         */
        public char value() {
            // CriterionFactory counts and splits criteria on this character.
            return this.operator;
        }

        /**
         * Returns the <code>Operator</code> object in its textual format.
         *
         * @return the string representation of this object
         */
        public String toString() {
            return String.valueOf(this.operator);
        }

    } // Operator

    /**
     * Constructs a <code>Criterion</code> instance with the specified attribute name.
     *
     * @param attribute      the attribute name
     */
    protected Criterion(final String attribute) {
        // Rejects null and empty names, so getAttributeName never returns null.
        if (Strings.isEmpty(attribute)) {
            throw new IllegalArgumentException("The attribute name must not be empty");
        }
        this.attribute = attribute;
    }

    public final String getAttributeName() {
        return this.attribute;
    }

    public String toLocation() {
        final StringBuffer result = new StringBuffer();
        this.toLocation(result);
        return result.toString();
    }

    public abstract void toLocation(final StringBuffer result);

    /**
     * Printing a criterion gives its location text, the same text Location.toString writes for it.
     */
    public String toString() {
        return this.toLocation();
    }

    public boolean equals(final Object other) {
        // Only class and attribute name are compared, so two criteria of one class on one
        // attribute are equal here whatever their values. hashCode follows the same rule.
        return other != null
            && this.getClass() == other.getClass()
            && this.attribute.equals(((Criterion) other).attribute);
    }

    public int hashCode() {
        return this.attribute.hashCode();
    }

}
