/*
 * Checks android.util.IntArray as a growable list of ints. It covers growth past the initial
 * capacity and insert, remove and set by index, with their bounds checks. It also covers resize,
 * clear, clone, wrap versus fromArray, appending a list to itself, and binary search. Most tests
 * build their input through the of helper, which appends each value in order.
 */
package local.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import android.util.IntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntArrayTest {
    private static IntArray of(int... values) {
        IntArray list = new IntArray();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    @Test
    public void growableList() {
        IntArray list = new IntArray();
        list.add(5);
        list.add(7);
        list.add(1, 6);
        assertEquals(3, list.size());
        assertEquals(6, list.get(1));
        assertArrayEquals(new int[] {5, 6, 7}, list.toArray());
        ArrayIndexOutOfBoundsException e =
                assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(3));
        assertEquals("length=3; index=3", e.getMessage());
    }

    @Test
    public void growsPastItsCapacityKeepingEveryValue() {
        // Capacities of zero, two and the default each grow to hold all 100 values, read back as i
        // * 3 at each index.
        for (IntArray list : new IntArray[] {new IntArray(0), new IntArray(2), new IntArray()}) {
            for (int i = 0; i < 100; i++) {
                list.add(i * 3);
            }
            assertEquals(100, list.size());
            for (int i = 0; i < 100; i++) {
                assertEquals(i * 3, list.get(i));
            }
        }
    }

    @Test
    public void insertsAtEachPositionAndRejectsPastTheEnd() {
        IntArray list = of(2, 4);
        // Each insert shifts later values right: [2, 4] becomes [1, 2, 4], then [1, 2, 3, 4], and
        // inserting at index 4, equal to the size, appends 5.
        list.add(0, 1);
        list.add(2, 3);
        list.add(4, 5);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, list.toArray());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.add(7, 9));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> of(1).add(-1, 9));
    }

    @Test
    public void removesFirstMiddleAndLast() {
        IntArray list = of(1, 2, 3, 4, 5);
        // Each remove shifts later values left: [1, 2, 3, 4, 5] becomes [2, 3, 4, 5], then [2, 4,
        // 5], then [2, 4], so index 2 is then past the end.
        list.remove(0);
        list.remove(1);
        list.remove(2);
        assertArrayEquals(new int[] {2, 4}, list.toArray());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.remove(2));
    }

    @Test
    public void setGetAndIndexOf() {
        IntArray list = of(10, 20, 30, 20);
        // After 30 is replaced with 35, indexOf(30) finds nothing, and indexOf(20) gives the first
        // of the two matches, index 1.
        list.set(2, 35);
        assertEquals(35, list.get(2));
        assertEquals(1, list.indexOf(20));
        assertEquals(-1, list.indexOf(30));
        assertEquals(-1, new IntArray().indexOf(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.set(4, 1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(-1));
    }

    @Test
    public void resizeClearsWhatItDropsAndRejectsNegativeSizes() {
        IntArray list = of(1, 2, 3, 4, 5);
        // Growing back after a shrink fills the new slots with zeros, not the dropped 3, 4 and 5.
        list.resize(2);
        assertArrayEquals(new int[] {1, 2}, list.toArray());
        list.resize(5);
        assertArrayEquals(new int[] {1, 2, 0, 0, 0}, list.toArray());
        list.resize(40);
        assertEquals(40, list.size());
        assertEquals(2, list.get(1));
        assertEquals(0, list.get(39));
        // A negative size is rejected with IllegalArgumentException and the size stays 40.
        assertThrows(IllegalArgumentException.class, () -> list.resize(-1));
        assertEquals(40, list.size());

        IntArray removed = of(1, 2, 3);
        // Values taken out by remove or clear do not come back when resize grows the list again:
        // [1, 2] grows to [1, 2, 0], and after a clear, resize(2) gives [0, 0].
        removed.remove(2);
        removed.resize(3);
        assertArrayEquals(new int[] {1, 2, 0}, removed.toArray());
        removed.clear();
        removed.resize(2);
        assertArrayEquals(new int[] {0, 0}, removed.toArray());
    }

    @Test
    public void clearEmptiesTheList() {
        IntArray list = of(1, 2, 3);
        list.clear();
        assertEquals(0, list.size());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(0));
        list.add(8);
        assertArrayEquals(new int[] {8}, list.toArray());
    }

    @Test
    public void cloneIsAnIndependentCopy() throws Exception {
        IntArray list = of(1, 2, 3);
        IntArray copy = list.clone();
        assertNotSame(list, copy);
        // Changes made to the copy and to the list after cloning stay separate in both directions.
        copy.set(0, 9);
        copy.add(4);
        list.set(2, 7);
        assertArrayEquals(new int[] {1, 2, 7}, list.toArray());
        assertArrayEquals(new int[] {9, 2, 3, 4}, copy.toArray());
    }

    @Test
    public void wrapSharesAndFromArrayCopies() {
        int[] values = {1, 2, 3};
        // wrap uses the given array itself, so writes through either one show in the other.
        IntArray wrapped = IntArray.wrap(values);
        values[0] = 9;
        wrapped.set(2, 8);
        assertArrayEquals(new int[] {9, 2, 8}, wrapped.toArray());
        assertEquals(8, values[2]);

        // fromArray copies the first n values, so a later write to the array is not seen. An n
        // past the array's length pads with zeros, as [0, 2, 8, 0, 0] shows, and a negative n
        // throws NegativeArraySizeException.
        IntArray copied = IntArray.fromArray(values, 2);
        values[0] = 0;
        assertArrayEquals(new int[] {9, 2}, copied.toArray());
        assertArrayEquals(new int[] {0, 2, 8, 0, 0}, IntArray.fromArray(values, 5).toArray());
        assertThrows(NegativeArraySizeException.class, () -> IntArray.fromArray(values, -1));
    }

    @Test
    public void addAllAppendsOtherListsAndItself() {
        IntArray list = of(1, 2, 3);
        list.addAll(of(4));
        assertArrayEquals(new int[] {1, 2, 3, 4}, list.toArray());
        // Appending the list to itself doubles it: four values become eight, 1 to 4 twice.
        list.addAll(list);
        assertArrayEquals(new int[] {1, 2, 3, 4, 1, 2, 3, 4}, list.toArray());
        // Appending a wrapped array to itself doubles it as well, from [5, 6] to [5, 6, 5, 6].
        IntArray full = IntArray.wrap(new int[] {5, 6});
        full.addAll(full);
        assertArrayEquals(new int[] {5, 6, 5, 6}, full.toArray());
    }

    @Test
    public void binarySearchOnASortedList() {
        IntArray list = of(2, 4, 6, 8);
        // A found value gives its index; a missing one gives the bitwise complement of where it
        // would go, so 3 gives ~1 and 9, larger than every value, gives ~4.
        assertEquals(2, list.binarySearch(6));
        assertEquals(~1, list.binarySearch(3));
        assertEquals(~4, list.binarySearch(9));
    }
}
