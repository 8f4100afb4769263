package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.UnicodeEncoder;

/**
 * Represents a comparison against a sequence of values that can be limited by applying a low/high
 * constraint. Multi-valued attributes are supported, and the criterion can be negated.
 */
public class MultiValuedCriterion extends NegatableCriterion {
    private static final long serialVersionUID = 1L;

    /** The low limit of the criterion. */
    private ValueSet lowSet;

    /** The high limit of the criterion. */
    private ValueSet highSet;

    /**
     * Creates an instance with the given name, boundary values and negation flag.
     *
     * @param name     The name of the attribute.
     * @param lowSet  The low boundary. May be <code>null</code> if highSet is non-null, vice versa otherwise.
     * @param highSet The high boundary. May be <code>null</code> if lowSet is non-null, vice versa otherwise.
     * @param negation True if the value set should be negated; false otherwise.
     * @throws IllegalArgumentException if:<ul><li>name is not a valid attribute name;</li>
     *                                  <li>lowSet and highSet are both null.</li></ul>
     */
    public MultiValuedCriterion(final String name, final ValueSet lowSet, final ValueSet highSet, final boolean negation) {
        // Java requires the superclass call first, so the name is stored before it is validated
        // below.
        super(name, negation);

        if (!isValidAttributeName(name)) {
            throw new IllegalArgumentException(
                    new StringBuffer().append("Attribute [").append(name).append("] is not a valid attribute name")
                            .toString());
        }

        // At least one set is required, because the final branch of toLocation dereferences
        // highSet without a check.
        if (lowSet == null && highSet == null) {
            throw new IllegalArgumentException("lowSet and highSet must not both be null");
        }

        // The sets are stored as given, not copied. ValueSet is mutable, so later changes to them
        // change this criterion's output, equality and hash code.
        this.lowSet = lowSet;
        this.highSet = highSet;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#toLocation(java.lang.StringBuffer)
     */
    public void toLocation(StringBuffer buffer) {
        if (isNegate()) {
            buffer.append(NEGATION);
        }

        // Tested first so equal bounds render as one equality instead of a range. isEqual uses
        // ValueSet.equals, so sets with fewer than two elements match whatever their aggregation
        // type; the output then uses lowSet's separator.
        if (isEqual()) {
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.EQUAL);
            lowSet.toStringBuffer(buffer);
        } else if (lowSet != null && highSet != null) {
            // Two-sided range: low set, less-than, escaped name, less-than, high set. For example,
            // {1} and {5} around price.
            lowSet.toStringBuffer(buffer);
            buffer.append(Operator.LESS_THAN);
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.LESS_THAN);
            highSet.toStringBuffer(buffer);
        } else if (lowSet != null) {
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.GREATER_THAN);
            lowSet.toStringBuffer(buffer);
        } else {
            // Reached only when lowSet is null, so highSet is non-null by the constructor and
            // setter checks.
            UnicodeEncoder.escape(buffer, getAttributeName());
            buffer.append(Operator.LESS_THAN);
            highSet.toStringBuffer(buffer);
        }
    }

    /**
     * Sets a new low boundary for this criterion.
     *
     * @param lowSet The low boundary. May be <code>null</code> if highSet is non-null, vice versa otherwise.
     * @return This criterion instance.
     * @throws IllegalArgumentException if highSet is null while lowSet is also null (i.e. the criterion
     *                                  would become void).
     */
    public MultiValuedCriterion setGreaterThan(ValueSet lowSet) {
        // Tests the new lowSet against the current highSet, so a bound can be cleared only while
        // the other one remains.
        if (lowSet == null && this.highSet == null) {
            throw new IllegalArgumentException("lowSet value cannot be set to null when highSet is also null");
        }

        this.lowSet = lowSet;
        return this;
    }

    /**
     * Returns the low boundary. If no value is set, null is returned.
     *
     * @return The low value.
     */
    public ValueSet getGreaterThan() {
        return lowSet;
    }

    /**
     * Sets a new high boundary for this criterion.
     *
     * @param highSet The high boundary. May be <code>null</code> if lowSet is non-null, vice versa otherwise.
     * @return This criterion instance.
     * @throws IllegalArgumentException if lowSet is null while highSet is also null (i.e. the criterion
     *                                  would become void).
     */
    public MultiValuedCriterion setLessThan(ValueSet highSet) {
        // Tests the current lowSet against the new highSet, the mirror of setGreaterThan.
        if (lowSet == null && highSet == null) {
            throw new IllegalArgumentException("highSet value cannot be set to null when lowSet is also null");
        }

        this.highSet = highSet;
        return this;
    }

    /**
     * Returns the high boundary. If no value is set, null is returned.
     *
     * @return The high value.
     */
    public ValueSet getLessThan() {
        return highSet;
    }

    /**
     * Returns true if the criterion allows for exact value match. This is only the case when the
     * low and high boundaries are equal and not null.
     *
     * @return True if the criterion represents an exact value match, false otherwise.
     */
    public boolean isEqual() {
        // A null lowSet never matches, even when highSet is null too.
        return lowSet != null && lowSet.equals(highSet);
    }

    /**
     * Sets both boundaries to the provided value. The equality of this particular instance will be
     * set to true if the value is non-null.
     *
     * @param valueSet The new boundary value.
     * @return This criterion instance.
     * @throws IllegalArgumentException if <code>valueSet</code> is null.
     * @see #isEqual()
     */
    public MultiValuedCriterion setEqualTo(ValueSet valueSet) {
        if (valueSet == null) {
            throw new IllegalArgumentException("valueSet must not be null");
        }

        // Afterwards both bounds are one instance, so changing the set through either getter
        // changes both and keeps them equal.
        this.lowSet = valueSet;
        this.highSet = valueSet;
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
            final MultiValuedCriterion other = (MultiValuedCriterion) o;
            // Compares both bounds null-safely through ValueSet.equals.
            if (!(lowSet == null ? other.lowSet == null : lowSet.equals(other.lowSet))) {
                return false;
            } else if (!(highSet == null ? other.highSet == null : highSet.equals(other.highSet))) {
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
        // Hashes the same fields as equals. This relies on ValueSet.hashCode also ignoring the
        // aggregation type for sets of fewer than two elements.
        result = prime * result + (highSet == null ? 0 : highSet.hashCode());
        result = prime * result + (lowSet == null ? 0 : lowSet.hashCode());
        return result;
    }
}
