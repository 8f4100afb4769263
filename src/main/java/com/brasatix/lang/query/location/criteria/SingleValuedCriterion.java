package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.UnicodeEncoder;

/**
 * Represents a comparison against a single value that can be limited by applying a low/high
 * constraint. Negations are supported.
 */
public class SingleValuedCriterion extends NegatableCriterion {
    private static final long serialVersionUID = 1L;

    /** The low limit of the criterion. */
    private String low;

    /** The high limit of the criterion. */
    private String high;

    /**
     * Creates an exact value match instance with the given name and value.
     *
     * @param value     The exact value to compare against.
     * @param attribute The attribute to compare against.
     * @throws IllegalArgumentException if:<ul><li>name is not a valid attribute name;</li>
     *                                  <li>value is null.</li></ul>
     */
    public SingleValuedCriterion(String attribute, String value) {
        // Passing the value as both bounds makes isEqual true. A null value fails the both-null
        // check in the other constructor.
        this(attribute, value, value, false);
    }

    /**
     * Creates an instance with the given name, boundary values and negation.
     *
     * @param attribute The name of the attribute.
     * @param low      The low boundary. May be null if high is non-null, vice versa otherwise.
     * @param high     The high boundary. May be null if low is non-null, vice versa otherwise.
     * @param negation True if this criterion should be negated; false otherwise.
     * @throws IllegalArgumentException if:<ul><li>name is not a valid attribute name;</li>
     *                                  <li>low and high are both null.</li></ul>
     */
    public SingleValuedCriterion(String attribute, String low, String high, boolean negation) {
        // Java requires the superclass call first, so the name is stored before it is validated
        // below.
        super(attribute, negation);

        if (!isValidAttributeName(attribute)) {
            throw new IllegalArgumentException(
                    new StringBuffer().append("Attribute [").append(attribute).append("] is not a valid attribute name")
                            .toString());
        }
        // At least one bound is required, because the last branch of toLocation escapes high
        // without a check.
        if (low == null && high == null) {
            throw new IllegalArgumentException("At least one of the boundary values must be non-null");
        }

        this.low = low;
        this.high = high;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#toLocation(java.lang.StringBuffer)
     */
    public void toLocation(StringBuffer buffer) {
        // Negation is a prefix on the whole expression and is written before every form below.
        if (isNegate()) {
            buffer.append(NEGATION);
        }

        // Tested first, because equal bounds would otherwise match the range branch. high is
        // written here and equals low.
        if (isEqual()) {
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.EQUAL.value());
            UnicodeEncoder.escape(buffer, high);
        } else if (low != null && high != null) {
            // Two-sided range with every part escaped: low, less-than, name, less-than, high. For
            // example, 10, price and 20.
            UnicodeEncoder.escape(buffer, low);
            buffer.append(Operator.LESS_THAN);
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.LESS_THAN);
            UnicodeEncoder.escape(buffer, high);
        } else if (low != null) {
            // Only low is set here, so the output is the name, then greater-than, then low.
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.GREATER_THAN);
            UnicodeEncoder.escape(buffer, low);
        } else {
            // Reached only when low is null, so high is non-null by the constructor and setter
            // checks.
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.LESS_THAN);
            UnicodeEncoder.escape(buffer, high);
        }
    }

    /**
     * Sets a new low boundary for this criterion.
     *
     * @param low The low boundary. May be null if high is non-null, vice versa otherwise.
     * @return This criterion instance.
     * @throws IllegalArgumentException if low is null while high is also null (i.e. the criterion
     *                                  would become void).
     */
    public SingleValuedCriterion setGreaterThan(String low) {
        // Tests the new low against the current high, so a bound can be cleared only while the
        // other one remains.
        if (low == null && high == null) {
            throw new IllegalArgumentException("low value cannot be set to null when hght is also null");
        }

        this.low = low;
        return this;
    }

    /**
     * Returns the low boundary. If no value is set, null is returned.
     *
     * @return The low value.
     */
    public String getGreaterThan() {
        return low;
    }

    /**
     * Sets a new high boundary for this criterion.
     *
     * @param high The high boundary. May be null if low is non-null, vice versa otherwise.
     * @return This criterion instance.
     * @throws IllegalArgumentException if high is null while low is also null (i.e. the criterion
     *                                  would become void).
     */
    public SingleValuedCriterion setLessThan(String high) {
        // Tests the current low against the new high, the mirror of setGreaterThan.
        if (low == null && high == null) {
            throw new IllegalArgumentException("high value cannot be set to null when low is also null");
        }

        this.high = high;
        return this;
    }

    /**
     * Returns the high boundary. If no value is set, null is returned.
     *
     * @return The high value.
     */
    public String getLessThan() {
        return high;
    }

    /**
     * Returns true if the criterion allows for exact value match. This is only the case when the
     * low and high boundaries are equal and not null.
     *
     * @return True if the criterion represents an exact value match, false otherwise.
     */
    public boolean isEqual() {
        // Compares content, so two separately created equal strings still count as exact. A null
        // low never counts.
        return low != null && low.equals(high);
    }

    /**
     * Sets both boundaries to the provided value. The equality of this particular instance will be
     * set to true if the value is non-null.
     *
     * @param value The new boundary value.
     * @return This criterion instance.
     * @throws IllegalArgumentException if <code>value</code> is null.
     * @see #isEqual()
     */
    public SingleValuedCriterion setEqualTo(String value) {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }

        low = value;
        high = value;
        return this;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.NegatableCriterion#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!super.equals(o)) {
            return false;
        } else {
            final SingleValuedCriterion other = (SingleValuedCriterion) o;

            // Compares both bounds null-safely. The name and negation were already compared in
            // super.equals.
            if (!(low == null ? other.low == null : low.equals(other.low))) {
                return false;
            } else if (!(high == null ? other.high == null : high.equals(other.high))) {
                return false;
            }
            return true;
        }
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.NegatableCriterion#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hashes the same fields that equals compares, so equal criteria hash alike.
        result = prime * result + (high == null ? 0 : high.hashCode());
        result = prime * result + (low == null ? 0 : low.hashCode());
        return result;
    }
}
