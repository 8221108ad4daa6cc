/*
 * Wraps a request to retain one slot's subscriptions across a factory reset in a Runnable whose
 * constructor and run body go through Robolectric's invokedynamic bootstrap, so they can be
 * intercepted. The constructor stores the wrapper, slot and callback, obtains the per-instance
 * data through invokeInitializing, and then calls the routed constructor. run() passes through
 * invokeRun to the private body, which calls onRetainSubscriptionsForFactoryReset on the
 * EuiccService reached through the wrapper and hands the int result to the callback. Call sites
 * and method handles are linked on first use and stored, together with any linkage error, in a
 * static array of seven cells, so later calls reuse the entry or rethrow the stored error.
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
 * The three fields hold the whole request; the run body reads nothing else, so they must be
 * assigned before run() is called.
 */
public class EuiccService$IEuiccServiceWrapper$11 implements Runnable, ShadowedObject{
/**
 * Its this$0 is the EuiccService asked to retain the subscriptions.
 */
android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper;
/**
 * Handed unchanged to onRetainSubscriptionsForFactoryReset.
 */
int slotId;
/**
 * Gets the int result; a RemoteException from it is dropped in the run body.
 */
android.service.euicc.IRetainSubscriptionsForFactoryResetCallback callback;
/**
 * Passes the three arguments directly to the renamed constructor body.
 */
private void __constructor__(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper, int slotId, android.service.euicc.IRetainSubscriptionsForFactoryResetCallback callback){ $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_11$__constructor__(wrapper,slotId,callback); }
/**
 * Nothing is done here because the fields are assigned before the routed call. constructorHandle
 * looks this method up by its exact name and constructorType, so changing either breaks linking
 * with NoSuchMethodError.
 */
private void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_11$__constructor__(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper,
        int slotId, android.service.euicc.IRetainSubscriptionsForFactoryResetCallback callback) {
}
/**
 * The body is reached through invokeRun and the run call site's current target, and whatever that
 * target throws propagates out of run unchanged.
 */
@Override
public void run(){ invokeRun(this); }
/**
 * runHandle locates this method by name with runType, so both must change together with it.
 */
private final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_11$run() {
        // An exception from onRetainSubscriptionsForFactoryReset skips the callback entirely and
        // leaves run.
        int result = wrapper.this$0.onRetainSubscriptionsForFactoryReset(slotId);
        try {
            callback.onComplete(result);
        } catch (RemoteException e) {
            // The caller can't be reached; nothing to report to.
        }
    }

	/**
	 * The fields are set before $$robo$init and invokeConstructor, so the routed constructor finds wrapper,
	 * slotId and callback already assigned.
	 */
	EuiccService$IEuiccServiceWrapper$11(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper, int slotId, android.service.euicc.IRetainSubscriptionsForFactoryResetCallback callback){ this.wrapper = wrapper; this.slotId = slotId; this.callback = callback; $$robo$init(); invokeConstructor(this, wrapper, slotId, callback);
}public EuiccService$IEuiccServiceWrapper$11(){
	// Only the Robolectric data is created: wrapper and callback stay null, slotId stays 0, and
	// the routed constructor is not called.
	$$robo$init();
}
/**
 * The null check makes repeated calls harmless; the first data object is kept.
 */
protected void $$robo$init(){
	if(__robo_data__ == null){
	__robo_data__ = invokeInitializing(this);
}}
/**
 * Per-instance data from the initializing call site; null before $$robo$init.
 */
public Object __robo_data__;
/**
 * No initialization happens here, so the value is null if this is read before $$robo$init.
 */
public Object $$robo$getData(){
	return __robo_data__;
}

