/*
 * Null-tolerant list and set helpers (filter, map, find, add, remove, copy and iterate) whose
 * public static methods do not run their bodies directly but route every call through a lazily
 * linked CallSite. Each public method forwards to a link method. On first use, that link method
 * builds a call site from an InvokeDynamicSupport bootstrap handle, the method name, its
 * MethodType and a handle to the matching private $$robo$$ body, then invokes the site's target
 * with invokeExact. Built sites, handles and any linking error are stored once per fixed slot in
 * Linkage.cells and shared by all later calls and threads. Several bodies call the public size,
 * emptyIfNull and find, so those nested calls take the same linked path.
 */
package com.android.internal.util;

import android.util.ArraySet;
import android.util.ExceptionUtils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.function.Predicate;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Holds only static helpers plus the ShadowedObject data field; the private constructor runs
 * per-instance setup before the linked constructor call.
 */
public class CollectionUtils implements ShadowedObject {

    /**
     * Empty body that constructorHandle finds by this exact name and the type ()void, so renaming
     * it or adding parameters makes that lookup fail.
     */
    private void $$robo$$com_android_internal_util_CollectionUtils$__constructor__() {
    }

    /**
     * Walks by index up to size(list), so a null list runs zero iterations. result stays null
     * until the first match is handed to ArrayUtils.add, and emptyIfNull turns a no-match null
     * into Collections.emptyList(). Example: [1, 2, 3, 4] with an is-even predicate gives [2, 4].
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$filter(
            List<T> list,
            Predicate<? super T> predicate
    ) {
        ArrayList<T> result = null;
        // The bound is re-read on every pass through the public size method, which goes through
        // the linked size call site.
        for (int i = 0; i < size(list); i++) {
            T item = list.get(i);
            if (predicate.test(item)) {
                result = ArrayUtils.add(result, item);
            }
        }
        return emptyIfNull(result);
    }

    private static final <T> Set<T> $$robo$$com_android_internal_util_CollectionUtils$filter(
            Set<T> set,
            Predicate<? super T> predicate
    ) {
        // Null and zero-size sets return the shared immutable empty set without calling the
        // predicate at all.
        if (set == null || set.size() == 0) {
            return Collections.emptySet();
        }

        ArraySet<T> result = null;
        // An ArraySet is read by index with valueAt instead of through an iterator; any other set
        // uses the for-each loop. Both branches feed matches into the same null-start result.
        if (set instanceof ArraySet) {
            ArraySet<T> arraySet = (ArraySet<T>) set;

            final int size = arraySet.size();
            for (int i = 0; i < size; i++) {
                T item = arraySet.valueAt(i);
                if (predicate.test(item)) {
                    result = ArrayUtils.add(result, item);
                }
            }
        } else {
            for (T item : set) {
                if (predicate.test(item)) {
                    result = ArrayUtils.add(result, item);
                }
            }
        }
        // When nothing matched, result is still null and becomes Collections.emptySet().
        return emptyIfNull(result);
    }


    /**
     * Applies f once per element in index order and keeps every result, nulls included, so a
     * non-empty input of n elements gives n outputs. Input that ArrayUtils.isEmpty reports empty
     * gives the immutable Collections.emptyList().
     */
    private static final <I, O> List<O> $$robo$$com_android_internal_util_CollectionUtils$map(
            List<I> cur,
            Function<? super I, ? extends O> f
    ) {
        if (ArrayUtils.isEmpty(cur)) {
            return Collections.emptyList();
        } else {
            // The non-empty branch always returns a fresh mutable ArrayList, never the input list.
            ArrayList<O> result = new ArrayList<O>();
            for (int i = 0; i < cur.size(); i++) {
                result.add(f.apply(cur.get(i)));
            }
            return result;
        }
    }

    /**
     * Results go into a new ArraySet, so inputs that f maps to equal outputs collapse. Example:
     * {1, 2, 3} with x -> x % 2 yields {1, 0}, giving two elements from three.
     */
    private static final <I, O> Set<O> $$robo$$com_android_internal_util_CollectionUtils$map(
            Set<I> cur,
            Function<? super I, ? extends O> f
    ) {
        if (ArrayUtils.isEmpty(cur)) {
            return Collections.emptySet();
        } else {
            ArraySet<O> result = new ArraySet<>();
            // Same index-based valueAt walk for ArraySet input as in the Set filter; other sets
            // are iterated.
            if (cur instanceof ArraySet) {
                ArraySet<I> arraySet = (ArraySet<I>) cur;

                final int size = arraySet.size();
                for (int i = 0; i < size; i++) {
                    result.add(f.apply(arraySet.valueAt(i)));
                }
            } else {
                for (I item : cur) {
                    result.add(f.apply(item));
                }
            }
            return result;
        }
    }

