package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.Strings;
import com.brasatix.lang.query.util.UnicodeEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parser that turns a string into an object of concrete subtype of <code>Criterion</code>.
 *
 */
public final class CriterionFactory {

    private CriterionFactory() {
        // Prevent instantiation of objects of this class
    }

    /**
     * Parses the specified string and returns the associated criterion.
     *
     * @param criterion the string to parse, which must contain a criterion
     * @return the criterion parsed
     */
    public static Criterion parse(String criterion) {

        // Null and empty input both raise EmptyCriterionException, which Location's constructor
        // catches as an InvalidCriterionException.
        if (Strings.isEmpty(criterion)) {
            throw new EmptyCriterionException(criterion);
        }

        // This is checked before the negation prefix, so "!$s=..." is not a search criterion and
        // falls through to operator parsing.
        if (criterion.startsWith(SearchCriterion.SEARCH_PREFIX)) {
            return createSearchCriterion(criterion);
        }

        final boolean negate = (criterion.charAt(0) == Criterion.NEGATION);
        criterion = criterion.substring(negate ? 1 : 0);

        // A lone "!" is rejected here, and the message then shows the empty remainder, not the
        // original text.
        if (Strings.isEmpty(criterion)) {
            throw new EmptyCriterionException(criterion);
        }

        final NegatableCriterion c;
        // Braces take precedence over parentheses. Any '{' or '}' selects the multi-valued form;
        // otherwise any '(' or ')' selects the function form.
        if (criterion.indexOf('{') != -1 || criterion.indexOf('}') != -1) {
            c = createMultiValuedCriterion(criterion);
        } else if (criterion.indexOf('(') != -1 || criterion.indexOf(')') != -1) {
            c = createFunctionCriterion(criterion);
        } else {
            c = createSingleValuedCriterion(criterion);
        }

        return c.setNegate(negate);
    }

    /**
     * Parses a criterion from a location and returns the corresponding object.
     *
     * @param criterion the criterion to parse
     * @return the <code>SearchCriterion</code> associated with the supplied string
     */
    private static SearchCriterion createSearchCriterion(String criterion) {
        assert criterion != null                                  : "Input is expected to be a non-null";
        assert criterion.startsWith(SearchCriterion.SEARCH_PREFIX) : "Input is expected to start with SearchCriterion.SEARCH_PREFIX";

        // Every ';' ends a part, so the search text itself cannot hold a literal ';'.
        // StringTokenizer skips empty parts, so "$s=x;;t=a" is accepted. A bare "$s=" passes empty
        // text to SearchCriterion.
        final StringTokenizer tokens = new StringTokenizer(criterion, SearchCriterion.PARAMETER_SEPARATOR);
        final SearchCriterion c = new SearchCriterion(UnicodeEncoder.unescape(tokens.nextToken().substring(SearchCriterion.SEARCH_PREFIX.length())));
        while (tokens.hasMoreTokens()) {
            final String s = tokens.nextToken();
            if (s.startsWith(SearchCriterion.PROFILE_PARAMETER)) {
                // A repeated t= or p= part is rejected rather than overwritten.
                if (c.getProfile() != null) {
                    throw new InvalidCriterionException(criterion, "Search criterion can contain at most one template profile ID");
                }
                c.setProfile(UnicodeEncoder.unescape(s.substring(SearchCriterion.PROFILE_PARAMETER.length())));
            } else if (s.startsWith(SearchCriterion.PASS_PARAMETER)) {
                if (c.getPassId() != null) {
                    throw new InvalidCriterionException(criterion, "Search criterion can contain at most one pass ID");
                }
                c.setPassId(UnicodeEncoder.unescape(s.substring(SearchCriterion.PASS_PARAMETER.length())));
            } else {
                throw new InvalidCriterionException(criterion, new StringBuffer()
                    .append("Unexpected parameter [")
                    .append(s)
                    .append("] in search criterion")
                    .toString());
            }
        }
        return c;
    }

