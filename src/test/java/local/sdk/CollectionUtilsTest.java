/*
 * Checks the behaviour of CollectionUtils that callers rely on: null and empty inputs come back as
 * the shared empty collections, and filtering and mapping keep order for lists. It also checks the
 * set result types that filter, map and add return, that add, remove and copyOf mutate or copy as
 * expected, and that forEach passes unchecked exceptions through but wraps checked ones. Each test
 * builds its own inputs, so the tests share no state and need no set-up.
 */
package local.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.ArraySet;

import com.android.internal.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {
    /**
     * Builds a mutable HashSet, so tests can compare set results by content with assertEquals
     * whatever set type CollectionUtils returns.
     */
    private static <T> Set<T> setOf(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void nullSafeHelpers() {
        List<String> names = Arrays.asList("ann", "bob", "al");
        // Filtering a list keeps the matches in input order: "ann" and "al" stay, and "bob" drops
        // out.
        assertEquals(Arrays.asList("ann", "al"), CollectionUtils.filter(names, s -> s.startsWith("a")));
        assertEquals(Arrays.asList(3, 3, 2), CollectionUtils.map(names, String::length));
        assertEquals(3, CollectionUtils.size(names));
        assertEquals(0, CollectionUtils.size(null));
        // The cast picks the List overload of add; from null it creates a new list holding only
        // "cy".
        List<String> added = CollectionUtils.add((List<String>) null, "cy");
        assertEquals(Arrays.asList("cy"), added);
    }

    @Test
    public void nullAndEmptyInputsGiveTheSharedEmptyCollections() {
        List<String> nullList = null;
        Set<String> nullSet = null;
        List<String> empty = Collections.emptyList();
        // assertSame, not assertEquals: for a null or empty input, the result must be the very
        // instance Collections.emptyList() returns, not a new empty list.
        assertSame(empty, CollectionUtils.filter(nullList, s -> true));
        assertSame(empty, CollectionUtils.filter(new ArrayList<String>(), s -> true));
        assertSame(empty, CollectionUtils.filter(nullList, String.class));
        assertSame(empty, CollectionUtils.map(nullList, s -> s));
        assertSame(empty, CollectionUtils.mapNotNull(new ArrayList<String>(), s -> s));
        assertSame(empty, CollectionUtils.emptyIfNull(nullList));
        assertSame(empty, CollectionUtils.copyOf(nullList));
        assertSame(empty, CollectionUtils.remove(nullList, "a"));
        Set<String> emptySet = Collections.emptySet();
        assertSame(emptySet, CollectionUtils.filter(nullSet, s -> true));
        assertSame(emptySet, CollectionUtils.filter(new ArraySet<String>(), s -> true));
        assertSame(emptySet, CollectionUtils.map(nullSet, s -> s));
        assertSame(emptySet, CollectionUtils.emptyIfNull(nullSet));
        assertSame(emptySet, CollectionUtils.copyOf(nullSet));
        assertSame(emptySet, CollectionUtils.remove(nullSet, "a"));
        // A non-null input comes back as the same object, even when it is empty and nothing
        // matches the removal.
        List<String> given = new ArrayList<>();
        assertSame(given, CollectionUtils.emptyIfNull(given));
        assertSame(given, CollectionUtils.remove(given, "a"));
    }

    @Test
    public void filterKeepsMatchesOfListsSetsAndClasses() {
        // A list filter that matches nothing also gives the shared empty list, so filtering 1 and
        // 3 for even numbers yields Collections.emptyList().
        assertSame(Collections.emptyList(),
                CollectionUtils.filter(Arrays.asList(1, 3), (Integer i) -> i % 2 == 0));
        assertEquals(setOf(2, 4), CollectionUtils.filter(setOf(1, 2, 3, 4), i -> i % 2 == 0));
        ArraySet<Integer> arraySet = new ArraySet<>(Arrays.asList(5, 6, 7));
        // Filtering an ArraySet returns an ArraySet when something matches, and the shared empty
        // set when nothing does, as the next assertion shows.
        Set<Integer> kept = CollectionUtils.filter(arraySet, i -> i > 5);
        assertTrue(kept instanceof ArraySet);
        assertEquals(setOf(6, 7), kept);
        assertSame(Collections.emptySet(), CollectionUtils.filter(arraySet, i -> i > 9));
        List<Object> mixed = Arrays.asList("a", 1, null, "b", 2.0);
        // Filtering by class skips the null and any element that is not an instance; Number
        // matches both the Integer 1 and the Double 2.0.
        assertEquals(Arrays.asList("a", "b"), CollectionUtils.filter(mixed, String.class));
        assertEquals(Arrays.asList(1, 2.0), CollectionUtils.filter(mixed, Number.class));
    }

    @Test
    public void mapKeepsOrderAndNullsAndMapNotNullDropsThem() {
        List<String> words = Arrays.asList("x", "", "yz");
        // map keeps a null result in the empty string's place, while mapNotNull drops it and keeps
        // the other two in order.
        assertEquals(Arrays.asList("x", null, "yz"),
                CollectionUtils.map(words, s -> s.isEmpty() ? null : s));
        assertEquals(Arrays.asList("x", "yz"),
                CollectionUtils.mapNotNull(words, s -> s.isEmpty() ? null : s));
        // A set result merges equal mapped values: 1, 2 and 3 map to 1, 0 and 1, giving {0, 1}; 1,
        // 2 and 11 map to 10, 20 and 10, giving {10, 20}.
        Set<Integer> parities = CollectionUtils.map(setOf(1, 2, 3), i -> i % 2);
        assertEquals(setOf(0, 1), parities);
        assertEquals(setOf(10, 20),
                CollectionUtils.map(new ArraySet<>(Arrays.asList(1, 2, 11)), i -> (i % 10) * 10));
    }

    @Test
    public void anyAndFindTakeTheFirstMatch() {
        List<String> words = Arrays.asList("ant", "bee", "bat");
        // find returns the first match in iteration order, so "bee" wins over "bat"; with no
        // match, find gives null and any gives false.
        assertEquals("bee", CollectionUtils.find(words, s -> s.startsWith("b")));
        assertTrue(CollectionUtils.any(words, s -> s.endsWith("t")));
        assertNull(CollectionUtils.find(words, s -> s.startsWith("c")));
        assertFalse(CollectionUtils.any(words, s -> s.startsWith("c")));
        assertFalse(CollectionUtils.any(null, s -> true));
    }

    @Test
    public void addCreatesTheCollectionWhenNeeded() {
        // Adding to the shared empty list returns a new list holding the element; adding again
        // returns that same list, now grown.
        List<String> list = CollectionUtils.add(Collections.emptyList(), "a");
        assertEquals(Arrays.asList("a"), list);
        assertSame(list, CollectionUtils.add(list, "b"));
        assertEquals(Arrays.asList("a", "b"), list);
        // Starting from null, the Set overload creates an ArraySet.
        Set<String> fromNull = CollectionUtils.add((Set<String>) null, "a");
        assertTrue(fromNull instanceof ArraySet);
        Set<String> set = CollectionUtils.add(Collections.emptySet(), "a");
        assertSame(set, CollectionUtils.add(set, "b"));
        assertEquals(setOf("a", "b"), set);
        assertEquals(setOf("a"), fromNull);
    }

    @Test
    public void removeTakesOutOneEqualElement() {
        List<Integer> list = new ArrayList<>(Arrays.asList(5, 1, 5));
        assertSame(list, CollectionUtils.remove(list, 1));
        assertEquals(Arrays.asList(5, 5), list);
        // Removing 5 from [5, 5] takes out only one equal element, leaving [5].
        CollectionUtils.remove(list, 5);
        assertEquals(Arrays.asList(5), list);
        Set<String> set = setOf("a", "b");
        assertSame(set, CollectionUtils.remove(set, "a"));
        assertEquals(setOf("b"), set);
    }

    @Test
    public void copyOfGivesANewCollection() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> listCopy = CollectionUtils.copyOf(list);
        assertNotSame(list, listCopy);
        // Changes to the source after copying never reach the copy.
        list.add("c");
        assertEquals(Arrays.asList("a", "b"), listCopy);
        Set<String> set = setOf("a");
        Set<String> setCopy = CollectionUtils.copyOf(set);
        assertNotSame(set, setCopy);
        set.add("b");
        assertEquals(setOf("a"), setCopy);
    }

    @Test
    public void forEachVisitsEveryElementAndWrapsCheckedExceptions() {
        List<Integer> seen = new ArrayList<>();
        // Set iteration order is not fixed, so the visited values are sorted before they are
        // compared.
        CollectionUtils.forEach(new ArraySet<>(Arrays.asList(3, 1, 2)), seen::add);
        CollectionUtils.forEach(setOf(7, 8), seen::add);
        Collections.sort(seen);
        assertEquals(Arrays.asList(1, 2, 3, 7, 8), seen);
        // A null set or a null action visits nothing, so the count stays at the five values
        // already seen.
        CollectionUtils.forEach((Set<Integer>) null, seen::add);
        CollectionUtils.forEach(setOf(9), null);
        assertEquals(5, seen.size());
        IOException failure = new IOException("disk");
        // A checked exception thrown by the action comes out wrapped in a RuntimeException whose
        // cause is that same exception.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> CollectionUtils.forEach(setOf(1), i -> {
                    throw failure;
                }));
        assertSame(failure, e.getCause());
        IllegalStateException unchecked = new IllegalStateException();
        // An unchecked exception is rethrown as it is, not wrapped.
        assertSame(unchecked, assertThrows(IllegalStateException.class,
                () -> CollectionUtils.forEach(setOf(1), i -> {
                    throw unchecked;
                })));
    }
}
