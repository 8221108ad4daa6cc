/*
 * Wraps one request to switch to a subscription as a Runnable under Robolectric's call routing. It
 * calls the outer service's onSwitchToSubscription for a slot, an ICCID and a force-deactivate
 * flag, then passes the int result to the switch callback. The constructor, run and data setup are
 * each reached through a lazily linked CallSite built by InvokeDynamicSupport from a handle to a
 * private $$robo$$ body. The nested Linkage$ keeps seven static cells, shared by all instances,
 * holding those sites and handles or the LinkageError from linking one.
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

public class EuiccService$IEuiccServiceWrapper$8 implements Runnable, ShadowedObject {
    /**
     * Set by the init call site during construction and returned by $$robo$getData; $$robo$init
     * writes it only while it is null.
     */
    public Object __robo_data__;

    /**
     * Target of the constructor call site. Its body is empty, so the five fields are assigned in
     * the real constructor before the site is called.
     */
    private void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_8$__constructor__(EuiccService.IEuiccServiceWrapper outer, int slot, String subscriptionIccid, boolean forceDeactivate, ISwitchToSubscriptionCallback switchCallback) {
        //empty
    }

    /**
     * Target of the run call site; it reads the fields set by the five-argument constructor and
     * passes forceDeactivateSim through unchanged. A RemoteException from onComplete is caught and
     * dropped, so run returns normally; exceptions from onSwitchToSubscription propagate out
     * through linkRun.
     */
    private final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_8$run() {
        int result = this.wrapper.this$0.onSwitchToSubscription(this.slotId, this.iccid, this.forceDeactivateSim);
        try {
            this.callback.onComplete(result);
        } catch (RemoteException e) {
        }
    }

    private void __constructor__(EuiccService.IEuiccServiceWrapper outer, int slot, String subscriptionIccid, boolean forceDeactivate, ISwitchToSubscriptionCallback switchCallback) {
        $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_8$__constructor__(outer, slot, subscriptionIccid, forceDeactivate, switchCallback);
    }

    /**
     * Request state written by the five-argument constructor and read by the run body;
     * wrapper.this$0 is the service object called.
     */
    EuiccService.IEuiccServiceWrapper wrapper;
    int slotId;
    String iccid;
    boolean forceDeactivateSim;
    ISwitchToSubscriptionCallback callback;

    /**
     * Fields first, then $$robo$init, then the constructor call site, which is handed the stored
     * field values rather than reading the parameters again.
     */
    EuiccService$IEuiccServiceWrapper$8(EuiccService.IEuiccServiceWrapper outer, int slot, String subscriptionIccid, boolean forceDeactivate, ISwitchToSubscriptionCallback switchCallback) {
        wrapper = outer;
        slotId = slot;
        iccid = subscriptionIccid;
        forceDeactivateSim = forceDeactivate;
        callback = switchCallback;
        $$robo$init();
        linkConstructor(this, wrapper, slotId, iccid, forceDeactivateSim, callback);
    }

    @Override
    public void run() {
        // Calls through the run call site, so the private run body executes only if the linked
        // target leads there.
        linkRun(this);
    }

    /**
     * Only fills __robo_data__; the reference fields stay null, slotId 0 and forceDeactivateSim
     * false.
     */
    public EuiccService$IEuiccServiceWrapper$8() {
        $$robo$init();
    }

    /**
     * Reached from both constructors; the null check keeps data already linked for this instance
     * from being replaced.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = linkInit(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Cell 0 caches the constructor CallSite, bootstrapped once with "__constructor__",
     * constructorType, the private body's handle and a trailing 0. A LinkageError while linking is
     * stored in the cell, so later constructions rethrow it without retrying.
     */
    private static void linkConstructor(EuiccService$IEuiccServiceWrapper$8 instance, EuiccService.IEuiccServiceWrapper outer, int slot, String subscriptionIccid, boolean forceDeactivate, ISwitchToSubscriptionCallback switchCallback) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(0, null, e);
            }
        }
        // invokeExact needs the static types to match constructorType exactly, including the
        // primitive boolean for forceDeactivate. Any throwable from the target is rethrown
        // unchanged by pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, outer, slot, subscriptionIccid, forceDeactivate, switchCallback);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    /**
     * Cell 1 caches the handle to InvokeDynamicSupport.bootstrap, used by both the constructor and
     * run sites. Lookup failures are converted by failure, so the cell stores a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage$.keep(1, lookup.findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(1, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linked = Linkage$.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType, MethodHandle, int) returning CallSite; a mismatch with the
     * static method's declaration makes findStatic fail with NoSuchMethodException, stored as
     * NoSuchMethodError.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class[] parameters = new java.lang.Class[5];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.String.class;
        parameters[2] = java.lang.invoke.MethodType.class;
        parameters[3] = java.lang.invoke.MethodHandle.class;
        parameters[4] = Integer.TYPE;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * Six entries: the receiver, then the five constructor arguments. site rejects a target whose
     * type differs from this.
     */
    private static java.lang.invoke.MethodType constructorType() {
        java.lang.Class[] parameters = new java.lang.Class[6];
        parameters[0] = EuiccService$IEuiccServiceWrapper$8.class;
        parameters[1] = EuiccService.IEuiccServiceWrapper.class;
        parameters[2] = Integer.TYPE;
        parameters[3] = java.lang.String.class;
        parameters[4] = java.lang.Boolean.TYPE;
        parameters[5] = ISwitchToSubscriptionCallback.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 2 caches a findSpecial handle to the private constructor body, bound without virtual
     * dispatch by naming this class as the special caller. findSpecial prepends the receiver, so
     * the five-parameter constructorImplType yields the six-parameter constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage$.keep(2, lookup.findSpecial(EuiccService$IEuiccServiceWrapper$8.class, "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_8$__constructor__", constructorImplType(), EuiccService$IEuiccServiceWrapper$8.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(2, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linked = Linkage$.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Parameters without the receiver. For example, (wrapper, int, String, boolean, callback)void
     * becomes (this class, wrapper, int, String, boolean, callback)void after findSpecial.
     */
    private static java.lang.invoke.MethodType constructorImplType() {
        java.lang.Class[] parameters = new java.lang.Class[5];
        parameters[0] = EuiccService.IEuiccServiceWrapper.class;
        parameters[1] = Integer.TYPE;
        parameters[2] = java.lang.String.class;
        parameters[3] = java.lang.Boolean.TYPE;
        parameters[4] = ISwitchToSubscriptionCallback.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 3 caches the run CallSite, linked with "run", runType and runHandle's handle, through
     * the same store-site-or-error steps as linkConstructor.
     */
    private static void linkRun(EuiccService$IEuiccServiceWrapper$8 instance) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "run", runType(), runHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(3, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    /**
     * (this class)void, which findSpecial produces from the no-argument run body once it adds the
     * receiver.
     */
    private static java.lang.invoke.MethodType runType() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = EuiccService$IEuiccServiceWrapper$8.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 4 caches the handle to the private run body, found the same way as in
     * constructorHandle.
     */
    private static MethodHandle runHandle() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage$.keep(4, lookup.findSpecial(EuiccService$IEuiccServiceWrapper$8.class, "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_8$run", runImplType(), EuiccService$IEuiccServiceWrapper$8.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(4, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linked = Linkage$.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType runImplType() {
        return java.lang.invoke.MethodType.methodType(Void.TYPE, new java.lang.Class[0]);
    }

    /**
     * Cell 5 caches the init CallSite, linked through bootstrapInit with "initializing" and
     * initType only. Its target maps the instance to the object kept in __robo_data__.
     */
    private static Object linkInit(EuiccService$IEuiccServiceWrapper$8 instance) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linked = Linkage$.keep(5, null, e);
            }
        }
        try {
            // Casting to Object gives the call the Object return type initType declares, as
            // invokeExact demands.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable th) {
            throw Linkage$.pass(th);
        }
    }

    /**
     * Cell 6 caches the handle to InvokeDynamicSupport.bootstrapInit, found with the
     * three-parameter initBootstrapType.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage$.keep(6, lookup.findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(6, null, Linkage$.failure(e));
            } catch (LinkageError e) {
                linked = Linkage$.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        java.lang.Class[] parameters = new java.lang.Class[3];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.String.class;
        parameters[2] = java.lang.invoke.MethodType.class;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType initType() {
        java.lang.Class[] parameters = new java.lang.Class[1];
        parameters[0] = EuiccService$IEuiccServiceWrapper$8.class;
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    // One lazily filled cell per call site or handle; a failed link is kept and rethrown on every use.
    private static final class Linkage$ {
        /**
         * Set only when linking failed; value is then null and get throws this.
         */
        final java.lang.LinkageError error;
        /**
         * Slots 0 to 6 hold, in order, the constructor site, bootstrap handle, constructor body
         * handle, run site, run body handle, init site and init bootstrap handle.
         */
        final static AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);

        /**
         * Invokes the bootstrap with the arguments as given and requires a CallSite whose target
         * type equals arguments[2]. Errors are rethrown as they are. Any other throwable, such as
         * the ClassCastException or WrongMethodTypeException raised here, becomes a
         * BootstrapMethodError, which is a LinkageError the caller stores.
         */
        static java.lang.Object site(MethodHandle bootstrap, java.lang.Object ... arguments) {
            try {
                java.lang.Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                MethodHandle target = ((CallSite) result).getTarget();
                if (!target.type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable cause) {
                throw new java.lang.BootstrapMethodError(cause);
            }
        }

        /**
         * Rejects a bootstrap that has fewer than two parameters or no leading Lookup; the
         * bootstrap's result is cast through identity to the class in arguments[2].
         */
        static java.lang.Object constant(MethodHandle bootstrap, java.lang.Object ... arguments) {
            try {
                MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class){
                    throw new java.lang.BootstrapMethodError();
                }
                return MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable cause) {
                throw new java.lang.BootstrapMethodError(cause);
            }
        }

        Linkage$(java.lang.Object obj, java.lang.LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null means the first stored cell stays; a thread that loses gets that
         * cell, not its own.
         */
        static Linkage$ keep(int number,java.lang.Object obj,java.lang.LinkageError linkageError) {
            cells.compareAndSet(number, null, new Linkage$(obj, linkageError));
            return cells.get(number);
        }

        final java.lang.Object value;

        /**
         * Gives back the cached site or handle, or throws the stored error in its place.
         */
        java.lang.Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        // Rethrows any throwable without declaring it.
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable th) throws T {
            // The cast to T hides checked exceptions from the compiler. The declared
            // RuntimeException result only lets callers write throw pass(th); the method never
            // returns.
            throw (T) th;
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned directly.
         * Otherwise, IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError, each with the same message.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException reflectiveOperationException) {
            if (!(reflectiveOperationException.getCause() instanceof java.lang.LinkageError)) {
                java.lang.LinkageError linkageError = new java.lang.IncompatibleClassChangeError(reflectiveOperationException.getMessage());
                if (reflectiveOperationException instanceof java.lang.IllegalAccessException) {
                    linkageError = new java.lang.IllegalAccessError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof java.lang.NoSuchMethodException) {
                    linkageError = new java.lang.NoSuchMethodError(reflectiveOperationException.getMessage());
                }
                if (reflectiveOperationException instanceof java.lang.NoSuchFieldException) {
                    linkageError = new java.lang.NoSuchFieldError(reflectiveOperationException.getMessage());
                }
                // The new error's cause is the exception's own cause if there is one, else the
                // exception itself; for example, a cause-less NoSuchFieldException becomes the
                // cause of the NoSuchFieldError.
                linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
                return linkageError;
            }
            return (java.lang.LinkageError) reflectiveOperationException.getCause();
        }
    }
}
