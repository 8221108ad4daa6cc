/*
 * Packages one request for the default downloadable subscription list as a Runnable: the
 * four-argument constructor records the slot, force flag, callback and enclosing wrapper, and run
 * later asks wrapper.this$0 for the list and forwards the result to callback.onComplete. The
 * constructor and run do not execute their bodies directly; each is routed through a CallSite from
 * InvokeDynamicSupport and called with invokeExact, with a handle to a private $$robo$$ method
 * supplied to the bootstrap. Static Linkage$ cells 0 to 6 hold the linked sites, handles or
 * linking errors, shared across all instances and filled lazily. Construction sets the fields,
 * then __robo_data__, then invokes the constructor site.
 */
package android.service.euicc;

import android.os.RemoteException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * $$robo$getData fulfils ShadowedObject by returning this instance's __robo_data__.
 */
public class EuiccService$IEuiccServiceWrapper$4 implements Runnable, ShadowedObject {

    /**
     * Sets up __robo_data__ only; invokeConstructor is not called, and slotId stays 0,
     * forceDeactivateSim false, callback and wrapper null.
     */
    public EuiccService$IEuiccServiceWrapper$4() {
        $$robo$init();
    }
    /**
     * The fields are mutable and read only when run executes, so run sees their current values,
     * which may differ from those passed at construction.
     */
    int slotId;
    boolean forceDeactivateSim;
    IGetDefaultDownloadableSubscriptionListCallback callback;
    /**
     * Needed by the run body, which reaches the service through wrapper.this$0.
     */
    EuiccService.IEuiccServiceWrapper wrapper;
    /**
     * The four assignments come first so the constructor site receives an instance whose fields
     * are already populated.
     */
    EuiccService$IEuiccServiceWrapper$4(EuiccService.IEuiccServiceWrapper wrapper,int slotId, boolean forceDeactivateSim, IGetDefaultDownloadableSubscriptionListCallback callback) {
    this.wrapper = wrapper;
    this.slotId = slotId;
    this.forceDeactivateSim = forceDeactivateSim;
    this.callback = callback;
    // __robo_data__ has not been set yet here, so invokeInitializing runs before the constructor
    // site is linked or called.
    $$robo$init();
    // The bootstrap for this site is given a handle to the empty private __constructor__ method
    // below, which sets no fields.
    invokeConstructor(this, wrapper, slotId, forceDeactivateSim, callback);
    }
    @Override
    public  void run() {
    // Cell 3 is linked on the first call from any instance; afterwards every call reuses the
    // cached site.
    invokeRun(this);
    }

    /**
     * No body; the constructor already assigns the fields directly.
     */
    private  void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_4$__constructor__(EuiccService.IEuiccServiceWrapper wrapper,int slotId, boolean forceDeactivateSim, IGetDefaultDownloadableSubscriptionListCallback callback){ }

    /**
     * Runs synchronously on the caller's thread; an exception from
     * onGetDefaultDownloadableSubscriptionList propagates out of run and callback is not called.
     */
    private  final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_4$run() {
        GetDefaultDownloadableSubscriptionListResult result = wrapper.this$0.onGetDefaultDownloadableSubscriptionList(slotId, forceDeactivateSim);
        try {
            callback.onComplete(result);
        } catch (RemoteException e) {
            // The caller is gone; there is no one left to report to.
        }
    }

