/*
 * Wraps one request for the default downloadable subscription list as a Runnable: the
 * five-argument constructor captures the slot, subscription, force flag, callback and enclosing
 * wrapper, and run later asks wrapper.this$0 for the metadata of that subscription and passes the
 * result to callback.onComplete. Neither the constructor nor run executes its body directly; each
 * goes through a CallSite obtained from InvokeDynamicSupport and invoked with invokeExact, given a
 * handle to a private $$robo$$ method. Linked sites, handles and linking errors live in the static
 * Linkage$ cells 0 to 6, shared by every instance and filled on first use. Construction assigns
 * the fields, then fills __robo_data__, then calls the constructor site.
 */
package android.service.euicc;

import android.os.RemoteException;
import android.telephony.euicc.DownloadableSubscription;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * ShadowedObject is satisfied by $$robo$getData, which returns this instance's __robo_data__.
 */
public class EuiccService$IEuiccServiceWrapper$3 implements Runnable, ShadowedObject {

    /**
     * Only fills __robo_data__; it skips invokeConstructor and leaves slotId 0, forceDeactivateSim
     * false and the three references null.
     */
    public EuiccService$IEuiccServiceWrapper$3() {
        $$robo$init();
    }
    /**
     * None of these fields is final, so run uses whatever values they hold when it executes, not
     * necessarily those given to the constructor.
     */
    int slotId;
    DownloadableSubscription subscription;
    boolean forceDeactivateSim;
    IGetDownloadableSubscriptionMetadataCallback callback;
    /**
     * The run body reaches the service as wrapper.this$0, so this must be non-null by the time run
     * executes.
     */
    EuiccService.IEuiccServiceWrapper wrapper;
    /**
     * Assigning the fields first means the constructor site is invoked on an instance that already
     * carries all five values.
     */
    EuiccService$IEuiccServiceWrapper$3(EuiccService.IEuiccServiceWrapper wrapper,int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim, IGetDownloadableSubscriptionMetadataCallback callback) {
    this.wrapper = wrapper;
    this.slotId = slotId;
    this.subscription = subscription;
    this.forceDeactivateSim = forceDeactivateSim;
    this.callback = callback;
    // __robo_data__ is still null at this point, so invokeInitializing runs here, before the
    // constructor site is linked or invoked.
    $$robo$init();
    // The handle given to the bootstrap for this site points at the empty private __constructor__
    // method below, which assigns nothing.
    invokeConstructor(this, wrapper, slotId, subscription, forceDeactivateSim, callback);
    }
    @Override
    public  void run() {
    // The first call links cell 3, and every later call reuses that cached site, including calls
    // from other instances.
    invokeRun(this);
    }

    /**
     * Empty body; the fields are set in the constructor itself.
     */
    private  void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_3$__constructor__(EuiccService.IEuiccServiceWrapper wrapper,int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim, IGetDownloadableSubscriptionMetadataCallback callback){ }

    /**
     * Calls the service synchronously on the thread running this Runnable; if
     * onGetDownloadableSubscriptionMetadata throws, the exception leaves run and callback is never
     * told.
     */
    private  final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_3$run() {
        GetDownloadableSubscriptionMetadataResult result = wrapper.this$0.onGetDownloadableSubscriptionMetadata(slotId, subscription, forceDeactivateSim);
        try {
            callback.onComplete(result);
        } catch (RemoteException e) {
            // The caller is gone; there is no one left to report to.
        }
    }

