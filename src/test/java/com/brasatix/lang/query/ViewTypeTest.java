/*
 * Checks that a view type parses from its exact lowercase name and prints back to it; parsing is
 * case-sensitive, so a capitalised name or null yields null.
 */
package com.brasatix.lang.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ViewTypeTest {

    @Test
    public void parsesAndPrintsViewTypes() {
        assertSame(ViewType.DETAIL, ViewType.parse("detail"));
        assertEquals("detail", ViewType.DETAIL.toString());
        assertNull(ViewType.parse("Detail"));
        assertNull(ViewType.parse(null));
    }

}