    /**
     * <p>Splits the criterion by its value range operator. Determines the operator automatically; only one kind of
     * operator may appear, at most once for equals and at most twice for less than / greater than. The parts are
     * handed on still escaped, so that value sets and function calls can be split before they are un-escaped.</p>
     *
     * <p>For a less than or greater than criterion with three parts, the middle part is the operand and the outer parts
     * are the boundaries; a missing boundary is left empty.</p>
     *
     * @param criterion The string input to be split by operator present within the string.
     * @param attribute Output parameter with the operand of the criterion.
     * @param startRange Output parameter with the start range that was found in the criterion input string or empty if not found.
     * @param endRange Output parameter with the end range that was found in the criterion input string or empty if not found.
     * @return The operator that is used to split the string into parameters.
     *
     */
    static Criterion.Operator splitByOperator(String criterion, StringBuffer attribute, StringBuffer startRange, StringBuffer endRange) {

        // Count for occurrences of < > = chars and identify unique operator
        final int cntLt = countAppearances(criterion, Criterion.Operator.LESS_THAN);
        final int cntGt = countAppearances(criterion, Criterion.Operator.GREATER_THAN);
        final int cntEq = countAppearances(criterion, Criterion.Operator.EQUAL);
        final int cntTot = cntLt + cntGt + cntEq;
        final Criterion.Operator oper;

        // With no operator at all every count is 0, so LESS_THAN is picked and the count check
        // below rejects it. Example: "a<b>c" matches no single kind and is rejected as mixed.
        if (cntLt == cntTot) {
            oper = Criterion.Operator.LESS_THAN;
        } else if (cntGt == cntTot) {
            oper = Criterion.Operator.GREATER_THAN;
        } else if (cntEq == cntTot) {
            oper = Criterion.Operator.EQUAL;
        } else {
            throw new InvalidCriterionException(criterion, "More than one type of operator (<, >, =)");
        }

        // Equals may appear once; < or > may appear once or twice, as in "price<100" or
        // "10<price<100".
        if (cntTot < 1 || cntTot > (oper == Criterion.Operator.EQUAL ? 1 : 2)) {
            throw new InvalidCriterionException(criterion, "Invalid number of " + oper + "operators");
        }

        // The -1 limit keeps trailing empty strings, so "price<" still yields two tokens and the
        // missing boundary is caught. '<', '>' and '=' are not regex metacharacters, so split
        // treats them literally. IllegalArgumentException from classification becomes
        // InvalidCriterionException.
        try {
            // Split using operator; the elements stay escaped
            classifyTokens(oper, criterion.split(oper.toString(), -1), attribute, startRange, endRange);
            return oper;
        } catch (IllegalArgumentException e) {
            throw new InvalidCriterionException(criterion, e);
        }
    }

    /**
     * Classifies the tokens of a criterion split by the value range operator as
     * attribute name, start range and end range.
     *
     * @param operator the value range operator
     * @param tokens   tokens of the criterion split by the operator
     * @param attribute criterion attribute
     * @param startRange low range of the value
     * @param endRange high range of the value
     */
    private static void classifyTokens(
        final Criterion.Operator operator,
        final String[] tokens,
        final StringBuffer attribute,
        final StringBuffer startRange,
        final StringBuffer endRange)
    {
        // For '>' the roles swap and the value after '>' is the lower bound. "price>10" gives
        // startRange 10 and an empty endRange; "100>price>10" gives startRange 10 and endRange
        // 100.
        final boolean greaterThan = operator == Criterion.Operator.GREATER_THAN;
        final StringBuffer low  = greaterThan ? endRange   : startRange;
        final StringBuffer high = greaterThan ? startRange : endRange;

        // With two tokens the value goes to high. For '<' and '>' low stays empty; for '=' both
        // get the value, so "a=5" gives 5 on both sides.
        if (tokens.length == 2) { // 1 separator - 2 tokens
            attribute.append(tokens[0]);
            low.append(operator != Criterion.Operator.EQUAL ? "" : tokens[1]);
            high.append(tokens[1]);
        } else { // 2 separators - 3 tokens
            low.append(tokens[0]);
            attribute.append(tokens[1]);
            high.append(tokens[2]);
        }

        if (Strings.isEmpty(attribute)) {
            throw new IllegalArgumentException("The operand is not specified");
        }

        // Two tokens need one non-empty boundary and three tokens need two, so "price<" and
        // "<price<5" are rejected. Equals is exempt, so "a=" passes with empty values.
        if (operator != Criterion.Operator.EQUAL) {
            int nonEmpty = (Strings.isEmpty(low) ? 0 : 1) + (Strings.isEmpty(high) ? 0 : 1);
            if (nonEmpty != tokens.length - 1) {
                throw new IllegalArgumentException("At least one boundary is not specified");
            }
        }
    }

