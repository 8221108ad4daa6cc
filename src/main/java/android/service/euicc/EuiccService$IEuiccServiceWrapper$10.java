/*
 * Packages an erase-subscriptions request for one slot as a Runnable whose constructor and run
 * body are routed through Robolectric's invokedynamic bootstrap, so they can be intercepted.
 * Construction stores the wrapper, slot and callback, creates the per-instance data through
 * invokeInitializing, and then calls the routed constructor. run() goes through invokeRun to the
 * private body, which asks the EuiccService reached through the wrapper to erase and passes the
 * int result to the callback. Each call site and method handle is resolved lazily on first use and
 * cached, together with any linkage error, in one static array of seven cells, so later calls
 * reuse the result or rethrow the same error.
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
 * Each instance carries one request, and the three fields below are the only state the run body
 * reads, so they must be set before run() is called.
 */
public class EuiccService$IEuiccServiceWrapper$10 implements Runnable, ShadowedObject{
/**
 * Its this$0 supplies the EuiccService that performs the erase.
 */
android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper;
/**
 * Passed unchanged to onEraseSubscriptions.
 */
int slotId;
/**
 * Receives the int result; a RemoteException thrown by it is swallowed in the run body.
 */
android.service.euicc.IEraseSubscriptionsCallback callback;
/**
 * Forwards straight to the renamed constructor body with the same three arguments.
 */
private void __constructor__(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper, int slotId, android.service.euicc.IEraseSubscriptionsCallback callback){ $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_10$__constructor__(wrapper,slotId,callback); }
/**
 * The body is empty because the public-facing constructor assigns the fields before routing here.
 * constructorHandle binds this method by its exact name and constructorType, so renaming it or
 * changing its parameters makes linking fail with NoSuchMethodError.
 */
private void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_10$__constructor__(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper, int slotId, android.service.euicc.IEraseSubscriptionsCallback callback) {
}
/**
 * run() does not execute the body itself: invokeRun calls the current target of the run call site,
 * and any exception from that target reaches the caller of run unchanged.
 */
@Override
public void run(){ invokeRun(this); }
/**
 * runHandle finds this method by name with runType, so the name and its empty parameter list must
 * stay in step with them.
 */
private final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_10$run() {
        // If onEraseSubscriptions throws, the callback is never called and the exception leaves
        // run.
        int result = wrapper.this$0.onEraseSubscriptions(slotId);
        try {
            callback.onComplete(result);
        } catch (RemoteException e) {
            // The caller can't be reached; nothing to report to.
        }
    }

	/**
	 * The fields are assigned before $$robo$init and invokeConstructor run, so anything the routed
	 * constructor reaches already sees wrapper, slotId and callback set.
	 */
	EuiccService$IEuiccServiceWrapper$10(android.service.euicc.EuiccService.IEuiccServiceWrapper wrapper, int slotId, android.service.euicc.IEraseSubscriptionsCallback callback){ this.wrapper = wrapper; this.slotId = slotId; this.callback = callback; $$robo$init(); invokeConstructor(this, wrapper, slotId, callback);
}public EuiccService$IEuiccServiceWrapper$10(){
	// Only the Robolectric data is set up here: the fields keep their defaults (null, 0, null) and
	// the routed constructor is not called.
	$$robo$init();
}
/**
 * Creates the data object at most once per instance; a second call sees a non-null field and keeps
 * the existing object.
 */
protected void $$robo$init(){
	if(__robo_data__ == null){
	__robo_data__ = invokeInitializing(this);
}}
/**
 * Per-instance data from the initializing call site; null until $$robo$init runs.
 */
public Object __robo_data__;
/**
 * Returns the field without initializing it, so the result is null if this is called before
 * $$robo$init.
 */
public Object $$robo$getData(){
	return __robo_data__;
}

