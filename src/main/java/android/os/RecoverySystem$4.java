/*
 * Handles the result broadcast of an eUICC factory reset: it logs whether embedded subscription
 * data was wiped or retained, and whether that worked, then counts down a latch so a waiting
 * thread can go on. The constructor and onReceive do not run that logic directly. Each dispatches
 * through a call site made by Robolectric's InvokeDynamicSupport bootstrap methods, whose target
 * is bound to the matching private $$robo$$ method. Call sites and method handles are linked on
 * first use and cached in the shared Linkage cells, one cell per item. Each instance also keeps a
 * data object from callInit, which $$robo$getData returns.
 */
package android.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.euicc.EuiccManager;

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
/**
 * Holds the object built by callInit for this instance; it stays null until $$robo$init runs.
 */
public Object __robo_data__;
/**
 * Chooses between the wipe and retain wording in every log message in onReceive.
 */
boolean val$isWipeEuicc;
/**
 * Counted down once for each broadcast that carries the factory-reset action; a thread waiting on
 * it is released only then.
 */
CountDownLatch val$euiccFactoryResetLatch;

/**
 * The fields are assigned before $$robo$init and the dispatched constructor call, so both already
 * see the captured values.
 */
RecoverySystem$4 (final boolean isWipeEuicc, final java.util.concurrent.CountDownLatch euiccFactoryResetLatch) {
super();
this.val$isWipeEuicc = isWipeEuicc;
this.val$euiccFactoryResetLatch = euiccFactoryResetLatch;
this.$$robo$init();
callConstructor(this, isWipeEuicc, euiccFactoryResetLatch);
}
private void __constructor__ (final boolean isWipeEuicc, final java.util.concurrent.CountDownLatch euiccFactoryResetLatch) {
        this.$$robo$$android_os_RecoverySystem_4$__constructor__(isWipeEuicc, euiccFactoryResetLatch);
    }
private void $$robo$$android_os_RecoverySystem_4$__constructor__(final boolean isWipeEuicc, final java.util.concurrent.CountDownLatch euiccFactoryResetLatch) {
    }
@Override
public      void onReceive (final android.content.Context context, final android.content.Intent intent) {
callOnReceive(this, context, intent);
}
/**
 * Target bound to the onReceive call site, and the real receiver logic.
 */
private final void $$robo$$android_os_RecoverySystem_4$onReceive(final android.content.Context context, final android.content.Intent intent) {
        // Broadcasts with any other action, or with a null action, return before the countdown, so
        // they leave the latch untouched.
        if (!"com.android.internal.action.EUICC_FACTORY_RESET".equals(intent.getAction())) {
            return;
          }
        // The result code comes from the broadcast state on this receiver, not from the intent's
        // extras.
        int resultCode = this.getResultCode();
        // EMBEDDED_SUBSCRIPTION_RESULT_OK is treated as success. Any other value is logged as an error.
        if (resultCode != EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
            // Defaults to 0 when the sender put no detailed code in the intent.
            int detailedCode = intent.getIntExtra(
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
        // Runs after both success and failure, so a waiter is released whatever the outcome.
        val$euiccFactoryResetLatch.countDown();
      }
/**
 * Sets neither captured field, so the latch stays null on an instance built this way.
 */
public    RecoverySystem$4 () {
super();
$$robo$init();
}
protected void $$robo$init() {
// The null check makes repeat calls harmless: the data object is made only on the first call.
if (__robo_data__ == null) {
__robo_data__ = callInit(this);
}}
@Override    public Object $$robo$getData() {
return __robo_data__;
}
/**
 * Cell 0 caches the constructor call site. Its site type (RecoverySystem$4, boolean,
 * CountDownLatch)void must match the bound handle exactly, or invokeExact fails.
 */
private static void callConstructor(final RecoverySystem$4 receiver, final boolean isWipeEuicc, final java.util.concurrent.CountDownLatch euiccFactoryResetLatch) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
        try {
            linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                    null);
        } catch (LinkageError err) {
            // A failed link is stored too, so every later construction rethrows the same error
            // instead of trying to link again.
            linked = Linkage.keep(0, null, err);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(receiver, isWipeEuicc, euiccFactoryResetLatch);
    } catch (Throwable t) {
        // Checked throwables from the target go back to the caller unwrapped.
        throw Linkage.pass(t);
    }
}
/**
 * Cell 1 caches the five-argument bootstrap shared by the constructor and onReceive sites.
 */