    /**
     * Like the List map, but drops each null that f returns. Example: ["1", "x", "3"] with a
     * parser returning null on failure gives [1, 3]. When every result is null, the return is an
     * empty mutable ArrayList, not Collections.emptyList().
     */
    private static final <I, O> List<O> $$robo$$com_android_internal_util_CollectionUtils$mapNotNull(
            List<I> cur,
            Function<? super I, ? extends O> f
    ) {
        if (ArrayUtils.isEmpty(cur)) {
            return Collections.emptyList();
        } else {
            ArrayList<O> result = new ArrayList<O>();
            for (int i = 0; i < cur.size(); i++) {
                final O val = f.apply(cur.get(i));
                if (val != null) {
                    result.add(val);
                }
            }
            return result;
        }
    }

    /**
     * Return empty list if given list is null. Useful for for-each clauses.
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$emptyIfNull(
            List<T> cur
    ) {
        // A non-null list comes back as the same instance, so changes made through the result
        // reach the caller's list; only null is replaced, by the shared immutable empty list.
        return cur == null ? Collections.emptyList() : cur;
    }

    /**
     * Return empty set if given set is null. Useful for for-each clauses.
     */
    private static final <T> Set<T> $$robo$$com_android_internal_util_CollectionUtils$emptyIfNull(
            Set<T> cur
    ) {
        // Same rule for sets: non-null input is returned as is, and null becomes the immutable
        // Collections.emptySet().
        return cur == null ? Collections.emptySet() : cur;
    }

    /**
     * Returns size of the collection if it is a non-null reference, otherwise 0.
     */
    private static final int $$robo$$com_android_internal_util_CollectionUtils$size(
            Collection<?> cur
    ) {
        // Serves as the loop bound in the List filter, which is how that method tolerates a null
        // list.
        return cur != null ? cur.size() : 0;
    }

    /**
     * Keeps the elements for which tClass.isInstance is true. isInstance is false for null, so
     * null elements are always dropped. Example: [1, "a", 2L] with Integer.class gives [1].
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$filter(
            List<?> list,
            Class<T> tClass
    ) {
        if (ArrayUtils.isEmpty(list)) {
            return Collections.emptyList();
        } else {
            ArrayList<T> result = null;
            for (int i = 0; i < list.size(); i++) {
                final Object item = list.get(i);
                if (tClass.isInstance(item)) {
                    // The unchecked cast holds because isInstance has just confirmed the element's
                    // type.
                    result = ArrayUtils.add(result, (T) item);
                }
            }
            return emptyIfNull(result);
        }
   }

    /**
     * Tests find's result for non-null, so a list whose only matching element is itself null
     * reports false. Example: [null] with an is-null predicate returns false.
     */
    private static final <T> boolean $$robo$$com_android_internal_util_CollectionUtils$any(
            List<T> items,
            Predicate<T> predicate
    ) {
        return find(items, predicate) != null;
    }