    // Routes the constructor through Robolectric's invokedynamic bootstrap.
    private static void invokeConstructor(EuiccService$IEuiccServiceWrapper$10 self, EuiccService.IEuiccServiceWrapper wrapper,
            int slotId, IEraseSubscriptionsCallback callback) {
        // Cell 0 holds the constructor call site; a null cell means no thread has linked it yet.
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // Linking needs cells 1 and 2 first: bootstrapHandle supplies
                // InvokeDynamicSupport.bootstrap and constructorHandle supplies the private body.
                // site then checks that the returned target has constructorSiteType.
                linked = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // Any LinkageError lands in cell 0, including a cached one rethrown by
                // bootstrapHandle or constructorHandle and a BootstrapMethodError from site. Every
                // later construction then rethrows it from linked.get() without retrying.
                linked = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument types to match constructorSiteType exactly, and the parameter
        // types of this method do.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, wrapper, slotId, callback);
        } catch (Throwable thrown) {
            // pass never returns; writing throw in front only lets the method end here without a
            // return.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once and caches it in cell 1, which the constructor
     * and run sites share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the checked lookup exception into a matching LinkageError, so the
                // cell can store it and get() can throw it without a throws clause.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed; otherwise returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * The five parameters line up with the arguments passed to site: lookup, name, site type,
     * target handle and the int 0.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver comes first, followed by the three constructor arguments, matching what
     * invokeConstructor passes to invokeExact.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$10.class, EuiccService.IEuiccServiceWrapper.class,
                int.class, IEraseSubscriptionsCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2 caches the handle to the private constructor body.
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                // With this class as the special caller, findSpecial binds the private method
                // without virtual dispatch. The handle gains the receiver in front, so
                // (IEuiccServiceWrapper, int, IEraseSubscriptionsCallback)void becomes constructorSiteType.
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$10.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_10$__constructor__", constructorType(),
                        EuiccService$IEuiccServiceWrapper$10.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter list of the private body without its receiver, which findSpecial adds.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {EuiccService.IEuiccServiceWrapper.class, int.class, IEraseSubscriptionsCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Routes run() through Robolectric's invokedynamic bootstrap.
    private static void invokeRun(EuiccService$IEuiccServiceWrapper$10 self) {
        // Cell 3 caches the run call site, linked with the shared bootstrap handle from cell 1 and
        // the body handle from runHandle.
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "run", runSiteType(), runHandle(), 0), null);
            } catch (LinkageError error) {
                // A failure here is kept in cell 3, and every later run() rethrows it.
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
     * Takes only the receiver and returns nothing.
     */
    private static MethodType runSiteType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$10.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle runHandle() {
        // Cell 4 caches the handle to the private run body.
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                // Adding the receiver turns ()void into
                // (EuiccService$IEuiccServiceWrapper$10)void, which is runSiteType.
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(EuiccService$IEuiccServiceWrapper$10.class,
                        "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_10$run", runType(),
                        EuiccService$IEuiccServiceWrapper$10.class), null);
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
    private static Object invokeInitializing(EuiccService$IEuiccServiceWrapper$10 self) {
        // Cell 5 caches the initializing call site that creates __robo_data__.
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                // Only lookup, name and type are passed here, so arguments[2] inside site is still
                // the type that the target is checked against.
                linked = Linkage$.keep(5, Linkage$.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast gives the call the type (self)Object, which matches initializingType.
            // Without it, invokeExact would throw WrongMethodTypeException.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Cell 6 caches InvokeDynamicSupport.bootstrapInit, which only the initializing site uses.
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
     * Three parameters: unlike bootstrapType, no target handle or int is passed to bootstrapInit.
     */
    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {EuiccService$IEuiccServiceWrapper$10.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches resolved call sites and method handles (or the linkage error) once per slot.
    private static final class Linkage$ {
        /**
         * One cell per lazily linked item: 0 constructor site, 1 bootstrap handle, 2 constructor
         * handle, 3 run site, 4 run handle, 5 initializing site, 6 bootstrapInit handle. A cell is
         * written once and never cleared.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
        /**
         * The linked call site or handle; null when error is set.
         */
        final Object value;
        /**
         * The failure to rethrow; null on success.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell, and a thread that loses the race
         * returns the winner's entry, so every caller sees the same handle or error. For example,
         * if two threads both find cell 4 empty and both call findSpecial, the first stores its
         * handle and the second gets that same handle back.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a failed link stays failed for the life of
         * the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with arguments, where arguments[2] is the expected MethodType at
         * every call in this class. The ClassCastException and WrongMethodTypeException thrown
         * below are caught by the Throwable clause and wrapped in BootstrapMethodError, a
         * LinkageError that the callers then cache.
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
                // Errors, LinkageErrors included, pass through unwrapped.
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
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise the exception type decides. For example, a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError whose cause is that exception, and any other type
         * falls back to IncompatibleClassChangeError.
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
            // Keeps the underlying cause, using the exception itself when it has none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, and T is inferred as RuntimeException at the
            // call sites, so checked throwables pass without a throws clause.
            throw (T) thrown;
        }
    }
}