private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
        try {
            linked = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(1, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(1, null, err);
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
    Class<?>[] parameters = {RecoverySystem$4.class, boolean.class, CountDownLatch.class};
    return MethodType.methodType(void.class, parameters);
}
/**
 * findSpecial with this class as caller binds the private method directly. The resulting handle
 * type puts the receiver first, (RecoverySystem$4, boolean, CountDownLatch)void, which is why it
 * fits constructorSiteType.
 */
private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
        try {
            linked = Linkage.keep(2,
                    MethodHandles.lookup()
                    .findSpecial(RecoverySystem$4.class, "$$robo$$android_os_RecoverySystem_4$__constructor__",
                    constructorType(), RecoverySystem$4.class), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(2, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(2, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType constructorType() {
    Class<?>[] parameters = {boolean.class, CountDownLatch.class};
    return MethodType.methodType(void.class, parameters);
}
/**
 * Same linking scheme as callConstructor, using cell 3 for the site and cell 4 for the bound
 * handle.
 */
private static void callOnReceive(final RecoverySystem$4 receiver, final android.content.Context context, final android.content.Intent intent) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
        try {
            linked = Linkage.keep(3,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onReceive", onReceiveSiteType(), onReceiveHandle(), 0), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(3, null, err);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(receiver, context, intent);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
}
private static MethodType onReceiveSiteType() {
    Class<?>[] parameters = {RecoverySystem$4.class, Context.class, Intent.class};
    return MethodType.methodType(void.class, parameters);
}
private static MethodHandle onReceiveHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
        try {
            linked = Linkage.keep(4,
                    MethodHandles.lookup()
                    .findSpecial(RecoverySystem$4.class, "$$robo$$android_os_RecoverySystem_4$onReceive", onReceiveType(),
                    RecoverySystem$4.class), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(4, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(4, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType onReceiveType() {
    Class<?>[] parameters = {Context.class, Intent.class};
    return MethodType.methodType(void.class, parameters);
}
/**
 * Cells 5 and 6 hold the init site and its bootstrap; the value the target returns becomes
 * __robo_data__.
 */
private static Object callInit(final RecoverySystem$4 receiver) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
        try {
            // This site takes only a lookup, a name and a type, matching bootstrapInitType with no handle or
            // int argument.
            linked = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                    null);
        } catch (LinkageError err) {
            linked = Linkage.keep(5, null, err);
        }
    }
    try {
        return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
}
private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
        try {
            linked = Linkage.keep(6,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
        } catch (ReflectiveOperationException err) {
            linked = Linkage.keep(6, null, Linkage.failure(err));
        } catch (LinkageError err) {
            linked = Linkage.keep(6, null, err);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
}
private static MethodType initializingType() {
    Class<?>[] parameters = {RecoverySystem$4.class};
    return MethodType.methodType(Object.class, parameters);
}

/**
 * Lazily links and caches the call sites and method handles used by this class,
 * remembering a linkage failure so it is rethrown on every later use.
 */
private static final class Linkage {
    /**
     * Seven cells in use: 0 constructor site, 1 bootstrap, 2 constructor handle, 3 onReceive site,
     * 4 onReceive handle, 5 init site, 6 init bootstrap.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    /**
     * Exactly one of value and error is meaningful. Either a CallSite or MethodHandle, or null
     * when error is set.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * compareAndSet lets only the first result into a cell. A thread that loses the race returns
     * the winner's value, so all callers share one site or one error.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    /**
     * A stored linkage failure is rethrown on each access, never replaced.
     */
    Object get() {
        if (error != null) {
            throw error;
        }
        return value;
    }

    /**
     * The arguments are the lookup, name, site type and optional extra values, so arguments[2] is
     * always the expected MethodType.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
        try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
                throw new ClassCastException();
            }
            // The target must have exactly the site type. For the constructor site that is
            // (RecoverySystem$4, boolean, CountDownLatch)void; any other type is rejected here.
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

    /**
     * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
     * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
     * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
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
        // The cause is the underlying cause when there is one, otherwise the reflective exception
        // itself, so the stack trace keeps the lookup failure.
        err.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return err;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
}
