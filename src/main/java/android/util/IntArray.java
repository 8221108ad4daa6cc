/*
 * Keeps a growable list of primitive ints in an int array: the first mSize slots hold the
 * elements, and the slots after them are spare capacity. The public constructors and methods do no
 * list work themselves. Each one passes its arguments to a static invoke helper, which links a
 * CallSite on first use by handing a handle to the matching private $$robo$$ body to an
 * InvokeDynamicSupport bootstrap, then calls that site's target. Linked sites and handles are
 * cached in the shared static Linkage cells, and a linkage error is cached with them, so later
 * calls rethrow it. The bodies share mValues and mSize: growth goes through ensureCapacity, index
 * checks through checkBounds, and bulk moves through four arraycopy helpers that are linked the
 * same way.
 */
package android.util;

import com.android.internal.util.ArrayUtils;
import com.android.internal.util.Preconditions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

import libcore.util.EmptyArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements ShadowedObject through __robo_data__ and $$robo$getData. Being Cloneable lets the
 * clone body call super.clone without Object.clone throwing CloneNotSupportedException.
 */
public class IntArray implements Cloneable, ShadowedObject {
    /**
     * Growth step that ensureCapacity uses while the list holds fewer than 6 elements. It is
     * static and not final, so changing it affects every instance.
     */
    private static int MIN_CAPACITY_INCREMENT = 12;
    /**
     * Backing storage. Its length is the capacity, and only indexes 0 to mSize-1 are elements.
     * ensureCapacity replaces the array object when it grows. wrap makes the caller's own array
     * the storage, so writes through either side are seen by both until a growth swaps the array.
     */
    private int[] mValues;
    /**
     * Number of elements. Every body keeps it no larger than mValues.length.
     */
    private int mSize;
    /**
     * Per-instance data returned by the initializing call site. $$robo$init sets it and
     * $$robo$getData returns it. It is public, so code outside the class can read or replace it
     * directly.
     */
    public Object __robo_data__;
    /**
     * Uses the given array as storage without copying it, so the caller and the list share
     * contents. The range check limits size to 0 through array.length. A null array throws
     * NullPointerException at the length read.
     */
    private void $$robo$$android_util_IntArray$__constructor__( int[] array, int size) {
    mValues = array;
    mSize = Preconditions.checkArgumentInRange(size, 0, mValues.length, "size");
}
/**
 * Body behind IntArray(). It sets nothing, so the storage comes from the this(10) call that runs
 * before it.
 */
private void $$robo$$android_util_IntArray$__constructor__() {
}
/**
 * Capacity 0 reuses the shared EmptyArray.INT instead of allocating, so the first add must grow.
 * Size 0 is under 6, so the step is 12; the need of 1 is at least the length 0; the target 12
 * beats 1, so the new capacity is 12.
 */
private void $$robo$$android_util_IntArray$__constructor__( int initialCapacity) {
    if (initialCapacity == 0)
        mValues = EmptyArray.INT;
    else
        mValues = ArrayUtils.newUnpaddedIntArray(initialCapacity);
    mSize = 0;
}
/**
 * Wraps without copying. The list uses array itself and starts full, with size equal to
 * array.length, so the first add always allocates a larger array.
 */
private static final  IntArray $$robo$$android_util_IntArray$wrap( int[] array) {
    return new IntArray(array, array.length);
}
/**
 * Copies first, so later writes to array do not reach the list. Arrays.copyOf truncates when size
 * is smaller and pads with zeros when it is larger: a 3-element array with size 5 gives the three
 * values followed by 0, 0. A negative size throws NegativeArraySizeException.
 */
private static final  IntArray $$robo$$android_util_IntArray$fromArray( int[] array,  int size) {
    return wrap(Arrays.copyOf(array, size));
}
/**
 * Changes the element count in place. Any slot that becomes an element without being written reads
 * as 0.
 */
private final  void $$robo$$android_util_IntArray$resize( int newSize) {
    Preconditions.checkArgumentNonnegative(newSize);
    // When the new size fits in the current array, slots from the smaller of the old and new size
    // to the end of the array are zeroed, so values left behind by remove or clear never come back.
    // For example, a 16-slot array resized from 8 to 5 clears slots 5 to 15.
    if (newSize <= mValues.length) {
        Arrays.fill(mValues, Math.min(mSize, newSize), mValues.length, 0);
    } else {
        // Here newSize exceeds mValues.length, so the need equals newSize and ensureCapacity
        // always allocates. For example, size 4, length 10 and newSize 30 request 26 more; the
        // step target 16 is below 30, so the capacity becomes 30. Only the old elements are
        // copied, and the rest of the new array is already zero, as in any new Java array.
        ensureCapacity(newSize - mSize);
    }

    // Assigned last because both the fill and the growth read the old mSize.
    mSize = newSize;
}
/**
 * Appends by inserting at index mSize. The insert body accepts that index because it raises the
 * size before its bounds check.
 */
private final  void $$robo$$android_util_IntArray$add( int value) {
    add(mSize, value);
}
/**
 * Inserts value at index and shifts later elements one slot right. index may be anything from 0 to
 * the current size inclusive.
 */
private final  void $$robo$$android_util_IntArray$add( int index,  int value) {
    // Capacity is secured before anything moves, so the shift below always has a free slot at the
    // end.
    ensureCapacity(1);
    // Counted while mSize is still the old size: the number of elements at or after index that
    // must move. For size 5 and index 2 it is 3; for an append at index 5 it is 0.
    int rightSegment = mSize - index;
    // Raising the size before the check makes index equal to the old size pass checkBounds, which
    // allows appends. A negative index, or one past the old size, still throws.
    mSize++;
    checkBounds(index);
    // Skipped for appends, where nothing follows index. The shift copies within one array with
    // overlapping ranges, which the copy must handle the way System.arraycopy does.
    if (rightSegment != 0) {
        // Shift the elements after the index one slot to the right.
        arraycopyInsert(mValues, index, mValues, index + 1, rightSegment);
    }
    mValues[index] = value;
}
/**
 * Searches only the first mSize slots, so spare capacity is never considered. As with any binary
 * search, the elements must be in ascending order for the result to mean anything.
 * ContainerHelpers decides what a miss returns.
 */
private final  int $$robo$$android_util_IntArray$binarySearch( int value) {
    return ContainerHelpers.binarySearch(mValues, mSize, value);
}
/**
 * Appends every element of values, in order, after the current ones. An empty values runs only the
 * capacity check and copies nothing.
 */
private final  void $$robo$$android_util_IntArray$addAll( IntArray values) {
    int count = values.mSize;
    // Grows first so the copy fits; the copy then writes from mSize, the current end.
    ensureCapacity(count);
    arraycopyAppend(values.mValues, 0, mValues, mSize, count);
    mSize += count;
}
/**
 * Guarantees room for count more elements past mSize. When that is needed it replaces mValues with
 * a larger array, and only the first mSize values carry over.
 */
private final  void $$robo$$android_util_IntArray$ensureCapacity( int count) {
    int currentSize = mSize;
    int minCapacity = currentSize + count;
    // Grows even when the need exactly equals the length. With length 10 and size 4, count 6 grows
    // while count 5 does not, so a full list always grows on its next add.
    if (minCapacity >= mValues.length) {
        int increment;
        // Small lists grow by a fixed 12 slots and larger ones by half their size. For size 10 the
        // step is 10 >> 1 = 5.
        if (currentSize < 6) {
            increment = MIN_CAPACITY_INCREMENT;
        } else {
            increment = currentSize >> 1;
        }

        // Takes the step target unless the request needs more. Size 10 with count 1: target 15
        // beats the needed 11, so the capacity is 15. Size 3 with count 20: target 15 is below the
        // needed 23, so the capacity is 23.
        int targetCap = currentSize + increment;
        int newCapacity;
        if (targetCap <= minCapacity) {
            newCapacity = minCapacity;
        } else {
            newCapacity = targetCap;
        }

        int[] newValues = ArrayUtils.newUnpaddedIntArray(newCapacity);
        // Copies only live elements; old slots past mSize are dropped. Source and destination are
        // different arrays, so nothing overlaps.
        arraycopyGrow(mValues, 0, newValues, 0, currentSize);
        mValues = newValues;
    }
}
/**
 * Only resets the count. Old values stay in mValues until they are overwritten or zeroed by
 * resize, and the capacity is kept for reuse.
 */
private final  void $$robo$$android_util_IntArray$clear() {
    mSize = 0;
}
/**
 * super.clone copies the fields, which alone would leave both lists sharing one mValues. Cloning
 * the array too lets each list change without affecting the other. __robo_data__ is copied as the
 * same reference.
 */
private final  IntArray $$robo$$android_util_IntArray$clone() throws CloneNotSupportedException {
    IntArray clone = (IntArray)super.clone();
    clone.mValues = mValues.clone();
    return clone;
}
/**
 * Checked against mSize, not the array length, so spare-capacity slots cannot be read.
 */
private final  int $$robo$$android_util_IntArray$get( int index) {
    checkBounds(index);
    return mValues[index];
}
/**
 * Overwrites an existing element only; to extend the list use add or resize.
 */
private final  void $$robo$$android_util_IntArray$set( int index,  int value) {
    checkBounds(index);
    mValues[index] = value;
}
/**
 * Scans the live elements in order and returns the first match, or -1 when the value is absent or
 * the list is empty. Unlike binarySearch it needs no ordering: for 4, 7, 7 and value 7 it returns
 * 1.
 */
private final  int $$robo$$android_util_IntArray$indexOf( int value) {
    int n = mSize;
    for (int i = 0; i < n; i++) {
        if (mValues[i] == value) {
            return i;
        }
    }
    return -1;
}
/**
 * Removes by shifting the tail left one slot. For size 5 and index 1, three elements move from
 * slots 2 to 4 into slots 1 to 3. The last old slot keeps its stale value, which now lies past
 * mSize.
 */
private final  void $$robo$$android_util_IntArray$remove( int index) {
    checkBounds(index);
    arraycopyRemove(mValues, index + 1, mValues, index, mSize - index - 1);
    mSize--;
}
private final  int $$robo$$android_util_IntArray$size() {
    return mSize;
}
/**
 * Returns a new array of exactly mSize elements, so callers cannot reach the backing storage.
 */
private final  int[] $$robo$$android_util_IntArray$toArray() {
    return Arrays.copyOf(mValues, mSize);
}
/**
 * Valid indexes are 0 to mSize-1. The message reports both values: index 3 in a 3-element list
 * gives "length=3; index=3".
 */
private final  void $$robo$$android_util_IntArray$checkBounds( int index) {
    if (index < 0 || mSize <= index) {
        throw new ArrayIndexOutOfBoundsException("length=" + mSize + "; index=" + index);
    }
}

private void __constructor__( int[] array, int size) {
        $$robo$$android_util_IntArray$__constructor__(array, size);
    }

/**
 * Runs $$robo$init before the body, so __robo_data__ is already set while the body executes. wrap,
 * and through it fromArray, create lists only through this constructor.
 */
private IntArray( int[] array, int size) {
        $$robo$init();
        invokeConstructorWithArray(this, array, size);
    }

private void __constructor__() {
        $$robo$$android_util_IntArray$__constructor__();
    }

/**
 * this(10) first runs the capacity constructor, which gives a 10-slot array and sets
 * __robo_data__. The $$robo$init call here links again only if that data is still null, and the
 * default body adds nothing.
 */
public IntArray() {
        this(10);
        $$robo$init();
        invokeDefaultConstructor(this);
    }

private void __constructor__( int initialCapacity) {
        $$robo$$android_util_IntArray$__constructor__(initialCapacity);
    }

/**
 * Sets up the per-instance data before the capacity body is linked and run.
 */
public IntArray( int initialCapacity) {
        $$robo$init();
        invokeCapacityConstructor(this, initialCapacity);
    }

/**
 * Goes through a static call site, not the instance sites used by the other public methods.
 */
public static IntArray wrap( int[] array) {
        return invokeWrap(array);
    }

public static IntArray fromArray( int[] array, int size) {
        return invokeFromArray(array, size);
    }

public void resize( int newSize) {
        invokeResize(this, newSize);
    }

/**
 * The two add overloads each have their own call site and cell, told apart by method type.
 */
public void add( int value) {
        invokeAddValue(this, value);
    }

public void add( int index, int value) {
        invokeAddAt(this, index, value);
    }

public int binarySearch( int value) {
        return invokeBinarySearch(this, value);
    }

public void addAll( IntArray values) {
        invokeAddAll(this, values);
    }

/**
 * The private growth helper is also routed through a call site, so the bodies reach each other the
 * same way outside callers do.
 */
private void ensureCapacity( int count) {
        invokeEnsureCapacity(this, count);
    }

public void clear() {
        invokeClear(this);
    }

/**
 * Besides CloneNotSupportedException, any Throwable from the call site reaches the caller
 * unchanged through Linkage.pass.
 */
@Override
public IntArray clone() throws CloneNotSupportedException {
        return invokeClone(this);
    }

public int get( int index) {
        return invokeGet(this, index);
    }

public void set( int index, int value) {
        invokeSet(this, index, value);
    }

public int indexOf( int value) {
        return invokeIndexOf(this, value);
    }

public void remove( int index) {
        invokeRemove(this, index);
    }

public int size() {
        return invokeSize(this);
    }

public int[] toArray() {
        return invokeToArray(this);
    }

private void checkBounds( int index) {
        invokeCheckBounds(this, index);
    }

/**
 * Requests the per-instance data only while the field is null. Constructors call this before their
 * bodies; a null result leaves the field to be requested again on the next call.
 */
protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

/**
 * Returns the field as it stands, without initializing it.
 */
public Object $$robo$getData() {
        return __robo_data__;
    }

/**
 * Shifts elements right within one array for the insert. Cell 0 caches a site linked by name
 * "arraycopy", the arraycopyType shape and the owner name "java.lang.System".
 */
private static void arraycopyInsert( int[] src, int srcPos, int[] dest, int destPos, int length) {
        Linkage linkageInsert = Linkage.cells.get(0);
        // On first use the site is linked here. Threads racing at this point may each build one,
        // but keep stores only the first, and every caller uses the stored cell.
        if (linkageInsert == null) {
            try {
                linkageInsert = Linkage.keep(0, Linkage.site(intrinsicBootstrap(), MethodHandles.lookup(), "arraycopy", arraycopyType(), "java.lang.System"), null);
            } catch (LinkageError e) {
                // A failed link is cached too, so each later call rethrows the same error instead
                // of retrying.
                linkageInsert = Linkage.keep(0, null, e);
            }
        }

        // invokeExact needs the exact static argument types. They match because Linkage.site
        // checked the target type against arraycopyType.
        try {
            ((CallSite) linkageInsert.get()).getTarget().invokeExact(src, srcPos, dest, destPos, length);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(t);
        }
    }

/**
 * Handle to InvokeDynamicSupport.bootstrapIntrinsic, shared by the four arraycopy sites through
 * cell 1. A missing or inaccessible method is turned into a cached LinkageError by failure.
 */
private static java.lang.invoke.MethodHandle intrinsicBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapIntrinsic", intrinsicBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Takes a Lookup, name, MethodType and String and returns a CallSite. The final String receives
 * the owner class name.
 */
private static java.lang.invoke.MethodType intrinsicBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class});
    }