    // Routes the constructor through Robolectric's invokedynamic bootstrap.
    private static void invokeConstructor(EuiccService$IEuiccServiceWrapper$11 self, EuiccService.IEuiccServiceWrapper wrapper,
            int slotId, IRetainSubscriptionsForFactoryResetCallback callback) {
        // Cell 0 stores the constructor call site; null means it is not linked yet.
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // This resolves cells 1 and 2 along the way, for the bootstrap method and the
                // private body, and site rejects a target whose type differs from
                // constructorSiteType.
                linked = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // A LinkageError stored here is permanent: a cached error from cell 1 or 2 and a
                // BootstrapMethodError from site both end up in cell 0 and are rethrown by each
                // later construction.
                linked = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact requires the static argument types to equal constructorSiteType, which the declared
        // parameter types here provide.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, wrapper, slotId, callback);
        } catch (Throwable thrown) {
            // pass always throws; the throw keyword just ends the method without a return value.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap on first use and keeps it in cell 1 for both the
     * constructor and run sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts the checked exception into a LinkageError of the matching kind,
                // so it fits the cell and can be thrown from get().
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        // Either returns the cached handle or throws the cached error.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the argument order given to site: lookup, name, site type, target handle, and the
     * int 0.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The instance first, then the constructor's three arguments, in the order invokeConstructor
     * passes them.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$11.class, EuiccService.IEuiccServiceWrapper.class,
                int.class, IRetainSubscriptionsForFactoryResetCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2 stores the handle to the private constructor body.
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with this class as caller binds the private method directly and
                // prepends the receiver. (IEuiccServiceWrapper, int,
                // IRetainSubscriptionsForFactoryResetCallback)void thus becomes constructorSiteType.
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$11.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_11$__constructor__", constructorType(),
                        EuiccService$IEuiccServiceWrapper$11.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The body's parameters without the receiver, which findSpecial prepends.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {EuiccService.IEuiccServiceWrapper.class, int.class,
                IRetainSubscriptionsForFactoryResetCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Routes run() through Robolectric's invokedynamic bootstrap.
    private static void invokeRun(EuiccService$IEuiccServiceWrapper$11 self) {
        // Cell 3 stores the run call site, built from the cell 1 bootstrap and the handle from
        // runHandle.
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "run", runSiteType(), runHandle(), 0), null);
            } catch (LinkageError error) {
                // The error stays in cell 3, so each later run() fails the same way.
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The receiver is the only parameter, and the return type is void.
     */
    private static MethodType runSiteType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$11.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle runHandle() {
        // Cell 4 stores the handle to the private run body.
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                // With the receiver added, ()void becomes
                // (EuiccService$IEuiccServiceWrapper$11)void, which equals runSiteType.
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$11.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_11$run", runType(),
                        EuiccService$IEuiccServiceWrapper$11.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType runType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    // Obtains the Robolectric per-instance data object.
    private static Object invokeInitializing(EuiccService$IEuiccServiceWrapper$11 self) {
        // Cell 5 stores the initializing call site that produces __robo_data__.
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                // Only lookup, name and type are given, so arguments[2] in site is still the
                // MethodType that the target must equal.
                linked = Linkage$.keep(5, Linkage$.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast makes the call type (self)Object to match initializingType; otherwise
            // invokeExact throws WrongMethodTypeException.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Cell 6 stores InvokeDynamicSupport.bootstrapInit, used only for the initializing site.
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(6, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Unlike bootstrapType, there is no target handle and no int among the bootstrap parameters.
     */
    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Maps the instance to its data object, typed as Object.
     */
    private static MethodType initializingType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$11.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches resolved call sites and method handles (or the linkage error) once per slot.
    private static final class Linkage$ {
        /**
         * Fixed slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 run site, 4
         * run handle, 5 initializing site, 6 bootstrapInit handle. Each is set once and then only
         * read.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
        /**
         * Holds the call site or handle; null if error is non-null.
         */
        final Object value;
        /**
         * Holds the failure; null if linking succeeded.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first compareAndSet on a cell wins, and losers return the stored entry instead of
         * their own. For example, if two threads link cell 1 at once, both call findStatic, only
         * one handle is stored, and both callers receive that one.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call; nothing is retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with arguments; in this class arguments[2] is always the expected
         * MethodType. The ClassCastException and WrongMethodTypeException raised below fall into
         * the Throwable clause and become a BootstrapMethodError, which callers store as a
         * LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Any Error, including a LinkageError, is rethrown as is.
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
         * Turns a reflective lookup exception into a LinkageError. A LinkageError cause is
         * returned directly; otherwise the type picks the error. For example, an
         * IllegalAccessException without a cause becomes an IllegalAccessError caused by that
         * exception, and an unlisted type yields IncompatibleClassChangeError.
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
            // Uses the underlying cause when there is one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because the cast is erased and T is inferred as RuntimeException where pass is
            // called, checked throwables escape without being declared.
            throw (T) thrown;
        }
    }
}
