package com.brasatix.lang.query.location.criteria;

/**
 * Base class for all criteria that can be negated (i.e. all except search criteria).
 */
public abstract class NegatableCriterion extends Criterion {
    /** Negation character. */
    public static final char NEGATION = '!';

    private static final long serialVersionUID = 1L;

    /** Negation flag. */
    private boolean negate;

    /**
     * Protected constructor for subtypes.
     *
     * @param attribute The attribute name/value.
     * @param negation  True if this criterion should be negated; false otherwise.
     */
    protected NegatableCriterion(String attribute, boolean negation) {
        super(attribute);
        this.negate = negation;
    }

    /**
     * Delegate to <code>CriterionFactory</code> attribute validation.
     *
     * @param attribute The attribute to test for validity.
     * @return True if the attribute is valid, false otherwise.
     * @see CriterionFactory#isValidAttributeName
     */
    protected boolean isValidAttributeName(String attribute) {
        // Subclass constructors call this to reject a name before any bounds are stored.
        return CriterionFactory.isValidAttributeName(attribute);
    }

    /**
     * Returns true if this criterion is negated, false if not.
     *
     * @return True if this criterion is negated, false if not.
     */
    public boolean isNegate() {
        return negate;
    }

    /**
     * Sets the negation. If set to true, toLocation() will return the negated output (i.e.
     * '!a=b' instead of 'a=b'.
     *
     * @param negation The new negation flag.
     * @return This criterion instance.
     */
    public NegatableCriterion setNegate(boolean negation) {
        this.negate = negation;
        return this;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#equals
     */
    public boolean equals(Object o) {
        // The cast relies on super.equals returning false for objects that are not a
        // NegatableCriterion; otherwise it would throw ClassCastException. Negation counts toward
        // equality, so a=b and !a=b differ.
        return super.equals(o) && this.negate == ((NegatableCriterion) o).negate;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#hashCode
     */
    public int hashCode() {
        // Boolean hash codes are 1231 for true and 1237 for false, so the negated and plain forms
        // of the same criterion hash differently.
        return super.hashCode() ^ Boolean.valueOf(negate).hashCode();
    }
}
