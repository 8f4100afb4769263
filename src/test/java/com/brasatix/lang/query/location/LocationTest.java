/*
 * Exercises Location end to end: reading text into universe, locale and criteria, rejecting
 * malformed text, writing it back in a canonical order, building and copying through setters,
 * looking up and removing criteria, comparing, and surviving Java serialization. Most assertions
 * compare toString output, so reading and writing must stay inverse for these tests to pass.
 */
package com.brasatix.lang.query.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasatix.lang.query.location.criteria.CriterionFactory;
import com.brasatix.lang.query.location.criteria.FunctionCriterion;
import com.brasatix.lang.query.location.criteria.MultiValuedCriterion;
import com.brasatix.lang.query.location.criteria.SearchCriterion;
import com.brasatix.lang.query.location.criteria.SingleValuedCriterion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;

public class LocationTest {

    /**
     * Mixes a value set, a single bound, a search phrase containing a space, one target and one
     * filter; the set members are already in order here, so writing the sample back leaves it
     * unchanged.
     */
    private static final String SAMPLE = "//shop/en/color={red,blue}/price<100/$s=red shoes:t1|f1";

    @Test
    public void readsLocation() {
        final Location location = new Location(SAMPLE);
        assertEquals("shop", location.getUniverse());
        assertEquals("en", location.getLocale());
        // Only the three criteria are counted; the universe, locale, target and filter are not.
        assertEquals(3, location.size());
        assertTrue(location.getCriterion(0) instanceof MultiValuedCriterion);
        assertTrue(location.getCriterion(1) instanceof SingleValuedCriterion);
        assertEquals("red shoes", ((SearchCriterion) location.getCriterion(2)).getSearchPhrase());
    }

    @Test
    public void rejectsMalformedLocations() {
        // The first two entries break the location's own shape and the last two break a criterion,
        // and the catch below relies on that order: only entries from index 2 on must have an
        // InvalidCriterionException as cause.
        final String[] malformed = {"shop/en/a=1", "//shop", "//shop/en/a<b>c", "//shop/en/a=1/!"};
        for (int i = 0; i < malformed.length; i++) {
            try {
                new Location(malformed[i]);
                fail(malformed[i]);
            } catch (IllegalArgumentException e) {
                assertEquals(malformed[i], i >= 2, e.getCause() instanceof CriterionFactory.InvalidCriterionException);
            }
        }
    }

    @Test
    public void writesCriteriaThenTargetsThenFilters() {
        // The target and filter come before a=1 in the input, yet are written after every
        // criterion, targets before filters, while the criteria keep their input order.
        final Location location = new Location("//u/en/b=2|f:t/a=1");
        assertEquals("//u/en/b=2/a=1:t|f", location.toString());
        // Reading the written text again must give an equal location, so the written form is
        // stable.
        assertEquals(location, new Location(location.toString()));
        assertEquals("//shop/en/color={blue,red}/price<100/$s=red shoes:t1|f1", new Location(SAMPLE).toString());
    }

    @Test
    public void buildsAndCopiesLocations() {
        // The two-argument constructor starts with no criteria, and addCriterion returns the
        // location, so calls chain.
        final Location location = new Location("u", "en").addCriterion(new SingleValuedCriterion("a", "1"));
        assertEquals("//u/en/a=1", location.toString());
        // Setting universe and locale on the copy must leave the original's text unchanged.
        final Location copy = new Location(location).setUniverse("v").setLocale("nl");
        assertEquals("//v/nl/a=1", copy.toString());
        assertEquals("//u/en/a=1", location.toString());
        // Constructor and setters reject an empty universe, a null locale and a null criterion
        // alike.
        assertRejected(new Runnable() { public void run() { new Location("", "en"); } });
        assertRejected(new Runnable() { public void run() { new Location("u", null); } });
        assertRejected(new Runnable() { public void run() { location.setUniverse(""); } });
        assertRejected(new Runnable() { public void run() { location.setLocale(null); } });
        assertRejected(new Runnable() { public void run() { location.addCriterion(null); } });
    }

    @Test
    public void looksUpAndChangesCriteria() {
        final Location location = new Location("//u/en/a=1/b<2/a=3/$s=x/f()=1:t|f");
        // A name lookup returns the first match; an unknown name or an out-of-range index gives
        // null rather than throwing.
        assertEquals("a=1", location.getCriterion("a").toString());
        assertNull(location.getCriterion("c"));
        assertEquals("b<2", location.getCriterion(1).toString());
        assertNull(location.getCriterion(5));
        assertEquals(2, location.getCriteria("a").size());
        assertTrue(location.getLastCriterion() instanceof FunctionCriterion);
        assertEquals("x", location.getSearchCriterion().getSearchPhrase());

        // Clearing this list must leave all five criteria in the location.
        final List all = location.getAllCriteria();
        all.clear();
        assertEquals(5, location.size());

        // Removal changes the location itself: the next line's removeCriterion(0) takes b<2 only
        // because both a criteria are already gone.
        assertEquals("//u/en/b<2/$s=x/f()=1:t|f", location.removeCriteria("a").toString());
        // Index 9 is out of range and is ignored rather than rejected.
        assertEquals("//u/en/$s=x/f()=1:t|f", location.removeCriterion(0).removeCriterion(9).toString());
        assertEquals("//u/en/f()=1:t|f", location.removeSearchCriteria().toString());
        assertNull(location.getSearchCriterion());
        // The first call removes f()=1 and the second, on no criteria, changes nothing; the target
        // and filter stay.
        assertEquals("//u/en:t|f", location.removeLastCriterion().removeLastCriterion().toString());
        assertNull(location.getLastCriterion());
        // Unlike removing criteria one by one, this also drops the target and filter.
        assertEquals("//u/en", new Location("//u/en/a=1:t|f").removeAllCriteria().toString());
    }

    @Test
    public void comparesIgnoringOrderAndRepeats() {
        final Location location = new Location("//u/en/a=1/b={x,y}:t1:t2|f1|f2");
        // Reordered and repeated criteria, targets and filters, and reversed set members must all
        // compare equal with equal hash codes.
        final Location reordered = new Location("//u/en/b={y,x}/a=1/a=1:t2:t1:t1|f2|f1");
        assertEquals(location, reordered);
        assertEquals(location.hashCode(), reordered.hashCode());
        // Switching the set separator from comma to semicolon, dropping a filter or changing the
        // locale each breaks equality.
        assertNotEquals(location, new Location("//u/en/a=1/b={x;y}:t1:t2|f1|f2"));
        assertNotEquals(location, new Location("//u/en/a=1/b={x,y}:t1:t2|f1"));
        assertNotEquals(location, new Location("//u/nl/a=1/b={x,y}:t1:t2|f1|f2"));
        assertFalse(location.equals(null));
    }

    @Test
    public void keepsLocationThroughSerialization() throws Exception {
        final Location location = new Location("//shop/en/color={blue,red}/f(a)>1/$s=x;t=p:t|f");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(location);
        out.close();
        // The object read back must equal the original, equal a fresh parse of its text, and print
        // the same text.
        final Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(location, read);
        assertEquals(new Location(location.toString()), read);
        assertEquals(location.toString(), read.toString());
    }

    /**
     * Passes only when the call throws exactly IllegalArgumentException; a subclass fails
     * assertSame, and a call that returns normally reaches fail.
     */
    private static void assertRejected(final Runnable call) {
        try {
            call.run();
            fail();
        } catch (IllegalArgumentException expected) {
            assertSame(IllegalArgumentException.class, expected.getClass());
        }
    }

}
