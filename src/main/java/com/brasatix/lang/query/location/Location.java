/*
 * Parses a location string of the form //universe/locale/criterion/... with ':' targets and '|'
 * filters, and writes it back out. The string constructor splits the text into tokens, checks
 * universe and locale, and turns each further '/' token into a Criterion through the overridable
 * parseCriterion hook. toString rebuilds the text from the parsed state, and the mutators change
 * the three lists in place. equals and hashCode compare criteria, filters and targets as sets, so
 * order and duplicates do not count.
 */
package com.brasatix.lang.query.location;

import com.brasatix.lang.query.location.criteria.Criterion;
import com.brasatix.lang.query.location.criteria.CriterionFactory;
import com.brasatix.lang.query.location.criteria.SearchCriterion;
import com.brasatix.lang.query.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Location class.
 *
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private String universe;
    private String locale;

    /**
     * Criteria hold parsed Criterion objects in their parse order, while filters and targets hold
     * the raw token strings.
     */
    private final List criteria = new ArrayList();
    private final List filters = new ArrayList();
    private final List targets = new ArrayList();

    /**
     * Copies by re-parsing the string form, so any parseCriterion override applies again; a null
     * original passes null on, which the string constructor rejects.
     */
    public Location(final Location original) {
        this(original == null ? null : original.toString());
    }

    /**
     * A null or empty universe or locale leaves an empty token that the tokenizer skips, so fewer
     * than two selections remain and the constructor throws.
     */
    public Location(final String universe, final String locale) {
        this("//" + (universe == null ? "" : universe) + "/" + (locale == null ? "" : locale));
    }

    public Location(final String location) {
        // Break location into tokens
        final List selections = new ArrayList();
        // Text not starting with "//" leaves selections empty, which the size check below rejects.
        if (location != null && location.startsWith("//")) {
            tokenizeLocationToSelectionsTargetsFilters(location, selections);
        }
        if (selections.size() < 2) {
            throw new IllegalArgumentException("Location must start with //universe/locale/...; instead got: " + location);
        }

        // Universe
        this.setUniverse((String) selections.get(0));

        // Locale
        this.setLocale((String) selections.get(1));

        // Criteria
        for (int i=2; i < selections.size(); i++) {
            // Runs from within the constructor, so a subclass override of parseCriterion runs
            // before that subclass's own fields are initialized.
            try {
                this.criteria.add(this.parseCriterion(
                        (String) selections.get(i)));
            } catch (CriterionFactory.InvalidCriterionException e) {
                // Only InvalidCriterionException is wrapped here, so the message names the whole
                // location and keeps the parser's error as its cause; other exceptions pass
                // through unchanged.
                final IllegalArgumentException iae = new IllegalArgumentException("Location ["
                        + location + "] contains a malformed criterion");
                iae.initCause(e);
                throw iae;
            }
        }
    }

    /**
     * For internal use only. Hook method for extensibility.
     */
    protected boolean isValidAttributeName(final String attribute) {
        // Accepts only non-empty names made of ASCII letters, digits and underscore.
        return CriterionFactory.isValidAttributeName(attribute);
    }

    /**
     * For internal use only. Hook method for extensibility.
     */
    protected Criterion parseCriterion(String criterion) {
        return CriterionFactory.parse(criterion);
    }
    
    /**
     * Tokenize location in universe, locale, criteria, filters and targets.
     * 
     * @param location location representation
     * @param selections tokenized universe, locale, and criteria
     */
    private void tokenizeLocationToSelectionsTargetsFilters(String location, List selections) {
        final StringBuffer token = new StringBuffer();
        char type = '/';
        final char[] chars = location.toCharArray();

        // Runs one step past the end with a '\0' sentinel so that the last token is flushed.
        for (int i=0; i <= chars.length; i++) {
            final char c = (i < chars.length ? chars[i] : '\0');
            // Any '/', '|' or ':' splits a token, so a criterion value cannot contain these
            // characters.
            if ("/|:\0".indexOf(c) == -1) {
                // No token separator; accummulate chars of token
                token.append(c);
            } else {
                // Empty tokens, such as the one between the two leading slashes, are dropped.
                if (!Strings.isEmpty(token)) {
                    // The token goes to the list chosen by the separator before it. For
                    // "//shop/en/p<10|x:y" this gives selections [shop, en, p<10], filters [x] and
                    // targets [y].
                    if (type == '/') {
                        selections.add(token.toString());
                    } else if (type == '|') {
                        filters.add(token.toString());
                    } else {
                        targets.add(token.toString());
                    }
                }
                // Reset
                type = c; 
                token.setLength(0);
            }
        }
    }
    
    /**
     * Always writes targets before filters, whatever their order in the input, so "//s/en/a=1|x:y"
     * prints as "//s/en/a=1:y|x". Criteria are written with toLocation, so their text may differ
     * from what was parsed.
     */
    public String toString() {
        final StringBuffer location = new StringBuffer("//")
            .append(this.universe)
            .append('/')
            .append(this.locale);

        for (Iterator i = this.criteria.iterator(); i.hasNext() ; ) {
            location.append('/');
            ((Criterion) i.next()).toLocation(location);
        }

        for (Iterator i = this.targets.iterator(); i.hasNext() ; ) {
            location.append(':').append(i.next());
        }
        for (Iterator i = this.filters.iterator(); i.hasNext() ; ) {
            location.append('|').append(i.next());
        }
        
        return location.toString();
    }