    /**
     * Returns the first element in index order that passes the predicate and stops there, so later
     * elements are never tested. Input reported empty by ArrayUtils.isEmpty, or no match, gives
     * null.
     */
    private static final <T> T $$robo$$com_android_internal_util_CollectionUtils$find(
            List<T> items,
            Predicate<T> predicate
    ) {
        if (ArrayUtils.isEmpty(items)) {
            return null;
        } else {
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                if (predicate.test(item)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Adds the value into the collection, creating the collection as necessary.
     * This is typically used for instantiation of a collection when a single element is found
     * that would otherwise require no collection ending up being used.
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$add(
            List<T> cur,
            T val
    ) {
        // Only the shared Collections.emptyList() instance is recognised, by identity, and
        // replaced with a new ArrayList, because that instance rejects add. Other lists receive
        // val directly. Callers must keep the returned list, since it may differ from cur:
        // add(null, "a") returns a new ["a"].
        if (cur == null || cur == Collections.emptyList()) {
            cur = new ArrayList<>();
        }
        cur.add(val);
        return cur;
    }

   /**
     * Adds the value into the collection, creating the collection as necessary.
     * This is typically used for instantiation of a collection when a single element is found
     * that would otherwise require no collection ending up being used.
     */
    private static final <T> Set<T> $$robo$$com_android_internal_util_CollectionUtils$add(
            Set<T> cur,
            T val
    ) {
        // Same identity check against Collections.emptySet(), replaced with a new ArraySet. Adding
        // an element already present leaves the set's size unchanged, per Set rules.
        if (cur == null || cur == Collections.emptySet()) {
            cur = new ArraySet<>();
        }
        cur.add(val);
        return cur;
    }

    /**
     * Removes a value from a collection, gracefully dealing with a null collection
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$remove(
            List<T> cur,
            T val
    ) {
        // A list reported empty is returned without calling remove on it; emptyIfNull turns a null
        // list into the immutable empty list.
        if (ArrayUtils.isEmpty(cur)) {
            return emptyIfNull(cur);
        } else {
            // val is typed T, so List.remove(Object) is chosen, not remove(int). For a
            // List<Integer> [5, 7], removing 5 deletes the value 5 and leaves [7]. Only the first
            // equal element is removed, and the list is changed in place.
            cur.remove(val);
            return cur;
        }
    }

    /**
     * Removes a value from a collection, gracefully dealing with a null collection
     */
    private static final <T> Set<T> $$robo$$com_android_internal_util_CollectionUtils$remove(
            Set<T> cur,
            T val
    ) {
        if (ArrayUtils.isEmpty(cur)) {
            return emptyIfNull(cur);
        } else {
            // Set.remove deletes val if present; the same set instance is mutated and returned.
            cur.remove(val);
            return cur;
        }
    }

    /**
     * Non-empty input gets a shallow copy in a new ArrayList, unaffected by later changes to cur.
     * Empty or null input gets the immutable Collections.emptyList(), which add recognises and
     * replaces.
     */
    private static final <T> List<T> $$robo$$com_android_internal_util_CollectionUtils$copyOf(List<T> cur) {
        return ArrayUtils.isEmpty(cur)
                ? Collections.emptyList()
                : new ArrayList<>(cur);
    }

    /**
     * Same as the List copy, but copies into a new ArraySet; empty input gives the immutable
     * Collections.emptySet().
     */
    private static final <T> Set<T> $$robo$$com_android_internal_util_CollectionUtils$copyOf(Set<T> cur) {
        return ArrayUtils.isEmpty(cur)
                ? Collections.emptySet()
                : new ArraySet<>(cur);
    }

    /**
     * Runs action on every element, returning early for a null set, a null action or size 0. size
     * is read once before the loop. The ArraySet path visits indexes 0 to size - 1 with valueAt;
     * other sets use their iterator.
     */
    private static final <T> void $$robo$$com_android_internal_util_CollectionUtils$forEach(
            Set<T> cur, FunctionalUtils.ThrowingConsumer<T> action) {
        if (cur == null || action == null) return;
        final int size = cur.size();
        if (size == 0) return;
        try {
            if (cur instanceof ArraySet) {
                ArraySet<T> arraySet = (ArraySet<T>) cur;
                for (int i = 0; i < size; i++) {
                    action.accept(arraySet.valueAt(i));
                }
            } else {
                for (final T t : cur) {
                    action.accept(t);
                }
            }
        } catch (Exception e) {
            throw ExceptionUtils.propagate(e);
        }
    }

    private void __constructor__() {
        $$robo$$com_android_internal_util_CollectionUtils$__constructor__();
    }

    /**
     * $$robo$init runs first so __robo_data__ is set before linkConstructor invokes the
     * constructor call site with this instance. Being private, the constructor is reachable only
     * from inside the class.
     */
    private CollectionUtils() {
        $$robo$init();
        linkConstructor(this);
    }

    /**
     * Every public method only forwards to its link method. The link methods take raw parameter
     * types, so the invokeExact call type matches the erased MethodType used at linking.
     */
    public static <T> List<T> filter(List<T> list, Predicate<? super T> predicate) {
        return linkFilterList(list, predicate);
    }

    public static <T> Set<T> filter(Set<T> set, Predicate<? super T> predicate) {
        return linkFilterSet(set, predicate);
    }

    public static <I, O> List<O> map(List<I> list, Function<? super I, ? extends O> function) {
        return linkMapList(list, function);
    }

    public static <I, O> Set<O> map(Set<I> set, Function<? super I, ? extends O> function) {
        return linkMapSet(set, function);
    }

    public static <I, O> List<O> mapNotNull(List<I> list, Function<? super I, ? extends O> function) {
        return linkMapNotNull(list, function);
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        return linkEmptyIfNullList(list);
    }

    public static <T> Set<T> emptyIfNull(Set<T> set) {
        return linkEmptyIfNullSet(set);
    }

    public static int size(Collection<?> collection) {
        return linkSize(collection);
    }

    public static <T> List<T> filter(List<?> list, Class<T> c) {
        return linkFilterByClass(list, c);
    }

    public static <T> boolean any(List<T> list, Predicate<T> predicate) {
        return linkAny(list, predicate);
    }

    /**
     * linkFind returns Object to match findType, so the result is cast back to T here without a
     * check.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        return (T) linkFind(list, predicate);
    }

    public static <T> List<T> add(List<T> list, T o) {
        return linkAddList(list, o);
    }

    public static <T> Set<T> add(Set<T> set, T o) {
        return linkAddSet(set, o);
    }

    public static <T> List<T> remove(List<T> list, T o) {
        return linkRemoveList(list, o);
    }

    public static <T> Set<T> remove(Set<T> set, T o) {
        return linkRemoveSet(set, o);
    }

    public static <T> List<T> copyOf(List<T> list) {
        return linkCopyOfList(list);
    }

    public static <T> Set<T> copyOf(Set<T> set) {
        return linkCopyOfSet(set);
    }

    public static <T> void forEach(Set<T> set, FunctionalUtils.ThrowingConsumer<T> consumer) {
        linkForEach(set, consumer);
    }

    /**
     * Fills __robo_data__ at most once per instance: once it is non-null, later calls skip the
     * linked initializing site.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = linkInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Null until $$robo$init stores the value returned by the initializing call site;
     * $$robo$getData returns it unchanged.
     */
    public Object __robo_data__;

    /**
     * Lazily links slot 0 and invokes it for the given instance. The first call builds the site
     * from the bootstrap handle, the name __constructor__, the type (CollectionUtils)void and the
     * handle to the private constructor body. A LinkageError while building is stored in the slot
     * instead, so every later call rethrows that same error from get() without retrying.
     */
    private static void linkConstructor(CollectionUtils instance) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
            return;
        } catch (Throwable thrown) {
            // pass rethrows thrown unchanged, checked or not; the throw keyword only tells Java
            // that control ends here.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Caches in slot 1 a static handle to InvokeDynamicSupport.bootstrap with bootstrapType. A
     * failed lookup is converted by failure and cached, so get() throws that LinkageError on each
     * later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Matches the five arguments handed to Linkage.site: lookup, name, MethodType, target handle
     * and the int 0. The bootstrap method must return a CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?> parameters[] = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    private static MethodType constructorType() {
        Class<?> parameters[] = { CollectionUtils.class };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * findSpecial gives a handle to the private instance body with the receiver added as first
     * parameter. That turns noArgVoidType's ()void into (CollectionUtils)void, equal to
     * constructorType as the check in Linkage.site requires.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$__constructor__", noArgVoidType(), CollectionUtils.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType noArgVoidType() {
        Class<?> parameters[] = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same lazy pattern as linkConstructor, on slot 3, but bootstrapped through
     * bootstrapStaticHandle. The site and its handle in slot 5 share filterListType, which selects
     * the List-and-Predicate overload among the three private filter bodies.
     */
    private static List linkFilterList(List list, Predicate predicate) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "filter", filterListType(), filterListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (List) cast fixes the call's return type, so invokeExact sees exactly (List,
            // Predicate)List.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(list, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 4 holds the single InvokeDynamicSupport.bootstrapStatic handle that every static
     * helper's site is built with.
     */
    private static MethodHandle bootstrapStaticHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapStatic", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Also the key findStatic uses to pick the overloaded private filter, so it must match that
     * method's erased signature (List, Predicate)List.
     */
    private static MethodType filterListType() {
        Class<?> parameters[] = { List.class, Predicate.class };
        return MethodType.methodType(List.class, parameters);
    }
    private static MethodHandle filterListHandle() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$filter", filterListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(5, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 6 (site) and 7 (handle); filterSetType picks the Set overload of filter.
     */
    private static Set linkFilterSet(Set set, Predicate predicate) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "filter", filterSetType(), filterSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(set, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Erased signature (Set, Predicate)Set of the private Set filter, used both for the site type
     * check and for the lookup.
     */
    private static MethodType filterSetType() {
        Class<?> parameters[] = { Set.class, Predicate.class };
        return MethodType.methodType(Set.class, parameters);
    }
    private static MethodHandle filterSetHandle() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$filter", filterSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(7, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 8 and 9 link the List map body; the (List) cast on the result keeps the invokeExact
     * type exact.
     */
    private static List linkMapList(List cur, Function f) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "map", mapListType(), mapListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur, f);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType mapListType() {
        Class<?> parameters[] = { List.class, Function.class };
        return MethodType.methodType(List.class, parameters);
    }
    private static MethodHandle mapListHandle() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$map", mapListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(9, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 10 and 11 link the Set map; mapSetType separates it from the List overload of the same
     * name.
     */
    private static Set linkMapSet(Set cur, Function f) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "map", mapSetType(), mapSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(cur, f);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType mapSetType() {
        Class<?> parameters[] = { Set.class, Function.class };
        return MethodType.methodType(Set.class, parameters);
    }
    private static MethodHandle mapSetHandle() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$map", mapSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(11, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 12 and 13; reuses mapListType because mapNotNull has the same erased signature (List,
     * Function)List as the List map.
     */
    private static List linkMapNotNull(List cur, Function f) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "mapNotNull", mapListType(), mapNotNullHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur, f);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle mapNotNullHandle() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$mapNotNull", mapListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(13, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 14 and 15 link the List emptyIfNull, the one that the private List filter bodies call
     * for their null results.
     */
    private static List linkEmptyIfNullList(List cur) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "emptyIfNull", listToListType(), emptyIfNullListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by the List emptyIfNull and the List copyOf, whose erased signatures are both
     * (List)List.
     */
    private static MethodType listToListType() {
        Class<?> parameters[] = { List.class };
        return MethodType.methodType(List.class, parameters);
    }
    private static MethodHandle emptyIfNullListHandle() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$emptyIfNull", listToListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(15, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 16 and 17 link the Set emptyIfNull; setToSetType is shared with the Set copyOf.
     */
    private static Set linkEmptyIfNullSet(Set cur) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "emptyIfNull", setToSetType(), emptyIfNullSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(cur);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType setToSetType() {
        Class<?> parameters[] = { Set.class };
        return MethodType.methodType(Set.class, parameters);
    }
    private static MethodHandle emptyIfNullSetHandle() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$emptyIfNull", setToSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(17, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 18 and 19. The (int) cast makes the invokeExact return type the primitive int that
     * collectionToIntType declares; any other cast type would not match the target's type exactly.
     */
    private static int linkSize(Collection cur) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "size", collectionToIntType(), sizeHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(cur);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType collectionToIntType() {
        Class<?> parameters[] = { Collection.class };
        return MethodType.methodType(int.class, parameters);
    }
    private static MethodHandle sizeHandle() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$size", collectionToIntType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(19, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 20 and 21; listClassType with a Class parameter picks the class-based filter among the
     * overloads named filter.
     */
    private static List linkFilterByClass(List list, Class tClass) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "filter", listClassType(), filterByClassHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(list, tClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType listClassType() {
        Class<?> parameters[] = { List.class, Class.class };
        return MethodType.methodType(List.class, parameters);
    }
    private static MethodHandle filterByClassHandle() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$filter", listClassType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(21, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 22 and 23; the (boolean) cast matches anyType's primitive return exactly.
     */
    private static boolean linkAny(List items, Predicate predicate) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "any", anyType(), anyHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(items, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType anyType() {
        Class<?> parameters[] = { List.class, Predicate.class };
        return MethodType.methodType(boolean.class, parameters);
    }
    private static MethodHandle anyHandle() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$any", anyType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(23, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 24 and 25; the target returns Object, which the public find casts to T.
     */
    private static Object linkFind(List items, Predicate predicate) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "find", findType(), findHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(items, predicate);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * The type variable T erases to Object, so the private find is looked up with an Object
     * return.
     */
    private static MethodType findType() {
        Class<?> parameters[] = { List.class, Predicate.class };
        return MethodType.methodType(Object.class, parameters);
    }
    private static MethodHandle findHandle() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$find", findType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(25, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static List linkAddList(List cur, Object val) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "add", addListType(), addListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur, val);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * T erases to Object. remove(List, T) has the same erased shape (List, Object)List, so the
     * List remove link reuses this type.
     */
    private static MethodType addListType() {
        Class<?> parameters[] = { List.class, Object.class };
        return MethodType.methodType(List.class, parameters);
    }
    private static MethodHandle addListHandle() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$add", addListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(27, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 28 and 29 link the Set add; addSetType is also reused for the Set remove.
     */
    private static Set linkAddSet(Set cur, Object val) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "add", addSetType(), addSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(cur, val);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType addSetType() {
        Class<?> parameters[] = { Set.class, Object.class };
        return MethodType.methodType(Set.class, parameters);
    }
    private static MethodHandle addSetHandle() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$add", addSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(29, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 30 and 31; the name "remove" with addListType selects the List remove body.
     */
    private static List linkRemoveList(List cur, Object val) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "remove", addListType(), removeListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur, val);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle removeListHandle() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$remove", addListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(31, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 32 and 33 link the Set remove through the shared addSetType.
     */
    private static Set linkRemoveSet(Set cur, Object val) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "remove", addSetType(), removeSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(cur, val);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle removeSetHandle() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$remove", addSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(33, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 34 and 35 link the List copyOf with listToListType.
     */
    private static List linkCopyOfList(List cur) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "copyOf", listToListType(), copyOfListHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(cur);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle copyOfListHandle() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$copyOf", listToListType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(35, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 36 and 37 link the Set copyOf with setToSetType.
     */
    private static Set linkCopyOfSet(Set cur) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "copyOf", setToSetType(), copyOfSetHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(cur);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle copyOfSetHandle() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$copyOf", setToSetType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(37, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slots 38 and 39. The target returns void, so the invocation is a plain statement with no
     * result cast, matching forEachType.
     */
    private static void linkForEach(Set cur, FunctionalUtils.ThrowingConsumer action) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapStaticHandle(), MethodHandles.lookup(), "forEach", forEachType(), forEachHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cur, action);
            return;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType forEachType() {
        Class<?> parameters[] = { Set.class, FunctionalUtils.ThrowingConsumer.class };
        return MethodType.methodType(void.class, parameters);
    }
    private static MethodHandle forEachHandle() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, MethodHandles.lookup().findStatic(CollectionUtils.class, "$$robo$$com_android_internal_util_CollectionUtils$forEach", forEachType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(39, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Slot 40 is built from bootstrapInitHandle with only lookup, name and type, and no target
     * handle. Its target takes the instance and returns the Object that $$robo$init stores in
     * __robo_data__.
     */
    private static Object linkInitializing(CollectionUtils instance) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 41 caches the InvokeDynamicSupport.bootstrapInit handle, with the same failure caching
     * as the other bootstrap handles.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(41, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Three parameters, because the initializing site passes no target handle and no int argument.
     */
    private static MethodType bootstrapInitType() {
        Class<?> parameters[] = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    private static MethodType initializingType() {
        Class<?> parameters[] = { CollectionUtils.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /** Caches linked call sites and method handles, or the error from linking them, per cell. */
    private static final class Linkage {
        /**
         * The linked CallSite or MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * Set when linking failed; get() throws it instead of returning value.
         */
        final LinkageError error;
        /**
         * One slot per linked item, indexes 0 to 41. Slot 0 is the constructor site, slots 1, 4
         * and 41 are bootstrap handles, and slot 40 is the initializing site. Each static helper
         * uses a site slot followed by its handle slot: 3 and 5 for the List filter, then pairs
         * from 6 to 39. Every index must stay unique, and adding a slot needs a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(42);
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet stores only into an empty slot, so when threads race, the first stored
         * Linkage wins. Every caller, even one whose own value lost, gets that winner back from
         * the read. A stored entry, success or failure, is never replaced.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        /**
         * Rethrows the cached error on every call, so a slot that failed to link fails the same
         * way each time it is used.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * args are the lookup, the name, the expected MethodType at index 2 and any extra
         * bootstrap arguments, passed to the handle in that order. The result must be a CallSite
         * whose target type equals args[2], which later invokeExact calls depend on. Errors pass
         * through unchanged; other throwables are wrapped in BootstrapMethodError, a LinkageError
         * that callers cache.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object made = bsm.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned
         * directly. IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * IllegalAccessError, NoSuchMethodError and NoSuchFieldError; anything else becomes
         * IncompatibleClassChangeError. Example: NoSuchMethodException with message m and no cause
         * becomes NoSuchMethodError(m) caused by that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        /**
         * The cast to T is erased, so t is thrown unchanged and unwrapped, checked or not. The
         * RuntimeException return type lets callers write throw Linkage.pass(thrown) so Java
         * accepts that control ends there; the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
