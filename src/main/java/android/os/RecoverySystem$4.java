package android.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.errorprone.annotations.DoNotMock;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * A broadcast receiver to process the result of the eUICC factory reset.
 */
@DoNotMock("This class is final. Consider using the real thing, or adding/enhancing a Robolectric shadow for it.")
public class RecoverySystem$4 extends BroadcastReceiver implements ShadowedObject {
public Object __robo_data__;
boolean val$isWipeEuicc;
CountDownLatch val$euiccFactoryResetLatch;

RecoverySystem$4 (final boolean arg0, final java.util.concurrent.CountDownLatch arg1) {
super();
this.val$isWipeEuicc = arg0;
this.val$euiccFactoryResetLatch = arg1;
// Per-instance data is set up before the constructor body is dispatched, so that body can already
// rely on it.
this.$$robo$init();
callConstructor(this, arg0, arg1);
}
private void __constructor__ (final boolean arg0, final java.util.concurrent.CountDownLatch arg1) {
        this.$$robo$$android_os_RecoverySystem_4$__constructor__(arg0, arg1);
    }
private void $$robo$$android_os_RecoverySystem_4$__constructor__(final boolean arg0, final java.util.concurrent.CountDownLatch arg1) {
    }
@Override
public      void onReceive (final android.content.Context arg0, final android.content.Intent arg1) {
callOnReceive(this, arg0, arg1);
}
private final void $$robo$$android_os_RecoverySystem_4$onReceive(final android.content.Context arg0, final android.content.Intent arg1) {
        // Other actions return before the latch is touched, so they never release a waiting
        // thread.
        if (!"com.android.internal.action.EUICC_FACTORY_RESET".equals(arg1.getAction())) {
            return;
          }
        int resultCode = this.getResultCode();
        // A result code of 0 is treated as success. Any other value is logged as an error.
        if (resultCode != 0) {
            // If the extra is absent, the detailed code logs as 0.
            int detailedCode = arg1.getIntExtra(
                "android.telephony.euicc.extra.EMBEDDED_SUBSCRIPTION_DETAILED_CODE", 0);
            if (val$isWipeEuicc) {
              android.util.Log.e("RecoverySystem", "Error wiping euicc data, Detailed code = "
                  + detailedCode);
            } else {
              android.util.Log.e("RecoverySystem", "Error retaining euicc data, Detailed code = "
                  + detailedCode);
            }
          } else {
            if (val$isWipeEuicc) {
              android.util.Log.d("RecoverySystem", "Successfully wiped euicc data.");
            } else {
              android.util.Log.d("RecoverySystem", "Successfully retained euicc data.");
            }
          }
        // The latch is counted down on success and on failure alike, so a thread waiting on it is
        // released whatever the result code. Only a non-matching action skips it.
        val$euiccFactoryResetLatch.countDown();
      }
public    RecoverySystem$4 () {
super();
$$robo$init();
}
protected void $$robo$init() {
// The data is created at most once, even when both constructors call this method.
if (__robo_data__ == null) {
__robo_data__ = callInit(this);
}}
@Override    public Object $$robo$getData() {
return __robo_data__;
}
private static void callConstructor(final RecoverySystem$4 c, final boolean p0, final java.util.concurrent.CountDownLatch p1) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
        try {
            linked = Linkage.keep(0,
                    Linkage.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                    null);
        } catch (LinkageError err) {
            linked = Linkage.keep(0, null, err);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(c, p0, p1);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
}
private static MethodHandle handle$0() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
        try {
            linked = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(1, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(1, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType type$0() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
            int.class};
    return MethodType.methodType(CallSite.class, parameters);
}
private static MethodType type$1() {
    Class<?>[] parameters = {RecoverySystem$4.class, boolean.class, CountDownLatch.class};
    return MethodType.methodType(void.class, parameters);
}
private static MethodHandle handle$1() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
        try {
            linked = Linkage.keep(2,
                    MethodHandles.lookup()
                    .findSpecial(RecoverySystem$4.class, "$$robo$$android_os_RecoverySystem_4$__constructor__",
                    type$2(), RecoverySystem$4.class), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(2, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(2, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType type$2() {
    Class<?>[] parameters = {boolean.class, CountDownLatch.class};
    return MethodType.methodType(void.class, parameters);
}
private static void callOnReceive(final RecoverySystem$4 c, final android.content.Context p0, final android.content.Intent p1) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
        try {
            linked = Linkage.keep(3,
                    Linkage.site(handle$0(), MethodHandles.lookup(), "onReceive", type$3(), handle$2(), 0), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(3, null, err);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(c, p0, p1);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
}
private static MethodType type$3() {
    Class<?>[] parameters = {RecoverySystem$4.class, Context.class, Intent.class};
    return MethodType.methodType(void.class, parameters);
}
private static MethodHandle handle$2() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
        try {
            linked = Linkage.keep(4,
                    MethodHandles.lookup()
                    .findSpecial(RecoverySystem$4.class, "$$robo$$android_os_RecoverySystem_4$onReceive", type$4(),
                    RecoverySystem$4.class), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(4, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(4, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType type$4() {
    Class<?>[] parameters = {Context.class, Intent.class};
    return MethodType.methodType(void.class, parameters);
}
private static Object callInit(final RecoverySystem$4 c) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
        try {
            // This site takes only a lookup, a name and a type, matching type$5 with no handle or
            // int argument.
            linked = Linkage.keep(5, Linkage.site(handle$3(), MethodHandles.lookup(), "initializing", type$6()),
                    null);
        } catch (LinkageError err) {
            linked = Linkage.keep(5, null, err);
        }
    }
    try {
        return (Object) ((CallSite) linked.get()).getTarget().invokeExact(c);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
}
private static MethodHandle handle$3() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
        try {
            linked = Linkage.keep(6,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$5()), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(6, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(6, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType type$5() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
}
private static MethodType type$6() {
    Class<?>[] parameters = {RecoverySystem$4.class};
    return MethodType.methodType(Object.class, parameters);
}

/**
 * Lazily links and caches the call sites and method handles used by this class,
 * remembering a linkage failure so it is rethrown on every later use.
 */
private static final class Linkage {
    /**
     * Cells 0 to 6 each hold one lazily linked site or handle. Cell 1, the bootstrap handle, is
     * shared by the constructor and onReceive sites.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
        // The first value stored in a cell wins. A thread that loses the race discards its own
        // result and returns the stored one, so every caller sees the same handle or the same
        // error.
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    Object get() {
        if (error != null) {
            // A stored failure is rethrown on every later call, so a class that failed to link
            // keeps failing the same way.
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
            // arguments[2] is the MethodType passed after the lookup and the name. For example,
            // callConstructor passes (RecoverySystem$4, boolean, CountDownLatch)void, so the
            // target must have exactly that shape for invokeExact to accept it.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return made;
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
        try {
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
        // A LinkageError cause is returned as it is. Otherwise the reflective exception is mapped
        // to the matching error, with IncompatibleClassChangeError as the fallback.
        if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
        }
        LinkageError err = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
            err = new IllegalAccessError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchMethodException) {
            err = new NoSuchMethodError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchFieldException) {
            err = new NoSuchFieldError(thrown.getMessage());
        }
        // The original cause is kept where there is one. Otherwise the reflective exception itself
        // becomes the cause.
        err.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return err;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
}