// -------------------------------------------------------------- Accessors --

    public Location setUniverse(final String universe) {
        if (Strings.isEmpty(universe)) {
            throw new IllegalArgumentException("Universe must not be null or empty");
        }
        this.universe = universe;
        return this;
    }

    public String getUniverse() {
        return this.universe;
    }

    public Location setLocale(final String locale) {
        if (Strings.isEmpty(locale)) {
            throw new IllegalArgumentException("Locale must not be null or empty");
        }
        this.locale = locale;
        return this;
    }

    public String getLocale() {
        return this.locale;
    }

// -------------------------------------------------------- Criteria Access --

    public Location addCriterion(final Criterion criterion) {
        if (criterion == null) {
            throw new IllegalArgumentException("Criterion must not be null");
        }
        this.criteria.add(criterion);
        return this;
    }

    /**
     * Returns a new list, so changes to it do not affect this location, although the Criterion
     * objects themselves are shared.
     */
    public List getAllCriteria() {
        final List result = new ArrayList();
        result.addAll(this.criteria);
        return result;
    }

    /**
     * Clears filters and targets as well as criteria, which leaves only universe and locale.
     */
    public Location removeAllCriteria() {
        this.criteria.clear();
        filters.clear();
        targets.clear();
        return this;
    }

    /**
     * Returns the first SearchCriterion in list order, or null if there is none.
     */
    public SearchCriterion getSearchCriterion() {
        for (Iterator i = this.criteria.iterator(); i.hasNext(); ) {
            final Object criterion = i.next();
            if (criterion instanceof SearchCriterion) {
                return (SearchCriterion) criterion;
            }
        }
        return null;
    }

    public Location removeSearchCriteria() {
        for (Iterator i = this.criteria.iterator(); i.hasNext(); ) {
            if (i.next() instanceof SearchCriterion) {
                // Removes through the iterator so the list can change while it is being walked.
                i.remove();
            }
        }
        return this;
    }

    public Criterion getCriterion(final String attribute) {
        for (Iterator i = this.criteria.iterator(); i.hasNext(); ) {
            final Criterion criterion = (Criterion) i.next();
            // Returns the first match; a null attribute matches nothing, because attribute names
            // are never null.
            if (criterion.getAttributeName().equals(attribute)) {
                return criterion;
            }
        }
        return null;
    }

    public List getCriteria(final String attribute) {
        final List result = new ArrayList();
        for (Iterator i = this.criteria.iterator(); i.hasNext(); ) {
            final Criterion criterion = (Criterion) i.next();
            if (criterion.getAttributeName().equals(attribute)) {
                result.add(criterion);
            }
        }
        return result;
    }

    public Location removeCriteria(final String attribute) {
        for (Iterator i = this.criteria.iterator(); i.hasNext(); ) {
            // Calls equals on the argument, so a null attribute throws NullPointerException.
            if (attribute.equals(((Criterion) i.next()).getAttributeName())) {
                i.remove();
            }
        }
        return this;
    }

    public Criterion getCriterion(final int index) {
        // An index at or past the size gives null, while a negative index reaches List.get and
        // throws.
        return index >= this.criteria.size() ? null : (Criterion) this.criteria.get(index);
    }

    public Location removeCriterion(final int index) {
        // Indexes past the end are ignored; a negative index reaches List.remove and throws.
        if (index < this.criteria.size()) {
            this.criteria.remove(index);
        }
        return this;
    }

    public Criterion getLastCriterion() {
        return this.criteria.isEmpty() ? null : (Criterion) this.criteria.get(this.criteria.size() - 1);
    }

    public Location removeLastCriterion() {
        if (!this.criteria.isEmpty()) {
            this.criteria.remove(this.criteria.size() - 1);
        }
        return this;
    }

    /**
     * Counts criteria only; filters and targets are not included.
     */
    public int size() {
        return this.criteria.size();
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Location location = (Location) o;

        // Universe and locale are never null after construction, so they can be compared directly.
        // The lists are compared as sets, so criteria [a, a, b] equal [b, a].
        return this.universe.equals(location.universe)
            && this.locale.equals(location.locale)
            && sameElements(this.criteria,  location.criteria)
            && sameElements(this.filters,   location.filters )
            && sameElements(this.targets,   location.targets );
    }

    /**
     * Returns a hashcode for this <code>Location</code> object, consistent with the
     * order-insensitive comparison in {@link #equals(Object)}.
     *
     * @return the hashcode
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.universe.hashCode();
        result = 31 * result + this.locale.hashCode();
        result = 31 * result + new HashSet(this.criteria).hashCode();
        result = 31 * result + new HashSet(this.filters).hashCode();
        result = 31 * result + new HashSet(this.targets).hashCode();
        return result;
    }

    private boolean sameElements(final List a, final List b) {
        return new HashSet(a).equals(new HashSet(b));
    }

}
