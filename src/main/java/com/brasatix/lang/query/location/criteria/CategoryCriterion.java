package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.Strings;

/**
 * Special <code>MultiValuedCriterion</code> designed for the category attribute. The category is stored as a
 * single value of an AND value set.
 *
 */
public class CategoryCriterion extends MultiValuedCriterion {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>CategoryCriterion</code> instance with the category provided as a parameter.
     *
     * @param attribute the attribute name
     * @param category the category
     */
    public CategoryCriterion(final String attribute, final String category) {
        // The category fills the third argument as a one-member AND value set and the second stays
        // null. A null or empty category leaves both null.
        super(attribute, null, Strings.isEmpty(category) ? null :
            new ValueSet(ValueSet.AggregationType.AND).add(category), false);
    }

}
