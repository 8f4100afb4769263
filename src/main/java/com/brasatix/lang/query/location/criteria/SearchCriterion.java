package com.brasatix.lang.query.location.criteria;

import com.brasatix.lang.query.util.Strings;
import com.brasatix.lang.query.util.UnicodeEncoder;

/**
 * Represents a search on a particular query.
 */
public class SearchCriterion extends Criterion {
    private static final long serialVersionUID = 1L;

    /**
     * This prefix is also passed to the superclass as the attribute name, so every search
     * criterion has the same name and they differ only by the fields compared below.
     */
    public static final String SEARCH_PREFIX = "$s=";

    public static final String PROFILE_PARAMETER = "t=";

    public static final String PASS_PARAMETER = "p=";

    public static final String PARAMETER_SEPARATOR = ";";

    /** The phrase to search for. */
    private String phrase;

    /** The profile id. */
    private String profileId;

    /** The pass id. */
    private String passId;

    /**
     * Creates a SearchCriterion instance with the given phrase.
     *
     * @param searchPhrase The phrase to search for.
     * @throws IllegalArgumentException if phrase is <code>null</code>.
     */
    public SearchCriterion(String searchPhrase) {
        super(SEARCH_PREFIX);
        // Goes through the setter so the constructor applies the same non-null rule to the phrase.
        setSearchPhrase(searchPhrase);
    }

    /**
     * Sets searchPhrase as the phrase to search for.
     *
     * @param searchPhrase The search phrase.
     * @return This instance.
     * @throws IllegalArgumentException if phrase is <code>null</code>.
     */
    public SearchCriterion setSearchPhrase(String searchPhrase) {
        // Rejecting null here lets toLocation, hashCode and equals use phrase without null checks.
        if (searchPhrase == null) {
            throw new IllegalArgumentException("The search phrase must not be null");
        }

        this.phrase = searchPhrase;
        return this;
    }

    /**
     * Returns the phrase to search for.
     *
     * @return The search phrase.
     */
    public String getSearchPhrase() {
        return phrase;
    }

    /**
     * Sets profileId as the profile to use for the search request.
     *
     * @param profileId The profile id.
     * @return This instance.
     */
    public SearchCriterion setProfile(String profileId) {
        // Null is accepted; toLocation then leaves the profile parameter out.
        this.profileId = profileId;
        return this;
    }

    /**
     * Returns the profile id.
     *
     * @return The assigned profile id
     */
    public String getProfile() {
        return profileId;
    }

    /**
     * Sets a pass ID to the current search (e.g. 'advancesearchpage').
     *
     * @param passId The pass identifier.
     * @return This criterion instance.
     */
    public SearchCriterion setPassId(String passId) {
        this.passId = passId;
        return this;
    }

    /**
     * Returns the pass ID.
     *
     * @return The pass identifier, or null if none was assigned.
     */
    public String getPassId() {
        return passId;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#toLocation(java.lang.StringBuffer)
     */
    public void toLocation(StringBuffer buffer) {
        buffer.append(SEARCH_PREFIX);
        UnicodeEncoder.escape(buffer, phrase);

        // The optional parameters follow the phrase in a fixed order, profile before pass, each as
        // the separator, key and escaped value. Before escaping, phrase shoes, profile p1 and pass
        // x give $s=shoes;t=p1;p=x. An id that Strings.isEmpty treats as empty is left out
        // entirely.
        if (!Strings.isEmpty(profileId)) {
            buffer.append(PARAMETER_SEPARATOR).append(PROFILE_PARAMETER);
            UnicodeEncoder.escape(buffer, profileId);
        }
        if (!Strings.isEmpty(passId)) {
            buffer.append(PARAMETER_SEPARATOR).append(PASS_PARAMETER);
            UnicodeEncoder.escape(buffer, passId);
        }
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // phrase is never null after construction, so it needs no null guard.
        result = prime * result + phrase.hashCode();
        result = prime * result + (profileId == null ? 0 : profileId.hashCode());
        result = prime * result + (passId == null ? 0 : passId.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see com.brasatix.lang.query.location.criteria.Criterion#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!super.equals(o)) {
            return false;
        } else {
            final SearchCriterion other = (SearchCriterion) o;

            // The ids are compared null-safely; phrase is never null, so it is compared directly
            // at the end.
            if (!(profileId == null ? other.profileId == null : profileId.equals(other.profileId))) {
                return false;
            } else if (!(passId == null ? other.passId == null : passId.equals(other.passId))) {
                return false;
            } else {
                return phrase.equals(other.phrase);
            }
        }
    }
}