    /**
     * Null until $$robo$init assigns the result of invokeInitializing.
     */
    public Object __robo_data__;
        private void __constructor__(EuiccService.IEuiccServiceWrapper wrapper,int slotId, boolean forceDeactivateSim, IGetDefaultDownloadableSubscriptionListCallback callback) { $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_4$__constructor__(wrapper, slotId, forceDeactivateSim, callback); }
    
/**
 * Once a non-null value is stored it is kept; a null result from invokeInitializing leaves the
 * field null, so a later call would try again.
 */
protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * The first call links cell 0: the bootstrap gets the lookup, the name "__constructor__",
     * constructorSiteType, constructorHandle and the int 0, and Linkage$.site verifies the target
     * type of the site it returns. Any LinkageError, including one from bootstrapHandle or
     * constructorHandle, is stored in cell 0 and rethrown on every later call without relinking.
     */
    private static void invokeConstructor(EuiccService$IEuiccServiceWrapper$4 instance,EuiccService.IEuiccServiceWrapper wrapper,int slotId, boolean forceDeactivateSim, IGetDefaultDownloadableSubscriptionListCallback callback) {
        Linkage$ linkage = Linkage$.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact demands static argument types exactly equal to constructorSiteType. A type change
        // has to update constructorSiteType and constructorType together.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, wrapper, slotId, forceDeactivateSim, callback);
        }
        catch (Throwable e) {
            // pass cannot return; declaring a RuntimeException result just lets the line read as a
            // throw, and the throwable is rethrown as it is.
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 1 is the bootstrap handle shared by invokeConstructor and invokeRun. findStatic requires bootstrapType to
     * match InvokeDynamicSupport.bootstrap exactly.
     */
    private static MethodHandle bootstrapHandle() {
        // Lookup failures are converted by Linkage$.failure and cached in cell 1, so one failure
        // breaks both the constructor and run sites with the same error.
        Linkage$ linkage = Linkage$.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The trailing MethodHandle and int match the extras both site calls supply, such as
        // constructorHandle() and 0.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }

    /**
     * Starts with the receiver because the call site takes the instance explicitly. It must match
     * the constructorHandle handle, where findSpecial puts the receiver before the four parameters of
     * constructorType to make five.
     */
    private static MethodType constructorSiteType() {
        return MethodType.methodType(void.class, EuiccService$IEuiccServiceWrapper$4.class, EuiccService.IEuiccServiceWrapper.class, int.class, boolean.class, IGetDefaultDownloadableSubscriptionListCallback.class);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2 holds the handle once found; a lookup failure, such as a missing method turned
        // into NoSuchMethodError, stays cached and is thrown again on each use.
        Linkage$ linkage = Linkage$.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$4.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_4$__constructor__", constructorType(),
                        EuiccService$IEuiccServiceWrapper$4.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Has no receiver; findSpecial prepends this class, giving the five-parameter constructorSiteType.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(void.class, EuiccService.IEuiccServiceWrapper.class, int.class, boolean.class, IGetDefaultDownloadableSubscriptionListCallback.class);
    }

    private static void invokeRun(EuiccService$IEuiccServiceWrapper$4 instance) {
        // Mirrors invokeConstructor using cell 3, the name "run", runSiteType and runHandle;
        // invokeExact receives only the instance, as runSiteType requires.
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "run", runSiteType(), runHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodType runSiteType() {
        return MethodType.methodType(void.class, EuiccService$IEuiccServiceWrapper$4.class);
    }

    private static MethodHandle runHandle() {
        // Caches the run handle or its lookup error in cell 4, just as constructorHandle does with
        // cell 2.
        Linkage$ linkage = Linkage$.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$4.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_4$run", runType(),
                        EuiccService$IEuiccServiceWrapper$4.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Empty parameter list: findSpecial adds the receiver, which yields runSiteType.
     */
    private static MethodType runType() {
        return MethodType.methodType(void.class);
    }

    /**
     * Produces the object kept in __robo_data__. The bootstrapInit site has no extra bootstrap
     * arguments, hence bootstrapInitType.
     */
    private static Object invokeInitializing(EuiccService$IEuiccServiceWrapper$4 instance) {
        // Linkage$.site gets only lookup, name and type here, so arguments[2] is initializingType;
        // the (Object) cast below is required so invokeExact's return type equals that site's
        // Object return.
        Linkage$ linkage = Linkage$.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(5, Linkage$.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable e) {
            throw Linkage$.pass(e);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Cell 6 keeps the bootstrapInit handle, distinct from the bootstrap handle held in cell
        // 1.
        Linkage$ linkage = Linkage$.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(6, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapInitType() {
        // Matches the three arguments that invokeInitializing hands to Linkage$.site.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, EuiccService$IEuiccServiceWrapper$4.class);
    }

    // Caches each linked call site or handle, or the error from linking it, once per cell.
    private static final class Linkage$ {
        /**
         * Seven cells, indices 0 to 6; none is ever cleared, so a stored error lasts as long as
         * the class is loaded.
         */
        final static AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray(7);

        /**
         * The keep calls in this class pass either a value with no error or no value with an
         * error.
         */
        final Object value;
        final LinkageError error;

        Linkage$(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first stored result wins; later ones are discarded.
        static Linkage$ keep(final int index, final Object value, final LinkageError error) {
            // When two threads race to fill a cell, only the first compareAndSet succeeds and both
            // get the stored object back from the cell.
            cells.compareAndSet(index, null, new Linkage$(value, error));
            return cells.get(index);
        }

        Object get() {
            // The identical cached error object is thrown on each call, so its stack trace
            // reflects where it was first created.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Errors are rethrown untouched and other throwables become BootstrapMethodError; for
         * instance a bootstrap that returns a non-CallSite triggers ClassCastException, which the
         * Throwable handler wraps.
         */
        static Object site(final MethodHandle handle, final Object ... arguments) {
            try {
                Object site = handle.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the requested MethodType, after lookup and name. A site whose target
                // type differs would break the later invokeExact, so it is rejected here.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects a bootstrap with fewer than two parameters or no leading Lookup, then passes its
         * result through an identity handle for the Class in arguments[2], so a result that cannot
         * convert to that class ends as BootstrapMethodError.
         */
        static Object constant(final MethodHandle handle, final Object ... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is handed back directly. Otherwise, for example, an
         * IllegalAccessException with no cause becomes an IllegalAccessError carrying its message
         * and the exception as cause; NoSuchMethodException maps to NoSuchMethodError,
         * NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return error;
        }

        /**
         * Since T is erased, the cast does nothing at run time and the throwable, even a checked
         * one, escapes unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