/**
 * (int[], int, int[], int, int) returning void, the same parameter shape as System.arraycopy.
 */
private static java.lang.invoke.MethodType arraycopyType() {
        return MethodType.methodType(void.class, new Class<?>[] {int[].class, int.class, int[].class, int.class, int.class});
    }

/**
 * The same copy, linked in its own cell 2. addAll uses it to append another list's elements at the
 * end.
 */
private static void arraycopyAppend( int[] src, int srcPos, int[] dest, int destPos, int length) {
        Linkage linkageAppend = Linkage.cells.get(2);
        if (linkageAppend == null) {
            try {
                linkageAppend = Linkage.keep(2, Linkage.site(intrinsicBootstrap(), MethodHandles.lookup(), "arraycopy", arraycopyType(), "java.lang.System"), null);
            } catch (LinkageError e) {
                linkageAppend = Linkage.keep(2, null, e);
            }
        }

        try {
            ((CallSite) linkageAppend.get()).getTarget().invokeExact(src, srcPos, dest, destPos, length);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Cell 3. ensureCapacity uses it to move the live elements into the newly allocated array.
 */
private static void arraycopyGrow( int[] src, int srcPos, int[] dest, int destPos, int length) {
        Linkage linkageGrow = Linkage.cells.get(3);
        if (linkageGrow == null) {
            try {
                linkageGrow = Linkage.keep(3, Linkage.site(intrinsicBootstrap(), MethodHandles.lookup(), "arraycopy", arraycopyType(), "java.lang.System"), null);
            } catch (LinkageError e) {
                linkageGrow = Linkage.keep(3, null, e);
            }
        }

        try {
            ((CallSite) linkageGrow.get()).getTarget().invokeExact(src, srcPos, dest, destPos, length);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Cell 4. remove uses it to shift the tail left within one array.
 */
private static void arraycopyRemove( int[] src, int srcPos, int[] dest, int destPos, int length) {
        Linkage linkageRemove = Linkage.cells.get(4);
        if (linkageRemove == null) {
            try {
                linkageRemove = Linkage.keep(4, Linkage.site(intrinsicBootstrap(), MethodHandles.lookup(), "arraycopy", arraycopyType(), "java.lang.System"), null);
            } catch (LinkageError e) {
                linkageRemove = Linkage.keep(4, null, e);
            }
        }

        try {
            ((CallSite) linkageRemove.get()).getTarget().invokeExact(src, srcPos, dest, destPos, length);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Links the site for the private (int[], int) body through the general bootstrap, passing the name
 * "__constructor__", a site type with the instance first, and the body's handle.
 */
private static void invokeConstructorWithArray( IntArray instance, int[] array, int size) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "__constructor__", constructorWithArrayType(), constructorWithArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, array, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Handle to InvokeDynamicSupport.bootstrap, held in cell 6 and shared by every instance-method and
 * constructor site.
 */
private static MethodHandle bootstrap() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * (Lookup, String, MethodType, MethodHandle, int) returning CallSite. This matches the five
 * arguments the invoke helpers pass after the bootstrap handle, and the static bootstrap is looked
 * up with the same shape.
 */
private static java.lang.invoke.MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class});
    }

/**
 * Site type for the array constructor: the receiver first, then the body's own parameters.
 */
private static java.lang.invoke.MethodType constructorWithArrayType() {
        return MethodType.methodType(void.class, new Class<?>[] {IntArray.class, int[].class, int.class});
    }

/**
 * findSpecial binds the private body without virtual dispatch and puts the IntArray receiver in
 * front. That turns intArrayCtorType's (int[], int)void into (IntArray, int[], int)void, which is
 * what constructorWithArrayType expects.
 */
private static java.lang.invoke.MethodHandle constructorWithArrayHandle() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$__constructor__", intArrayCtorType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(7, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * The array body's own parameters, without the receiver.
 */
private static java.lang.invoke.MethodType intArrayCtorType() {
        return MethodType.methodType(void.class, new Class<?>[] {int[].class, int.class});
    }

/**
 * Site for the no-argument body in cell 8; its type holds only the receiver.
 */
private static void invokeDefaultConstructor( IntArray instance) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "__constructor__", intArrayVoidType(), defaultConstructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType intArrayVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {IntArray.class});
    }

/**
 * Handle for the empty no-argument body in cell 9. noArgVoidType becomes (IntArray)void once
 * findSpecial adds the receiver.
 */
private static java.lang.invoke.MethodHandle defaultConstructorHandle() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$__constructor__", noArgVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(9, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType noArgVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {});
    }