    /**
     * Parses a single-valued criterion from a location and returns its object representation.
     *
     * @param criterion the criterion to parse
     * @return the <code>SingleValuedCriterion</code> associated with the supplied string
     */
    private static SingleValuedCriterion createSingleValuedCriterion(final String criterion) {
        assert criterion != null : "Criterion must be non-null";
        final StringBuffer attribute = new StringBuffer();
        final StringBuffer lowValue  = new StringBuffer();
        final StringBuffer highValue = new StringBuffer();

        final Criterion.Operator operator = splitByOperator(criterion, attribute, lowValue, highValue);
        if (!isValidAttributeName(attribute)) {
            throw new InvalidCriterionException(criterion, new StringBuffer()
                .append("Not a valid attribute name: ")
                .append(attribute)
                .toString());
        }

        // For '=' both values are kept even when empty, so "a=" gives two empty strings; for '<'
        // and '>' an empty side becomes null. Values are trimmed but the attribute is not, so
        // surrounding spaces make it invalid.
        final String low  = (operator == Criterion.Operator.EQUAL || !Strings.isEmpty(lowValue))
                                ? UnicodeEncoder.unescape(lowValue.toString().trim()) : null;
        final String high = (operator == Criterion.Operator.EQUAL || !Strings.isEmpty(highValue))
                                ? UnicodeEncoder.unescape(highValue.toString().trim()) : null;

        return new SingleValuedCriterion(attribute.toString(), low, high, false);
    }

    /**
     * Parses a multi-valued criterion from a location and returns its object representation.
     *
     * @param criterion the criterion to parse
     * @return the <code>MultiValuedCriterion</code> associated with the supplied string
     */
    private static MultiValuedCriterion createMultiValuedCriterion(final String criterion) {
        assert criterion != null : "Criterion must be non-null";

        final StringBuffer attribute  = new StringBuffer();
        final StringBuffer low        = new StringBuffer();
        final StringBuffer high       = new StringBuffer();
        // The operator is discarded here; only which sides are filled matters, and an empty side
        // becomes null even for '='. Example: "color={red}" puts the set text on both sides.
        splitByOperator(criterion, attribute, low, high);

        if (!isValidAttributeName(attribute)) {
            throw new InvalidCriterionException(criterion, new StringBuffer()
                .append("Not a valid attribute name: ")
                .append(attribute)
                .toString());
        }

        final ValueSet lowBoundary;
        final ValueSet highBoundary;
        try {
            lowBoundary  = Strings.isEmpty(low)  ? null : ValueSet.parse(low.toString());
            highBoundary = Strings.isEmpty(high) ? null : ValueSet.parse(high.toString());
        } catch (IllegalArgumentException e) {
            throw new InvalidCriterionException(criterion, "Invalid value set specification", e);
        }
        return new MultiValuedCriterion(attribute.toString(), lowBoundary, highBoundary, false);
    }

    /**
     * Parses a function criterion from a location and returns its object representation.
     *
     * @param criterion the criterion to parse
     * @return the <code>FunctionCriterion</code> associated with the supplied string
     */
    private static FunctionCriterion createFunctionCriterion(String criterion) {
        assert criterion != null : "Criterion must be non-null";

        // Split function call from min-max range and parse the function call
        final StringBuffer functionCall  = new StringBuffer();
        final StringBuffer lowValue      = new StringBuffer();
        final StringBuffer highValue     = new StringBuffer();
        // The operand is the whole call text. For example, "dist(1,2)<5" gives operand
        // "dist(1,2)", high "5" and a null low. Values here are not trimmed.
        final Criterion.Operator operator = splitByOperator(criterion, functionCall, lowValue, highValue);
        final List params = new ArrayList();
        final String name;
        try {
            name = parseFunctionCall(functionCall.toString(), params);
        } catch (IllegalArgumentException e) {
            // thrown when the function call lacks its opening or closing parenthesis
            throw new InvalidCriterionException(criterion, e);
        }
        if (!isValidAttributeName(name)) {
            throw new InvalidCriterionException(criterion,
                    "Not a valid funcion name: " + name);
        }

        // Get the value range boundaries (for non-equal operators, missing boundaries are null)
        String low  = (operator == Criterion.Operator.EQUAL  || !Strings.isEmpty(lowValue))
                         ? UnicodeEncoder.unescape(lowValue.toString())  : null;
        String high = (operator == Criterion.Operator.EQUAL  || !Strings.isEmpty(highValue))
                         ? UnicodeEncoder.unescape(highValue.toString()) : null;
        return new FunctionCriterion(name, (String[]) params.toArray(new String[params.size()]), low, high, false);
    }

