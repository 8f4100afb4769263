package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.Strings;
import com.brasatix.lang.query.util.UnicodeEncoder;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Represents a sorted, mutable set of values with an identical aggregation type.
 */
public class ValueSet implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Typesafe enum that represents the possible relations between values in a set
     * (in practice amounting to a conjuction or disjunction).
     */
    public static final class AggregationType implements Serializable {

        /**
         * AND type for the comma-separated multivalued attributes.
         */
        public static final AggregationType AND = new AggregationType(',');

        /**
         * OR type for the semicolon-separated multivalued attributes.
         */
        public static final AggregationType OR = new AggregationType(';');

        private static final long serialVersionUID = 1L;

        /**
         * The separator is both the delimiter written by toStringBuffer and the character that
         * parse splits on.
         */
        private final char separator;

        // no instances other than AND/OR
        private AggregationType(char separator) {
            this.separator = separator;
        }

        private char toChar() {
            return separator;
        }

        /**
         * Resolves an instance read back by Java serialization to the AND or OR constant, so that
         * the identity comparison in equals holds for it.
         *
         * @return the constant with this separator
         */
        private Object readResolve() {
            return separator == AND.separator ? AND : OR;
        }

        /**
         * Returns true if o == this.
         * @param o the instance to test for equality
         * @return <code>true</code> if o == this, <code>false</code> otherwise.
         */
        public boolean equals(Object o) {
            // Identity is enough here, because the private constructor allows only AND and OR.
            return this == o;
        }

        /**
         * Provides a hash code using the separator character.
         * @return the separator character as int
         */
        public int hashCode() {
            // Returns the separator's char code, so AND and OR hash differently.
            return separator;
        }

        /**
         * @return String.valueOf(separator)
         */
        public String toString() {
            return String.valueOf(separator);
        }
    }

    /**
     * A TreeSet keeps the values in natural String order and drops duplicates. Adding b, a, b to
     * an AND set renders as {a,b}.
     */
    private final Set set = new TreeSet();
    private AggregationType aggregationType;

    /**
     * Creates a value set with the given aggregation type.
     *
     * @param aggregationType The aggregation type.
     * @throws IllegalArgumentException if aggregationType is <code>null</code>.
     */
    public ValueSet(AggregationType aggregationType) {
        setAggregationType(aggregationType);
    }

    /**
     * Returns the aggregation type (AND/OR).
     * @return The aggregation type of this attribute.
     */
    public AggregationType getAggregationType() {
        return aggregationType;
    }

    /**
     * Sets newType as the new aggregation type.
     * @param newType The new aggregation type.
     * @throws IllegalArgumentException if newType is <code>null</code>.
     */
    public void setAggregationType(AggregationType newType) {
        // Null is rejected so toStringBuffer and the two-or-more branches of equals and hashCode
        // can use the type without a check.
        if (newType == null) {
            throw new IllegalArgumentException("Aggregation type must not be null");
        }
        this.aggregationType = newType;
    }

    /**
     * A value set is only equal to another value set if and only if:<ul>
     * <li>the instance they are compared to is non-null, and is of the same class;</li>
     * <li>the underlying <code>Set</code> instances are equals, and;</li>
     * <li>the aggregation types are identical.</li>
     * </ul>
     * <p/>
     * The latter part of the check, concerning the aggregation types, only applies
     * to value sets with &gt; 1 element. Singular-valued sets are always equal, regardless
     * of their aggregation type.
     *
     * @see Object#equals
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            final ValueSet other = (ValueSet) o;

            // whether or not the sets are equal is the most importart thing
            if (!set.equals(other.set)) {
                return false;
            } else {
                // any empty/singular set is equal, regardless of aggregation type;
                // if the set size is > 1 then the aggregation types must be identical
                return set.size() < 2 || other.aggregationType == aggregationType;
            }
        }
    }

    /**
     * Provides a hash code based on the set hash code, also taking into account
     * whether or not the set has size > 1 (to adjust the computation).
     *
     * @see Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        // Must agree with equals: the aggregation type is added only for two or more elements, so
        // {a} as AND and {a} as OR hash alike. For larger sets the separator's char code is added
        // to 31 times the set hash.
        return prime * set.hashCode() + (set.size() < 2 ? 0 : aggregationType.hashCode());
    }

    /**
     * Returns the string representation of this value set.
     *
     * @return The string representation of this value set.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        toStringBuffer(result);
        return result.toString();
    }

    /**
     * Appends the string representation of this value set to <code>buffer</code>.
     *
     * @param buffer The buffer to append to.
     */
    public void toStringBuffer(StringBuffer buffer) {
        // Values are escaped one at a time and joined by the separator, with none after the last.
        // An empty set renders as {}.
        buffer.append('{');

        for (Iterator i = set.iterator(); i.hasNext(); ) {
            UnicodeEncoder.escape(buffer, (String) i.next());
            buffer.append(i.hasNext() ? aggregationType.toString() : "");
        }

        buffer.append('}');
    }

    /**
     * Parses the provided value set. The value set will only be parsed if the aggregation type
     * can be unambiguously determined. If not, an exception will be thrown.
     *
     * @param text The value set to parse, enclosed in curly braces.
     * @return The ValueSet instance for the input text.
     * @throws IllegalArgumentException if:<ul><li>text is <code>null</code>;</li>
     *                                  <li>text is not enclosed in curly braces;</li>
     *                                  <li>text contains both ',' and ';'.</li></ul>
     */
    static ValueSet parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Value set must not be null");
        }

        // Surrounding whitespace is removed first, so input like ' {a} ' still parses.
        text = text.trim();
        final int length = text.length();
        // The length check comes before the charAt calls, so empty input or a lone brace fails
        // with this message instead of an index exception.
        if (length < 2 || text.charAt(0) != '{' || text.charAt(length - 1) != '}') {
            throw new IllegalArgumentException(
                    new StringBuffer().append("Value set [").append(text).
                            append("] is not surrounded by curly braces").toString());
        }

        final String contents = text.substring(1, length - 1);
        // The type decides the split character. A set with no separator, such as {a} or {},
        // becomes OR.
        final AggregationType aggregationType = getSetAggregationType(contents);
        final ValueSet result = new ValueSet(aggregationType);

        // The text is split while still escaped and each token is unescaped afterwards.
        // StringTokenizer skips adjacent separators and blank tokens are dropped, so {a,,b} and {
        // a , b } both give a and b.
        for (final StringTokenizer values = new StringTokenizer(contents, aggregationType.toString());
             values.hasMoreTokens();
                ) {
            final String value = values.nextToken().trim();
            if (value.length() > 0) {
                // Adds straight to the set instead of calling add; the length check above keeps
                // empty values out just as add would.
                result.set.add(UnicodeEncoder.unescape(value));
            }
        }
        return result;
    }

    /**
     * Comma only gives AND; both characters throw; semicolon only, or neither, gives OR.
     */
    private static AggregationType getSetAggregationType(String contents) {
        final boolean containsComma = contents.indexOf(AggregationType.AND.toChar()) != -1;
        final boolean containsSemicolon = contents.indexOf(AggregationType.OR.toChar()) != -1;

        if (containsComma && !containsSemicolon) {
            return AggregationType.AND;
        } else if (containsComma) {
            throw new IllegalArgumentException(new StringBuffer().
                    append("The aggregation type of the value set [").append(contents).
                    append("] cannot be determined; should have at most one of '").
                    append(AggregationType.AND.toChar()).append("' and '").
                    append(AggregationType.OR.toChar()).append("' as separator").toString());
        } else {
            return AggregationType.OR;
        }
    }

    /**
     * Returns the size of the underlying string set.
     *
     * @return the size of the underlying string set.
     */
    public int size() {
        return set.size();
    }

    /**
     * Clears the underlying set.
     *
     * @return this value set instance.
     */
    public ValueSet clear() {
        set.clear();
        return this;
    }

    /**
     * Returns true if the underlying string set contains the passed value; false otherwise.
     *
     * @param value The value tested for inclusion in the underlying set.
     * @return true if value is contained in the underlying set, false otherwise.
     */
    public boolean contains(String value) {
        return set.contains(value);
    }

    /**
     * Adds a non-null/non-empty value to the underlying set.
     *
     * @param value The value to add.
     * @return this value set instance.
     * @throws IllegalArgumentException if value is <code>null</code>
     *                                  or empty.
     */
    public ValueSet add(String value) {
        // Rejecting empty values keeps added values consistent with parse, which also drops empty
        // tokens.
        if (Strings.isEmpty(value)) {
            throw new IllegalArgumentException("Value must be non-null/non-empty");
        }

        set.add(value);
        return this;
    }

    /**
     * Removes the passed value from the underlying set.
     * @param value The value to remove. Uses <code>Set.remove</code>.
     * @return this value set instance.
     */
    public ValueSet remove(String value) {
        // Removing a value that is not present leaves the set unchanged.
        set.remove(value);
        return this;
    }

    /**
     * Returns the underlying set values.
     * @return An array of Strings containing all elements from the underlying set.
     */
    public String[] values() {
        // The array follows the sorted order of the set.
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * Returns a copy of the underlying set.
     *
     * @return The underlying set copy.
     */
    public Set valueSet() {
        // a shallow copy suffices, because the values are strings (which are immutable)
        return new TreeSet(this.set);
    }

    /**
     * Adds all the elements in the provided collection to the underlying set, using their string
     * representation. Note that the collection:<ul>
     * <li>may not contain null elements;</li>
     * <li>may not contain elements with an empty string representation.</li></ul>
     *
     * @param collection The collection with elements to add.
     * @return this value set instance.
     * @throws IllegalArgumentException if the provided collection contains <code>null</code> or empty elements.
     */
    public ValueSet addAll(Collection collection) {
        // A null collection adds nothing. Elements are added one at a time, so a null or empty
        // element fails after the earlier ones are already added.
        if (collection != null) {
            for (Iterator i = collection.iterator(); i.hasNext(); ) {
                final Object value = i.next();

                // prevent null elements
                if (value == null) {
                    // The null check happens here because value.toString() below would otherwise
                    // throw NullPointerException instead of IllegalArgumentException.
                    throw new IllegalArgumentException("Value must be non-null/non-empty");
                }
                add(value.toString());
            }
        }
        return this;
    }

    /**
     * Returns true if the underlying set is empty.
     *
     * @return True if the underlying set is empty, false othrwise.
     */
    public boolean isEmpty() {
        return set.isEmpty();
    }
}