    /**
     * Stays null until $$robo$init stores what invokeInitializing returns.
     */
    public Object __robo_data__;
        private void __constructor__(EuiccService.IEuiccServiceWrapper wrapper,int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim, IGetDownloadableSubscriptionMetadataCallback callback) { $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_3$__constructor__(wrapper, slotId, subscription, forceDeactivateSim, callback); }
    
/**
 * A stored non-null value is kept on later calls; if invokeInitializing returns null, the next
 * call tries again.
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
     * On the first call, cell 0 is linked by handing the bootstrap the lookup, the name
     * "__constructor__", constructorSiteType, constructorHandle and the int 0, after which
     * Linkage$.site checks the returned target type. A LinkageError here, including one thrown by
     * bootstrapHandle or constructorHandle, is cached in cell 0, so later calls rethrow that same
     * error instead of relinking.
     */
    private static void invokeConstructor(EuiccService$IEuiccServiceWrapper$3 instance,EuiccService.IEuiccServiceWrapper wrapper,int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim, IGetDownloadableSubscriptionMetadataCallback callback) {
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
        // invokeExact needs the static argument types to match constructorSiteType exactly. Changing a
        // field or parameter type means changing constructorSiteType and constructorType together.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, wrapper, slotId, subscription, forceDeactivateSim, callback);
        }
        catch (Throwable e) {
            // pass never returns normally; its RuntimeException return type only lets this be
            // written as a throw, and the throwable leaves unwrapped.
            throw Linkage$.pass(e);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by invokeConstructor and invokeRun. findStatic needs bootstrapType to
     * match the signature of InvokeDynamicSupport.bootstrap exactly.
     */
    private static MethodHandle bootstrapHandle() {
        // A failed lookup is turned into a LinkageError by Linkage$.failure and cached in cell 1,
        // so both call sites that need this handle fail with that one error.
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
        // After the Lookup, name and MethodType come the MethodHandle and int that both site calls
        // pass as extras, for example runHandle() and 0.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }

    /**
     * Leads with the receiver because the call site takes the instance as an explicit argument. It
     * must equal the type of the constructorHandle handle, where findSpecial puts the receiver before the
     * five parameters of constructorType to make six.
     */
    private static MethodType constructorSiteType() {
        return MethodType.methodType(void.class, EuiccService$IEuiccServiceWrapper$3.class, EuiccService.IEuiccServiceWrapper.class, int.class, DownloadableSubscription.class, boolean.class, IGetDownloadableSubscriptionMetadataCallback.class);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2 caches the handle; a missing target method becomes a NoSuchMethodError through
        // Linkage$.failure and is rethrown on every later call.
        Linkage$ linkage = Linkage$.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$3.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_3$__constructor__", constructorType(),
                        EuiccService$IEuiccServiceWrapper$3.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Leaves out the receiver; findSpecial prepends this class, which gives the six-parameter
     * constructorSiteType.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(void.class, EuiccService.IEuiccServiceWrapper.class, int.class, DownloadableSubscription.class, boolean.class, IGetDownloadableSubscriptionMetadataCallback.class);
    }

    private static void invokeRun(EuiccService$IEuiccServiceWrapper$3 instance) {
        // Same scheme as invokeConstructor, but on cell 3 with the name "run", runSiteType and
        // runHandle; the instance is the only argument to invokeExact, matching runSiteType.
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
        return MethodType.methodType(void.class, EuiccService$IEuiccServiceWrapper$3.class);
    }

    private static MethodHandle runHandle() {
        // Cell 4 caches this handle or its lookup error, the same way constructorHandle uses cell
        // 2.
        Linkage$ linkage = Linkage$.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$3.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_3$run", runType(),
                        EuiccService$IEuiccServiceWrapper$3.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * No parameters: findSpecial adds the receiver, which makes the type equal runSiteType.
     */
    private static MethodType runType() {
        return MethodType.methodType(void.class);
    }

    /**
     * Fetches the object stored in __robo_data__. The bootstrapInit site takes no extra bootstrap
     * arguments, so its bootstrap type is bootstrapInitType.
     */
    private static Object invokeInitializing(EuiccService$IEuiccServiceWrapper$3 instance) {
        // Only lookup, name and type reach Linkage$.site here, so arguments[2] is
        // initializingType; because the site returns Object, the (Object) cast below is what makes
        // invokeExact's return type match.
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
        // Cell 6 caches the bootstrapInit handle, kept apart from the bootstrap handle in cell 1.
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
        // Three parameters, matching the three arguments invokeInitializing passes to
        // Linkage$.site.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, EuiccService$IEuiccServiceWrapper$3.class);
    }

    // Caches each linked call site or handle, or the error from linking it, once per cell.
    private static final class Linkage$ {
        /**
         * Indices 0 to 6 are used, one per site or handle; cells are never reset, so a cached
         * error persists for as long as the class is loaded.
         */
        final static AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray(7);

        /**
         * Each keep call here stores either a value with a null error or a null value with an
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
            // If two threads link the same cell at once, the loser's object is dropped and both
            // return the winner read back from the cell.
            cells.compareAndSet(index, null, new Linkage$(value, error));
            return cells.get(index);
        }

        Object get() {
            // Rethrows the same cached LinkageError object each time, so its stack trace is from
            // where it was first created, not from the current caller.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Errors from the bootstrap pass through unchanged; anything else is wrapped. For example,
         * a returned object that is not a CallSite throws ClassCastException, which is caught
         * below and rethrown as a BootstrapMethodError.
         */
        static Object site(final MethodHandle handle, final Object ... arguments) {
            try {
                Object site = handle.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // arguments holds lookup, name, type and then the extras, so arguments[2] is the requested
                // MethodType. A site whose target type differs would fail later in invokeExact, so
                // it is rejected here.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, then
         * feeds the result through an identity handle for the Class at arguments[2], so a value
         * not convertible to that class fails and is wrapped as BootstrapMethodError.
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
         * A cause that is already a LinkageError is returned as is. Otherwise the kind is mapped:
         * a NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message
         * and the exception as its cause; IllegalAccessException gives IllegalAccessError; other
         * kinds fall back to IncompatibleClassChangeError.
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
         * The cast to T is erased, so the original throwable, checked or not, is thrown unchanged
         * without being declared.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