    /**
     * Fills the function arguments from the specified function call and returns the function name.
     *
     * @param functionCall the function call considered, which is a string containing the function name in front of
     *                     the opening parenthesis and the function arguments between the opening and closing parentheses
     * @param params       the list where the function parameters will be stored. This list should be empty to begin.
     * @return the name of the function
     */
    private static String parseFunctionCall(final String functionCall, final List params) {
        assert functionCall != null              : "Function call must be non-null";
        assert params != null && params.isEmpty() : "Parameter list must be empty";
        // separate function name and function args
        final String[] parts = functionCall.split("\\(", 2);
        // Splits only at the first '(' and requires a trailing ')'. "f()" gives no parameters, and
        // "f(a,)" gives "a" and an empty string because -1 keeps trailing empties. An empty name
        // is rejected later by isValidAttributeName.
        if (parts.length != 2 || !parts[1].endsWith(")")) {
            throw new IllegalArgumentException("function call ["
                    + functionCall
                    + "] does not contain open and closing parentheses");
        }
        // extract parameters
        if (parts[1].length() > 1) {
            final String[] parameters = parts[1].substring(0, parts[1].length() - 1).split(",", -1);
            for (int i=0; i < parameters.length; i++) {
                params.add(UnicodeEncoder.unescape(parameters[i]));
            }
        }
        return parts[0];
    }

    /**
     * Returns <code>true</code> if the specified name is non-empty and consists only of number characters from 0 to 9,
     * lowercase letter characters from a to z, uppercase letter characters from A to Z or the underscore character;
     * <code>false</code> otherwise.
     *
     * @param attribute the name of attribute to check
     * @return <code>true</code> or <code>false</code> depending on the criterion above
     */
    public static boolean isValidAttributeName(final CharSequence attribute) {
        // Only ASCII letters, digits and '_' pass; accented letters, spaces and '-' do not.
        // Location.isValidAttributeName delegates here.
        if (Strings.isEmpty(attribute)) {
            return false;
        }
        for (int i=0; i < attribute.length(); i++) {
            final char c = attribute.charAt(i);
            if ((c < '0' || c > '9')
                    && (c < 'a' || c > 'z')
                    && (c < 'A' || c > 'Z')
                    && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the appearances of the specified value range operator in the specified string.
     *
     * @param str the string being searched
     * @param operator the value range operator
     * @return the count of appearances of the specified operator in the specified string
     */
    static int countAppearances(final String str, final Criterion.Operator operator) {
        assert operator != null : "Operator must be non-null";
        // Null counts as zero occurrences.
        if (str == null) {
            return 0;
        }
        int cnt = 0;                // count of appearances and what are we looking for.
        final char c = operator.value();    // convert to char only once
        // count appearances.
        for (int i = 0; i < str.length(); i++) {
            cnt += (c == str.charAt(i) ? 1 : 0);
        }
        return cnt;
    }

    /**
     * A subclass of InvalidCriterionException, so one catch covers both.
     */
    public static class EmptyCriterionException extends InvalidCriterionException {
        private static final long serialVersionUID = 1L;
        public EmptyCriterionException(final String criterion) {
            super(criterion, "Criterion must not be empty");
        }
    }

    public static class InvalidCriterionException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;
        private final String criterion;
        public InvalidCriterionException(final String criterion) {
            this(criterion, null, null);
        }
        public InvalidCriterionException(final String criterion, final String details) {
            this(criterion, details, null);
        }
        public InvalidCriterionException(final String criterion, final Throwable cause) {
            this(criterion, null, cause);
        }
        /**
         * The message appends details if given, else the cause's text. initCause runs even with a
         * null cause, so any later initCause on this exception throws IllegalStateException.
         */
        public InvalidCriterionException(final String criterion, final String details, final Throwable cause) {
            super(new StringBuffer()
                .append("Criterion [")
                .append(criterion)
                .append("] is invalid")
                .append(details != null ? (": " + details) : (cause != null ? (": " + cause) : ""))
                .toString());
            this.initCause(cause);
            this.criterion = criterion;
        }
        public String getCriterion() {
            return criterion;
        }
        public String getDetailMessage() {
        	return getMessage();
        }
    }

}
