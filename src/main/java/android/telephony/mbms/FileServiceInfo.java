/*
 * Holds the list of FileInfo entries of an MBMS file download service on top of the ServiceInfo
 * fields, and writes the list to and reads it from a Parcel. Each public constructor and method
 * forwards to a static invoke helper. The helper links a Robolectric call site once via
 * InvokeDynamicSupport, caches it in a Linkage cell and calls it with invokeExact, and the site's
 * target is a handle to the matching $$robo$$ private method. Constructors call super first, then
 * $$robo$init, then dispatch, so __robo_data__ is set before the body runs. Parcel round trips
 * depend on writeToParcel and the Parcel constructor both handling ServiceInfo's part first and
 * the file list second.
 */
package android.telephony.mbms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.errorprone.annotations.DoNotMock;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Contains metadata about the files included in an MBMS file download service.
 */
@DoNotMock("This class is final. Consider using the real thing, or adding/enhancing a Robolectric "
        + "shadow for it.")
public class FileServiceInfo extends ServiceInfo implements Parcelable, ShadowedObject {
    /**
     * Per-instance data from the initializing call site, set by $$robo$init only while null and
     * returned by $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Only the two dispatched constructor bodies assign this; the public no-argument constructor
     * leaves it null.
     */
    private List<FileInfo> files;
    /**
     * Assigned only in __staticInitializer__, so it stays null until that method has run.
     */
    public static Parcelable.Creator<FileServiceInfo> CREATOR;

    static {
        // Static initialization hands the class to Robolectric instead of assigning CREATOR
        // directly here.
        RobolectricInternals.classInitializing(FileServiceInfo.class);
    }

    private void $$robo$$android_telephony_mbms_FileServiceInfo$__constructor__(Map<Locale, String> newNames,
            String newClassName,
            List<Locale> newLocales,
            String newServiceId,
            Date start,
            Date end,
            List<FileInfo> newFiles) {
        // Copies newFiles, so later changes to the caller's list do not show in getFiles, and a
        // null newFiles throws NullPointerException from the ArrayList constructor. The other
        // parameters are used only by the super constructor call.
        files = new ArrayList<>(newFiles);
    }

    private void $$robo$$android_telephony_mbms_FileServiceInfo$__constructor__(Parcel in) {
        // Starts empty, then readList appends the entries that writeToParcel's writeList stored,
        // using FileInfo's class loader to load them.
        files = new ArrayList<>();
        in.readList(files, FileInfo.class.getClassLoader());
    }

    private final void $$robo$$android_telephony_mbms_FileServiceInfo$writeToParcel(Parcel dest, int flags) {
        // ServiceInfo's part goes first and the list last. The Parcel constructor reads in that
        // same order through super(in), so changing either order breaks round trips.
        super.writeToParcel(dest, flags);
        dest.writeList(files);
    }

    private final int $$robo$$android_telephony_mbms_FileServiceInfo$describeContents() {
        // 0 means none of the Parcelable content flags apply.
        return 0;
    }

    private final List<FileInfo> $$robo$$android_telephony_mbms_FileServiceInfo$getFiles() {
        // Returns the live list, not a copy, so a caller that changes it changes this object.
        return files;
    }

    static void __staticInitializer__() {
        // Uses the creator whose createFromParcel calls the Parcel constructor below.
        CREATOR = new FileServiceInfo$1();
    }

    private void __constructor__(Map<Locale, String> newNames,
            String newClassName,
            List<Locale> newLocales,
            String newServiceId,
            Date start,
            Date end,
            List<FileInfo> newFiles) {
        $$robo$$android_telephony_mbms_FileServiceInfo$__constructor__(newNames, newClassName, newLocales,
                newServiceId, start, end, newFiles);
    }

    public FileServiceInfo(Map<Locale, String> newNames,
            String newClassName,
            List<Locale> newLocales,
            String newServiceId,
            Date start,
            Date end,
            List<FileInfo> newFiles) {
        // The first six arguments go to ServiceInfo; the dispatched body uses only newFiles.
        super(newNames, newClassName, newLocales, newServiceId, start, end);
        // Runs after super and before dispatch, so __robo_data__ exists when the constructor body
        // runs.
        $$robo$init();
        invokeConstructor(this, newNames, newClassName, newLocales, newServiceId, start, end, newFiles);
    }

    private void __constructor__(Parcel in) {
        $$robo$$android_telephony_mbms_FileServiceInfo$__constructor__(in);
    }

    /**
     * Package-private; it is reached through CREATOR's createFromParcel.
     */
    FileServiceInfo(Parcel in) {
        // super(in) must consume ServiceInfo's part of the parcel before the file list is read.
        super(in);
        $$robo$init();
        invokeParcelConstructor(this, in);
    }

    /**
     * Use this method to write the parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Dispatches through the call site in cell 5, whose target writes ServiceInfo's fields and
        // then the file list.
        invokeWriteToParcel(this, dest, flags);
    }

    /**
     * Use this method to retrieve the parcel's content descriptor
     * @return The parcel's content descriptor
     */
    @Override
    public int describeContents() {
        return invokeDescribeContents(this);
    }

    /**
     * Get the list of files in the file download service.
     *
     * @return The list of files in the file download service.
     */
    public List<FileInfo> getFiles() {
        // Dispatches through the call site in cell 9, whose target returns the live files list.
        return invokeGetFiles(this);
    }

