package local.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.IntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntArrayTest {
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
}