/**
 * Site for the capacity body in cell 10. Its (IntArray, int)void shape is shared with resize,
 * add(int), ensureCapacity, remove and checkBounds.
 */
private static void invokeCapacityConstructor( IntArray instance, int initialCapacity) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrap(), MethodHandles.lookup(), "__constructor__", intArrayIntVoidType(), capacityConstructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, initialCapacity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType intArrayIntVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {IntArray.class, int.class});
    }

/**
 * Handle for the capacity body in cell 11. findSpecial selects by name and parameter types, so
 * intVoidType picks the (int) overload among the three bodies with this name.
 */
private static java.lang.invoke.MethodHandle capacityConstructorHandle() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$__constructor__", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(11, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType intVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {int.class});
    }

/**
 * wrap is static, so its site uses the static bootstrap and a type with no receiver. The result is
 * cast to IntArray so the call matches the site type for invokeExact.
 */
private static IntArray invokeWrap( int[] array) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(staticBootstrap(), MethodHandles.lookup(), "wrap", wrapType(), wrapHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }

        try {
            return (IntArray) ((CallSite) linkage.get()).getTarget().invokeExact(array);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Handle to InvokeDynamicSupport.bootstrapStatic in cell 13. It is looked up with the same
 * parameter types as bootstrap, and only the wrap and fromArray sites use it.
 */
private static java.lang.invoke.MethodHandle staticBootstrap() {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapStatic", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(13, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * (int[])IntArray serves both as the site type and for looking up the static body, because
 * findStatic adds no receiver.
 */
private static java.lang.invoke.MethodType wrapType() {
        return MethodType.methodType(IntArray.class, new Class<?>[] {int[].class});
    }

private static java.lang.invoke.MethodHandle wrapHandle() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, MethodHandles.lookup().findStatic(IntArray.class, "$$robo$$android_util_IntArray$wrap", wrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(14, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Static site for fromArray in cell 15, linked like wrap, with the body's handle from cell 16.
 */
private static IntArray invokeFromArray( int[] array, int size) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(staticBootstrap(), MethodHandles.lookup(), "fromArray", fromArrayType(), fromArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }

        try {
            return (IntArray) ((CallSite) linkage.get()).getTarget().invokeExact(array, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType fromArrayType() {
        return MethodType.methodType(IntArray.class, new Class<?>[] {int[].class, int.class});
    }

private static java.lang.invoke.MethodHandle fromArrayHandle() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, MethodHandles.lookup().findStatic(IntArray.class, "$$robo$$android_util_IntArray$fromArray", fromArrayType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(16, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for resize in cell 17; the body's handle comes from cell 18.
 */
private static void invokeResize( IntArray instance, int newSize) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrap(), MethodHandles.lookup(), "resize", intArrayIntVoidType(), resizeHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, newSize);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle resizeHandle() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$resize", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(18, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for add(int) in cell 19. The add sites differ only in type: (IntArray, int)void here and
 * (IntArray, int, int)void for the insert.
 */
private static void invokeAddValue( IntArray instance, int value) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrap(), MethodHandles.lookup(), "add", intArrayIntVoidType(), addValueHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * intVoidType picks the one-argument add body; addAtHandle uses intIntVoidType for the
 * two-argument one.
 */
private static java.lang.invoke.MethodHandle addValueHandle() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$add", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(20, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for the insert overload in cell 21, with its body's handle in cell 22.
 */
private static void invokeAddAt( IntArray instance, int index, int value) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrap(), MethodHandles.lookup(), "add", intArrayIntIntVoidType(), addAtHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * (IntArray, int, int)void, shared by the insert and set sites.
 */
private static java.lang.invoke.MethodType intArrayIntIntVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {IntArray.class, int.class, int.class});
    }

private static java.lang.invoke.MethodHandle addAtHandle() {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$add", intIntVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(22, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType intIntVoidType() {
        return MethodType.methodType(void.class, new Class<?>[] {int.class, int.class});
    }

/**
 * Site for binarySearch in cell 23. The (int) cast on the result matches the site's int return, so
 * invokeExact does not fail on type.
 */
private static int invokeBinarySearch( IntArray instance, int value) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrap(), MethodHandles.lookup(), "binarySearch", intArrayIntReturnsIntType(), binarySearchHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * (IntArray, int)int, shared by the binarySearch, get and indexOf sites.
 */
private static java.lang.invoke.MethodType intArrayIntReturnsIntType() {
        return MethodType.methodType(int.class, new Class<?>[] {IntArray.class, int.class});
    }

private static java.lang.invoke.MethodHandle binarySearchHandle() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$binarySearch", intReturnsIntType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(24, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType intReturnsIntType() {
        return MethodType.methodType(int.class, new Class<?>[] {int.class});
    }

/**
 * Site for addAll in cell 25. The arguments are the target list, then the source list.
 */
private static void invokeAddAll( IntArray instance,  IntArray values) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrap(), MethodHandles.lookup(), "addAll", addAllType(), addAllHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, values);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType addAllType() {
        return MethodType.methodType(void.class, new Class<?>[] {IntArray.class, IntArray.class});
    }

/**
 * intArrayVoidType is reused here as the body's own parameter list, (IntArray)void, which
 * findSpecial extends to (IntArray, IntArray)void.
 */
private static java.lang.invoke.MethodHandle addAllHandle() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$addAll", intArrayVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(26, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for the private growth helper in cell 27, with its handle in cell 28.
 */
private static void invokeEnsureCapacity( IntArray instance, int count) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrap(), MethodHandles.lookup(), "ensureCapacity", intArrayIntVoidType(), ensureCapacityHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, count);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle ensureCapacityHandle() {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$ensureCapacity", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(28, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for clear in cell 29; the site type is the receiver alone.
 */
private static void invokeClear( IntArray instance) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrap(), MethodHandles.lookup(), "clear", intArrayVoidType(), clearHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle clearHandle() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$clear", noArgVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(30, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for clone in cell 31. A CloneNotSupportedException from the body reaches the caller through
 * pass.
 */
private static IntArray invokeClone( IntArray instance) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrap(), MethodHandles.lookup(), "clone", intArrayReturnsIntArrayType(), cloneHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }

        try {
            return (IntArray) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType intArrayReturnsIntArrayType() {
        return MethodType.methodType(IntArray.class, new Class<?>[] {IntArray.class});
    }

private static java.lang.invoke.MethodHandle cloneHandle() {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$clone", noArgReturnsIntArrayType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(32, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType noArgReturnsIntArrayType() {
        return MethodType.methodType(IntArray.class, new Class<?>[] {});
    }

/**
 * Site for get in cell 33; the result is cast to int to match the site type.
 */
private static int invokeGet( IntArray instance, int index) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrap(), MethodHandles.lookup(), "get", intArrayIntReturnsIntType(), getHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle getHandle() {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$get", intReturnsIntType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(34, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for set in cell 35, using the same type as the insert site.
 */
private static void invokeSet( IntArray instance, int index, int value) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrap(), MethodHandles.lookup(), "set", intArrayIntIntVoidType(), setHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle setHandle() {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$set", intIntVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(36, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for indexOf in cell 37; the result is cast to int to match the site type.
 */
private static int invokeIndexOf( IntArray instance, int value) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrap(), MethodHandles.lookup(), "indexOf", intArrayIntReturnsIntType(), indexOfHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle indexOfHandle() {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$indexOf", intReturnsIntType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(38, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for remove in cell 39, with its body's handle in cell 40.
 */
private static void invokeRemove( IntArray instance, int index) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrap(), MethodHandles.lookup(), "remove", intArrayIntVoidType(), removeHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle removeHandle() {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$remove", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(40, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Site for size in cell 41. Even this plain read goes through the linked call.
 */
private static int invokeSize( IntArray instance) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrap(), MethodHandles.lookup(), "size", intArrayReturnsIntType(), sizeHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * (IntArray)int, used only by the size site.
 */
private static java.lang.invoke.MethodType intArrayReturnsIntType() {
        return MethodType.methodType(int.class, new Class<?>[] {IntArray.class});
    }

private static java.lang.invoke.MethodHandle sizeHandle() {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$size", noArgReturnsIntType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(42, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType noArgReturnsIntType() {
        return MethodType.methodType(int.class, new Class<?>[] {});
    }

/**
 * Site for toArray in cell 43; the result is cast to int[] to match the site type.
 */
private static int[] invokeToArray( IntArray instance) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrap(), MethodHandles.lookup(), "toArray", intArrayReturnsIntArrayOfType(), toArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }

        try {
            return (int[]) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodType intArrayReturnsIntArrayOfType() {
        return MethodType.methodType(int[].class, new Class<?>[] {IntArray.class});
    }

private static java.lang.invoke.MethodHandle toArrayHandle() {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$toArray", noArgReturnsIntArrayOfType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(44, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

private static java.lang.invoke.MethodType noArgReturnsIntArrayOfType() {
        return MethodType.methodType(int[].class, new Class<?>[] {});
    }

/**
 * Site for checkBounds in cell 45. Since checkBounds itself forwards here, each checked access
 * makes a linked call.
 */
private static void invokeCheckBounds( IntArray instance, int index) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrap(), MethodHandles.lookup(), "checkBounds", intArrayIntVoidType(), checkBoundsHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

private static java.lang.invoke.MethodHandle checkBoundsHandle() {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, MethodHandles.lookup().findSpecial(IntArray.class, "$$robo$$android_util_IntArray$checkBounds", intVoidType(), IntArray.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(46, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(46, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * Links the per-instance data site through bootstrapInit with only a name and a type, no body
 * handle, and returns whatever its target gives for this instance.
 */
private static Object invokeInitializing( IntArray instance) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(initBootstrap(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(47, null, e);
            }
        }

        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

/**
 * Handle to InvokeDynamicSupport.bootstrapInit in cell 48, the last of the 49 cells.
 */
private static MethodHandle initBootstrap() {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(48, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(48, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

/**
 * (Lookup, String, MethodType) returning CallSite: the three arguments passed for the initializing
 * site.
 */
private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

/**
 * (IntArray)Object: the instance goes in, and the value stored in __robo_data__ comes out.
 */
private static MethodType initSiteType() {
        return MethodType.methodType(Object.class, new Class<?>[] {IntArray.class});
    }


// Lazily linked call sites and method handles, cached per cell together with any linkage failure.
private static final class Linkage {
        /**
         * Indexes 0 to 48, each owned by exactly one helper in this class. A cell changes only
         * from null to a Linkage, once, and never changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(49);
        /**
         * The linked CallSite or MethodHandle on success; null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get throws it.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell. When threads race, the first stored Linkage wins
         * and every caller returns that one, including threads whose own value was discarded.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached error on every call, so one failed link makes each later use of that
         * cell fail the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with args and requires a CallSite whose target type equals the
         * requested site type, which is what lets callers use invokeExact. Errors pass through
         * unchanged. Any other Throwable, including the ClassCastException and
         * WrongMethodTypeException raised here, is wrapped in BootstrapMethodError, a LinkageError
         * that the callers cache.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[0] is the Lookup and args[1] the name, so args[2] is the MethodType in
                // every call in this class.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A cause that is already a
         * LinkageError is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself, so the lookup failure stays visible in stack traces.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Throws t itself. T is inferred as RuntimeException at each call, so checked exceptions
         * get past the compiler without a throws clause. It never returns; the return type only
         * lets callers write throw Linkage.pass(t), so the compiler sees that path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
