package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.UnicodeEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a function call returning some value that can be limited between a low and/or high
 * boundary. The criterion can be negated.
 */
public class FunctionCriterion extends NegatableCriterion {
    /**
     * The function name is stored as the attribute name, so equals and hashCode in the base
     * classes compare it like any other attribute.
     */
    private static final long serialVersionUID = 1L;

    /** The parameters for the function. */
    private final List parameters = new ArrayList();

    /** The low limit of the function. */
    private String low;

    /** The high limit of the function. */
    private String high;

    /**
     * Creates an instance with the given function name, parameter, boundary values and negation.
     *
     * @param function   The function name.
     * @param parameters The function parameters.
     * @param high       The high boundary. May be null if low is non-null, vice versa otherwise.
     * @param low        The low boundary. May be null if high is non-null, vice versa otherwise.
     * @param negation   True if this criterion should be negated; false otherwise.
     * @throws IllegalArgumentException if:<ul><li>function is not a valid function name;</li>
     *                                  <li>low and high are both null;</li>
     *                                  <li>any of the parameters is null.</li></ul>
     */
    public FunctionCriterion(final String function, final String[] parameters, final String low, final String high,
                             final boolean negation) {
        // Java requires the superclass call first, so the name is stored before it is validated
        // below.
        super(function, negation);

        if (!isValidAttributeName(function)) {
            throw new IllegalArgumentException(new StringBuffer().append("Name [").append(function).append(
                    "] is not a valid function name").toString());
        }
        // At least one bound is required. The last branch of toLocation escapes high without a
        // null check.
        if (low == null && high == null) {
            throw new IllegalArgumentException("At least one of the boundary values must be non-null");
        }

        this.low = low;
        this.high = high;

        // A null array means no parameters. A null element throws from addParameter after the
        // bounds are set, so the partly built instance is never returned.
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                addParameter(parameters[i]);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#toLocation(java.lang.StringBuffer)
     */
    public void toLocation(StringBuffer buffer) {
        // Negation is a prefix on the whole expression and is written before every form below.
        if (isNegate()) {
            buffer.append(NEGATION);
        }

        // Equality is tested first, because equal non-null bounds would also match the range
        // branch and render as a two-sided range. Only low is written because it equals high here.
        if (isEqual()) {
            UnicodeEncoder.escape(renderCall(buffer).append(Operator.EQUAL), low);
        } else if (low != null && high != null) {
            // Two-sided range: low, less-than, the call, less-than, high. For example, bounds 1
            // and 5 around f(a) put 1 before and 5 after f(a).
            UnicodeEncoder.escape(buffer, low);
            buffer.append(Operator.LESS_THAN);
            renderCall(buffer);
            buffer.append(Operator.LESS_THAN);
            UnicodeEncoder.escape(buffer, high);
        } else if (low != null) {
            // Only low is set here, so the output is the call, then greater-than, then low.
            UnicodeEncoder.escape(renderCall(buffer).append(Operator.GREATER_THAN), low);
        } else {
            // This branch is reached only when low is null, so high is non-null by the constructor
            // and setter checks.
            UnicodeEncoder.escape(renderCall(buffer).append(Operator.LESS_THAN), high);
        }
    }

    /**
     * Appends the escaped function name and the escaped parameters in insertion order, separated
     * by commas with none after the last. Name f with a and b gives f(a,b); with no parameters it
     * gives f(). Returns the same buffer so the caller can chain the operator.
     */
    protected StringBuffer renderCall(StringBuffer buffer) {
        UnicodeEncoder.escape(buffer, getAttributeName()).append('(');
        for (Iterator i = parameters.iterator(); i.hasNext(); ) {
            UnicodeEncoder.escape(buffer, i.next().toString());
            buffer.append(i.hasNext() ? "," : "");
        }
        buffer.append(')');
        return buffer;
    }

    /**
     * Adds the given parameter. Note that only non-null values are accepted. If a null value needs
     * to be provided, use an empty string while assigning a default value to it.
     *
     * @param parameter The added value.
     * @return This criterion instance.
     * @throws IllegalArgumentException if <code>null</code> is provided.
     */
    public FunctionCriterion addParameter(String parameter) {
        // Nulls are kept out because renderCall calls toString on every element.
        if (parameter == null) {
            throw new IllegalArgumentException("A function parameter cannot be null");
        }

        parameters.add(parameter);
        return this;
    }

    /**
     * Return the list of function parameters
     * @return function parameters;
     */
    public List getParameters() {
        return parameters;
    }

    /**
     * Sets a new low boundary for this criterion.
     *
     * @param low The low boundary. May be null if high is non-null, vice versa otherwise.
     * @return This criterion instance.
     * @throws IllegalArgumentException if low is null while high is also null (i.e. the criterion
     *                                  would become void).
     */
    public FunctionCriterion setGreaterThan(String low) {
        // Tests the new low against the current high, so a bound can be cleared only while the
        // other one stays set.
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
    public FunctionCriterion setLessThan(String high) {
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
     * Returns true if the function has an exact value. This is only the case when the low and
     * high boundaries are equal and not null.
     *
     * @return True if exact value match is required, false otherwise.
     */
    public boolean isEqual() {
        // Compares content, not identity, so two separately built equal strings also make an exact
        // match. A null low never matches, even when high is null too.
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
    public FunctionCriterion setEqualTo(String value) {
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
            final FunctionCriterion other = (FunctionCriterion) o;
            // Compares both bounds null-safely. The parameters compare as lists, so order and
            // duplicates matter.
            if (!(low == null ? other.low == null : low.equals(other.low))) {
                return false;
            } else if (!(high == null ? other.high == null : high.equals(other.high))) {
                return false;
            } else {
                return parameters.equals(other.parameters);
            }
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
        result = prime * result + parameters.hashCode();
        return result;
    }
}
