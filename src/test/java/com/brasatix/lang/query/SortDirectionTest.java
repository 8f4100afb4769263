/*
 * Checks that the two sort directions print as the signs + and - and that parsing either sign
 * returns that same constant, while any other character parses to null.
 */
package com.brasatix.lang.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SortDirectionTest {

    @Test
    public void printsAndParsesSigns() {
        assertEquals("+", SortDirection.ASC.toString());
        assertEquals("-", SortDirection.DESC.toString());
        assertSame(SortDirection.ASC, SortDirection.parse('+'));
        assertSame(SortDirection.DESC, SortDirection.parse('-'));
        assertNull(SortDirection.parse('*'));
    }

}
