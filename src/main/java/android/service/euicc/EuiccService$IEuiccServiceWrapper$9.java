/*
 * Builds a Runnable that holds a slot number, an ICC id, a nickname and a callback; when run, it
 * asks the enclosing service to update the subscription nickname and passes the integer result to
 * the callback. Neither the constructor nor run() calls its body directly: each goes through a
 * CallSite produced by a Robolectric InvokeDynamicSupport bootstrap method, which is given a
 * handle to a private body method. Each per-instance data object comes from a third call site
 * built by bootstrapInit. Every call site, handle or linkage failure is cached in a shared static
 * array of seven cells, and the first stored entry in a cell is reused by every later call.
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

public class EuiccService$IEuiccServiceWrapper$9 implements Runnable, ShadowedObject {
    EuiccService.IEuiccServiceWrapper wrapper;
    int slotId;
    String iccId;
    String nickname;
    IUpdateSubscriptionNicknameCallback callback;

    /**
     * The fields are assigned before $$robo$init and siteConstructor run, so whatever target the
     * constructor call site reaches already sees them filled in.
     */
    EuiccService$IEuiccServiceWrapper$9(EuiccService.IEuiccServiceWrapper wrapperArg, int slotIdArg, String iccIdArg, String nicknameArg, IUpdateSubscriptionNicknameCallback callbackArg) {
        this.wrapper = wrapperArg;
        this.slotId = slotIdArg;
        this.iccId = iccIdArg;
        this.nickname = nicknameArg;
        this.callback = callbackArg;
        $$robo$init();
        siteConstructor(this, wrapperArg, slotIdArg, iccIdArg, nicknameArg, callbackArg);
    }

    // Original body of run(), reached through the invokedynamic call site
    private final void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_9$run() {
        // The int from onUpdateSubscriptionNickname on the outer service goes to the callback
        // unchanged.
        int result = wrapper.this$0.onUpdateSubscriptionNickname(slotId, iccId, nickname);
        // Only RemoteException is swallowed, so run() still finishes normally when the callback's
        // remote side fails; any other exception propagates out of run().
        try {
            callback.onComplete(result);
        } catch (RemoteException ignored) {
            // A failing callback is ignored.
        }
    }

    @Override
    public void run() {
        // The body method runs only if the CallSite target that siteRun links leads to it.
        siteRun(this);
    }

    /**
     * The body is empty, so invoking the constructor call site changes no state through this
     * method.
     */
    private void $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_9$__constructor__(EuiccService.IEuiccServiceWrapper wrapperArg, int slotIdArg, String iccIdArg, String nicknameArg, IUpdateSubscriptionNicknameCallback callbackArg) {
    }

    /**
     * Simply forwards to the empty body method above with the same arguments.
     */
    private void __constructor__(EuiccService.IEuiccServiceWrapper wrapperArg, int slotIdArg, String iccIdArg, String nicknameArg, IUpdateSubscriptionNicknameCallback callbackArg) {
        $$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_9$__constructor__(wrapperArg, slotIdArg, iccIdArg, nicknameArg, callbackArg);
    }

    /**
     * Leaves every captured field null or zero and only sets up the per-instance data, so calling
     * run() on such an instance would dereference a null wrapper.
     */
    public EuiccService$IEuiccServiceWrapper$9() {
        $$robo$init();
    }

    /**
     * Holds the object returned by the init call site, exposed through $$robo$getData.
     */
    public Object __robo_data__;

    protected void $$robo$init() {
        // The null check makes repeated init calls keep the first data object instead of replacing
        // it.
        if (__robo_data__ == null) {
            __robo_data__ = siteInit(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * A cell holds either a linked value or the LinkageError from trying to link it. Cells are
     * indexed as follows: 0 constructor call site, 1 bootstrap handle, 2 constructor body handle,
     * 3 run call site, 4 run body handle, 5 init call site, 6 init bootstrap handle.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(7);
        final LinkageError error;
        final Object value;

        /**
         * The bootstrap result must be a CallSite whose target type equals bootstrapArguments[2];
         * for cell 0 that is constructorType(). Errors pass through unchanged, and any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... bootstrapArguments) {
            try {
                Object r = mh.invokeWithArguments(bootstrapArguments);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) r;
                if (!site.getTarget().type().equals(bootstrapArguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A stored error is thrown again on each call, so a cell that failed to link fails every
         * later use the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. Its cause is set to
         * e's cause, or to e if there is none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError x;
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            x = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                x = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                x = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                x = new NoSuchFieldError(e.getMessage());
            }
            x.initCause(e.getCause() == null ? e : e.getCause());
            return x;
        }

        static Object constant(MethodHandle lookup, Object... bootstrapArguments) {
            try {
                if (lookup.type().parameterCount() < 2 || lookup.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) bootstrapArguments[2]).invoke(lookup.invokeWithArguments(bootstrapArguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * compareAndSet only replaces null, so when two threads race the first Linkage stored wins
         * and both callers get that same entry back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * The unchecked cast lets checked throwables escape without being declared; callers write
         * throw pass(t) so the compiler treats the call as a throw, although pass never returns
         * normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Links cell 0 on first use, passing the lookup, the name "__constructor__",
     * constructorType(), the body handle and 0 to the bootstrap; a LinkageError is cached so it is
     * not retried.
     */
    private static void siteConstructor(EuiccService$IEuiccServiceWrapper$9 runnable, EuiccService.IEuiccServiceWrapper wrapper, int slotId, String iccId, String nickname, IUpdateSubscriptionNicknameCallback callback) {
        Linkage call = Linkage.cells.get(0);
        if (call == null) {
            try {
                call = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                call = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the argument and return types to match constructorType() exactly,
        // including the int slotId and the void result.
        try {
            ((CallSite) call.get()).getTarget().invokeExact(runnable, wrapper, slotId, iccId, nickname, callback);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once and shares it between the constructor and run()
     * call sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The five parameter types line up with the lookup, name, type, handle and int arguments
        // given at each site() call.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    private static MethodType constructorType() {
        // The instance comes first, followed by the five constructor arguments; this is the
        // receiver-prefixed form of constructorTargetType().
        return MethodType.methodType(Void.TYPE, new Class[]{EuiccService$IEuiccServiceWrapper$9.class, EuiccService.IEuiccServiceWrapper.class, Integer.TYPE, String.class, String.class, IUpdateSubscriptionNicknameCallback.class});
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller binds the private method without virtual
                // dispatch and adds the receiver as the first parameter, which gives
                // constructorType().
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(EuiccService$IEuiccServiceWrapper$9.class, "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_9$__constructor__", constructorTargetType(), EuiccService$IEuiccServiceWrapper$9.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType constructorTargetType() {
        return MethodType.methodType(Void.TYPE, new Class[]{EuiccService.IEuiccServiceWrapper.class, Integer.TYPE, String.class, String.class, IUpdateSubscriptionNicknameCallback.class});
    }

    /**
     * Same lazy link-then-invoke pattern as siteConstructor, using cells 3 and 4 and the name
     * "run".
     */
    private static void siteRun(EuiccService$IEuiccServiceWrapper$9 runnable) {
        Linkage call = Linkage.cells.get(3);
        if (call == null) {
            try {
                call = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "run", runType(), runHandle(), 0), null);
            } catch (LinkageError e) {
                call = Linkage.keep(3, null, e);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runType() {
        return MethodType.methodType(Void.TYPE, new Class[]{EuiccService$IEuiccServiceWrapper$9.class});
    }

    private static MethodHandle runHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(EuiccService$IEuiccServiceWrapper$9.class, "$$robo$$android_service_euicc_EuiccService_IEuiccServiceWrapper_9$run", runTargetType(), EuiccService$IEuiccServiceWrapper$9.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType runTargetType() {
        // With no parameters, findSpecial adds only the receiver, which yields runType().
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    /**
     * The init bootstrap takes only lookup, name and type, so no body handle or int argument is
     * passed here.
     */
    private static Object siteInit(EuiccService$IEuiccServiceWrapper$9 runnable) {
        Linkage call = Linkage.cells.get(5);
        if (call == null) {
            try {
                call = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                call = Linkage.keep(5, null, e);
            }
        }
        try {
            // The (Object) cast fixes the invokeExact return type at Object so that it matches
            // initType().
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                // A failed lookup is cached in cell 6 the same way as the other handles, through
                // failure() or the LinkageError itself.
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initType() {
        // Takes the instance and returns Object, the value that $$robo$init stores in
        // __robo_data__.
        return MethodType.methodType(Object.class, new Class[]{EuiccService$IEuiccServiceWrapper$9.class});
    }
}