    /**
     * Only sets up __robo_data__: files stays null, and ServiceInfo's no-argument constructor runs
     * implicitly.
     */
    public FileServiceInfo() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check keeps the initializing site from running again for an instance that
        // already has data.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    // Each invoke helper links its call site once through Robolectric's bootstrap and then dispatches to it.
    private static void invokeConstructor(FileServiceInfo target, Map newNames, String newClassName, List newLocales,
            String newServiceId, Date start, Date end, List newFiles) {
        // Cell 0 caches this site. The raw Map and List parameters match constructorSiteType,
        // which MethodType builds from erased classes.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // site() receives the lookup, name, site type, target handle and int 0, matching
                // bootstrapType's five parameters; arguments[2] is the type the target must equal.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // Caching the error makes later constructions rethrow it rather than retry the
                // link.
                linked = Linkage.keep(0, null, error);
            }
        }
        // The eight arguments follow constructorSiteType exactly, receiver first and then the
        // seven constructor arguments, as invokeExact requires.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, newNames, newClassName, newLocales,
                    newServiceId, start, end, newFiles);
        } catch (Throwable thrown) {
            // Exceptions from the body propagate unchanged, whether checked or not.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by the five method sites in cells 0, 3, 5, 7
        // and 9.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors so that they fit the Linkage
                // error slot.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {FileServiceInfo.class, Map.class, String.class, List.class, String.class, Date.class,
                Date.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial picks the seven-argument __constructor__ overload by
                // constructorType. Because the handle takes the receiver first, its type equals
                // constructorSiteType and passes site()'s check.
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                                .findSpecial(FileServiceInfo.class,
                                        "$$robo$$android_telephony_mbms_FileServiceInfo$__constructor__",
                                        constructorType(), FileServiceInfo.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {Map.class, String.class, List.class, String.class, Date.class, Date.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void invokeParcelConstructor(FileServiceInfo target, Parcel in) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // Same site name __constructor__ as cell 0, but a separate cell and a Parcel-only
                // type, so the two constructors never share a linked target.
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                parcelConstructorSiteType(), parcelConstructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, in);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType parcelConstructorSiteType() {
        Class<?>[] parameters = {FileServiceInfo.class, Parcel.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle parcelConstructorHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // parcelConstructorType selects the Parcel overload of the same private method
                // name, giving a handle of type (FileServiceInfo, Parcel)void.
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                                .findSpecial(FileServiceInfo.class,
                                        "$$robo$$android_telephony_mbms_FileServiceInfo$__constructor__",
                                        parcelConstructorType(), FileServiceInfo.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType parcelConstructorType() {
        Class<?>[] parameters = {Parcel.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void invokeWriteToParcel(FileServiceInfo target, Parcel dest, int flags) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "writeToParcel",
                                writeToParcelSiteType(), writeToParcelHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // flags stays an unboxed int so the call type equals writeToParcelSiteType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, dest, flags);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType writeToParcelSiteType() {
        Class<?>[] parameters = {FileServiceInfo.class, Parcel.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle writeToParcelHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                // The handle binds the private body directly, so its super.writeToParcel call
                // still reaches ServiceInfo's version.
                linked = Linkage.keep(6,
                        MethodHandles.lookup()
                                .findSpecial(FileServiceInfo.class,
                                        "$$robo$$android_telephony_mbms_FileServiceInfo$writeToParcel",
                                        writeToParcelType(), FileServiceInfo.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType writeToParcelType() {
        Class<?>[] parameters = {Parcel.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static int invokeDescribeContents(FileServiceInfo target) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                // Cell 7 caches the site, and its target handle sits in cell 8.
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describeContents",
                                describeContentsSiteType(), describeContentsHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The cast to int keeps the call's return type int so that it matches
            // describeContentsSiteType for invokeExact.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType describeContentsSiteType() {
        Class<?>[] parameters = {FileServiceInfo.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodHandle describeContentsHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup()
                                .findSpecial(FileServiceInfo.class,
                                        "$$robo$$android_telephony_mbms_FileServiceInfo$describeContents",
                                        describeContentsType(), FileServiceInfo.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType describeContentsType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    private static List invokeGetFiles(FileServiceInfo target) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getFiles", getFilesSiteType(),
                                getFilesHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // The raw List cast matches getFilesSiteType exactly, and getFiles turns the result
            // into List<FileInfo> by unchecked conversion.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getFilesSiteType() {
        Class<?>[] parameters = {FileServiceInfo.class};
        return MethodType.methodType(List.class, parameters);
    }

    private static MethodHandle getFilesHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        MethodHandles.lookup()
                                .findSpecial(FileServiceInfo.class,
                                        "$$robo$$android_telephony_mbms_FileServiceInfo$getFiles", getFilesType(),
                                        FileServiceInfo.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(10, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType getFilesType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(List.class, parameters);
    }

    private static Object invokeInitializing(FileServiceInfo target) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                // bootstrapInit takes three parameters, so site() gets only the lookup, name and
                // initializingType, with no target handle or int.
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing",
                                initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                // Cell 12 caches the bootstrapInit handle, used only by the initializing site in
                // cell 11.
                linked = Linkage.keep(12,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                bootstrapInitType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {FileServiceInfo.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Holds, per cell, a linked call site or method handle, or the error met while linking it. */
    private static final class Linkage {
        /**
         * Thirteen cells, indices 0 to 12: five method sites, their five target handles, the
         * shared bootstrap handle, the initializing site and its bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty cell is filled, so the first stored value or error wins, and returning
            // cells.get gives racing callers that same winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is rethrown on every call, so a failed link never turns into a null
            // result.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested site type, arguments[2], because
                // callers use invokeExact. This exception is not an Error, so the catch below
                // wraps it in BootstrapMethodError.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, while other throwables become
                // BootstrapMethodError, which the invoke helpers then cache.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. For example, IllegalAccessException with
         * message m becomes IllegalAccessError with message m, and types not tested below stay
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the underlying cause when there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The erased cast to T lets any throwable escape unchanged, while the RuntimeException
            // return type lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
}
