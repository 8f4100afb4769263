package com.brasatix.lang.query;

import java.util.HashMap;
import java.util.Map;

/**
 * Type-safe enumeration class denoting the type of a view that a resource should be rendered as.
 *
 */
public final class ViewType {

    /** Maps View string representations to their ViewType instances. */
    private final static Map valueToViewType = new HashMap(10);

    /** Index view. */
    public static final ViewType INDEX     = new ViewType("index"    );

    /** Lister view. */
    public static final ViewType LISTER    = new ViewType("lister"   );

    /** Detail view. */
    public static final ViewType DETAIL    = new ViewType("detail"   );

    /** Search view. */
    public static final ViewType SEARCH    = new ViewType("search"   );

    /** Keeplist view. */
    public static final ViewType KEEPLIST  = new ViewType("keeplist" );

    /** Compare view */
    public static final ViewType COMPARE = new ViewType("compare");

    /** Home view. */
    public static final ViewType HOME      = new ViewType("home"     );

    /** Summary view. */
    public static final ViewType SUMMARY   = new ViewType("summary"  );

    /** Redirect view. */
    public static final ViewType REDIRECT = new ViewType("redirect" );

    /** Empty view. */
    public static final ViewType EMPTY = new ViewType("empty");

    /** The view value of this object. */
    private final String value;

    /**
     * Constructs a <code>ViewType</code> instance with the specified value.
     *
     * @param value the view value
     */
    private ViewType(final String value) {
        this.value = value;
        // This runs while the constants are being initialized. It works only because
        // valueToViewType is declared above them; declared below, the map would still be null here
        // and class initialization would fail with a NullPointerException.
        valueToViewType.put(value, this);
    }

    /**
     * Returns this object in its textual format.
     *
     * @return the string representation of this object
     */
    public String toString() {
        return this.value;
    }

    /**
     * Parses the string representation of a view into its ViewType object.
     *
     * @param string the string representation of a view
     * @return the view object used for specifying what the result of a query should look like
     */
    public static ViewType parse(final String string) {
        // Lookup is exact and case-sensitive, and an unknown string or null returns null. A second
        // constant with the same value would replace the first in the map.
        return (ViewType) valueToViewType.get(string);
    }

}
