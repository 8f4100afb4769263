package com.brasatix.lang.query.location.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasatix.lang.query.location.Location;
import com.brasatix.lang.query.util.UnicodeEncoder;

import java.util.Arrays;

import org.junit.Test;

public class CriterionFactoryTest {

    @Test
    public void readsAndWritesSingleValuedCriteria() {
        assertTrue(((SingleValuedCriterion) roundTrip("a=v", "a=v")).isEqual());
        roundTrip("a<v", "a<v");
        roundTrip("1<a<9", "1<a<9");
        roundTrip("9>a>1", "1<a<9");
        assertTrue(((NegatableCriterion) roundTrip("!a=v", "!a=v")).isNegate());

        final SingleValuedCriterion greater = (SingleValuedCriterion) roundTrip("a>v", "a>v");
        assertNull(greater.getLessThan());
        assertEquals("1<a<5", greater.setGreaterThan("1").setLessThan("5").toString());
        assertFalse(greater.isEqual());
        assertEquals("a=2", greater.setEqualTo("2").toString());
        assertTrue(greater.isEqual());
        assertEquals("a<2", greater.setGreaterThan(null).toString());
        try {
            greater.setLessThan(null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("a<2", greater.toString());
        }
    }

    @Test
    public void readsAndWritesMultiValuedCriteria() {
        final MultiValuedCriterion and = (MultiValuedCriterion) roundTrip("a={y,x,y}", "a={x,y}");
        assertSame(ValueSet.AggregationType.AND, and.getGreaterThan().getAggregationType());
        assertTrue(and.isEqual());
        final MultiValuedCriterion or = (MultiValuedCriterion) roundTrip("a={y;x}", "a={x;y}");
        assertSame(ValueSet.AggregationType.OR, or.getLessThan().getAggregationType());
        roundTrip("a<{x}", "a<{x}");
        roundTrip("a>{x}", "a>{x}");
        roundTrip("{a,b}<m<{z}", "{a,b}<m<{z}");
        roundTrip("!a={x}", "!a={x}");
        assertEquals("category<{x}", new CategoryCriterion("category", "x").toString());
        assertInvalid("a={x,y;z}", "Invalid value set");
        assertInvalid("a={x", "Invalid value set");
    }

    @Test
    public void keepsValueSetsSortedWithoutRepeats() {
        final ValueSet set = new ValueSet(ValueSet.AggregationType.OR).add("c")
                .addAll(Arrays.asList(new String[] {"b", "a", "c"}));
        assertEquals(Arrays.asList(new String[] {"a", "b", "c"}), Arrays.asList(set.values()));
        assertEquals("{a;b;c}", set.toString());
        set.valueSet().clear();
        assertTrue(set.remove("b").remove("x").contains("c"));
        assertEquals(2, set.size());
        assertFalse(set.equals(new ValueSet(ValueSet.AggregationType.AND).add("a").add("c")));
        set.remove("c");
        assertEquals(new ValueSet(ValueSet.AggregationType.AND).add("a"), set);
        assertEquals(new ValueSet(ValueSet.AggregationType.AND).add("a").hashCode(), set.hashCode());
        assertTrue(set.clear().isEmpty());
        try {
            set.addAll(Arrays.asList(new String[] {"d", ""}));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("{d}", set.toString());
        }
    }

    @Test
    public void readsAndWritesFunctionCriteria() {
        final FunctionCriterion dist = (FunctionCriterion) roundTrip("dist(1,2)<5", "dist(1,2)<5");
        assertEquals("dist", dist.getAttributeName());
        assertEquals(Arrays.asList(new String[] {"1", "2"}), dist.getParameters());
        assertNull(dist.getGreaterThan());
        assertTrue(((FunctionCriterion) roundTrip("f()=3", "f()=3")).getParameters().isEmpty());
        roundTrip("1<f(a)<5", "1<f(a)<5");
        roundTrip("5>f(a)>1", "1<f(a)<5");
        roundTrip("!f(a,)>1", "!f(a,)>1");
        assertFalse(CriterionFactory.parse("f(a,b)=1").equals(CriterionFactory.parse("f(b,a)=1")));
        assertInvalid("f-g()<1", "Not a valid funcion name: f-g");
        assertInvalid("f(a<1", "parentheses");
        assertInvalid("fa)<1", "parentheses");
    }

    @Test
    public void readsAndWritesSearchCriteria() {
        final SearchCriterion search = (SearchCriterion) roundTrip("$s=red shoes;t=p1;p=x", "$s=red shoes;t=p1;p=x");
        assertEquals("red shoes", search.getSearchPhrase());
        assertEquals("p1", search.getProfile());
        assertEquals("x", search.getPassId());
        roundTrip("$s=x;p=b;t=a", "$s=x;t=a;p=b");
        assertFalse(search.equals(CriterionFactory.parse("$s=red shoes;t=p1")));
        assertInvalid("$s=x;t=a;t=b", "at most one template profile ID");
        assertInvalid("$s=x;p=a;p=b", "at most one pass ID");
        assertInvalid("$s=x;q=a", "Unexpected parameter [q=a]");
    }

    @Test
    public void escapesReservedCharacters() {
        final SingleValuedCriterion single = new SingleValuedCriterion("name", "a/b=c");
        assertEquals("name=a\\u002Fb\\u003Dc", single.toString());
        assertEquals(single, new Location("//u/en/" + single).getCriterion(0));

        final String value = "a /|:!$<>={}(),;\\u0041\\\u00e9\u20ac\tz";
        final Criterion[] criteria = {
            new SingleValuedCriterion("a", value, value + "z", true),
            new SearchCriterion(value).setProfile(value).setPassId(value),
            new MultiValuedCriterion("m", null, new ValueSet(ValueSet.AggregationType.OR).add(value).add("b"), false),
            new FunctionCriterion("f", new String[] {value, ""}, value, value + "z", false),
        };
        for (int i = 0; i < criteria.length; i++) {
            final Location location = new Location("u", "en").addCriterion(criteria[i]);
            assertEquals(criteria[i], new Location(location.toString()).getCriterion(0));
        }
        assertEquals("a\\u12G4\\", UnicodeEncoder.unescape("a\\u12G4\\"));
        assertEquals("\u00e9", UnicodeEncoder.unescape("\\u00e9"));
    }

    @Test
    public void readsBackSetMembersAndParametersHoldingSeparators() {
        final MultiValuedCriterion set = new MultiValuedCriterion("m", null,
                new ValueSet(ValueSet.AggregationType.AND).add("x,y").add("z"), false);
        final FunctionCriterion function = new FunctionCriterion("f", new String[] {"a,b", "c"}, null, "5", false);
        assertEquals(set, roundTrip(set.toString(), "m<{x\\u002Cy,z}"));
        assertEquals(function, roundTrip(function.toString(), "f(a\\u002Cb,c)<5"));
    }

    @Test
    public void validatesNamesAndReportsCriterionErrors() {
        assertTrue(CriterionFactory.isValidAttributeName("a_Z9"));
        final String[] invalid = {null, "", "a-b", "a b", "\u00e9"};
        for (int i = 0; i < invalid.length; i++) {
            assertFalse(invalid[i], CriterionFactory.isValidAttributeName(invalid[i]));
        }
        try {
            CriterionFactory.parse("a<b>c");
            fail();
        } catch (CriterionFactory.InvalidCriterionException e) {
            assertEquals("a<b>c", e.getCriterion());
            assertEquals("Criterion [a<b>c] is invalid: More than one type of operator (<, >, =)", e.getMessage());
        }
        assertInvalid("a-b=1", "Not a valid attribute name: a-b");
        assertInvalid(null, "must not be empty");
        assertInvalid("!", "must not be empty");
    }

    @Test
    public void rejectsMalformedOperators() {
        assertInvalid("a", "Invalid number of");
        assertInvalid("a=b=c", "Invalid number of");
        assertInvalid("1<a<2<3", "Invalid number of");
        assertInvalid("a<", "boundary is not specified");
        assertInvalid("<a<5", "boundary is not specified");
        assertInvalid("=1", "operand is not specified");
        assertEquals("a=", CriterionFactory.parse("a=").toString());
    }

    /** Parses the text, checks what it is written as, and that the written text reads back equal. */
    private static Criterion roundTrip(final String text, final String written) {
        final Criterion criterion = CriterionFactory.parse(text);
        assertEquals(written, criterion.toString());
        assertEquals(criterion, CriterionFactory.parse(written));
        return criterion;
    }

    private static void assertInvalid(final String text, final String detail) {
        try {
            CriterionFactory.parse(text);
            fail(text);
        } catch (CriterionFactory.InvalidCriterionException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf(detail) != -1);
        }
    }

}
