/*
 * Removes a dead download-state callback from a MbmsDownloadServiceBase when its binder dies, with
 * construction and binderDied both routed through Robolectric's InvokeDynamicSupport bootstrap
 * instead of running their bodies directly. The constructor stores the service, uid, request and
 * callback, runs $$robo$init to get per-instance shadow data, then calls the constructor body
 * through a call site. binderDied goes the same way to the body that notifies the service and
 * drops the callback's binder from two service maps. Each call site and method handle is linked
 * lazily and kept in one static Linkage$ cell, so later calls reuse the first stored result or its
 * stored error.
 */
package android.telephony.mbms.vendor;

import android.os.IBinder;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.IDownloadStateCallback;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements IBinder.DeathRecipient, so binderDied is the hook the platform calls once the linked
 * binder dies; ShadowedObject is why $$robo$getData exists.
 */
public class MbmsDownloadServiceBase$3 implements IBinder.DeathRecipient, ShadowedObject {
	/**
	 * Set at most once by $$robo$init to whatever the initializing call site returns, and handed
	 * back unchanged by $$robo$getData.
	 */
	public Object __robo_data__;
	/**
	 * service, uid, downloadRequest and callback are assigned only in the four-argument
	 * constructor and read only in the binderDied body.
	 */
	MbmsDownloadServiceBase service;
	int uid;
	DownloadRequest downloadRequest;
	IDownloadStateCallback callback;

	/**
	 * Target of the constructor call site; its body is empty, so the field assignments in the Java
	 * constructor are the only setup an instance gets.
	 */
	private void $$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_3$__constructor__(MbmsDownloadServiceBase base, int uid, DownloadRequest downloadRequest, IDownloadStateCallback callback){}
	/**
	 * Notifies the service first, using uid and the request's subscription id, then removes the
	 * callback's binder from both maps; a null downloadRequest throws before the service is told
	 * anything.
	 */
	private final void $$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_3$binderDied() {
		service.onAppCallbackDied(uid, downloadRequest.getSubscriptionId());
		// Both removals use callback.asBinder() as the key, so the binder map and the
		// death-recipient map lose the same entry.
		service.mDownloadCallbackBinderMap.remove(callback.asBinder());
		service.mDownloadCallbackDeathRecipients.remove(callback.asBinder());
	}
	private void __constructor__(MbmsDownloadServiceBase base, int uid, DownloadRequest downloadRequest, IDownloadStateCallback callback){

		$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_3$__constructor__(base,uid,downloadRequest,callback);

	}
	/**
	 * Fields are assigned before $$robo$init and the dispatch, so both the initializing hook and
	 * the dispatched body already see them set.
	 */
	MbmsDownloadServiceBase$3(MbmsDownloadServiceBase base,int uid, DownloadRequest downloadRequest, IDownloadStateCallback callback){
		service=base;
		this.uid=uid;
		this.downloadRequest=downloadRequest;
		this.callback=callback;
		// Runs before invokeConstructor, so __robo_data__ is already in place when the constructor
		// call site is invoked.
		$$robo$init();
		invokeConstructor(this,base,uid,downloadRequest,callback);
	}
	@Override
	public void binderDied() {
		// Dispatches through call site 3; anything the body throws reaches the platform caller
		// unwrapped via Linkage$.pass.
		invokeBinderDied(this);
	}

	/**
	 * Only sets up shadow data; service, downloadRequest and callback stay null and uid stays 0.
	 */
	public MbmsDownloadServiceBase$3() {
		$$robo$init();
	}
	/**
	 * Initialization hook for Robolectric. For internal use only.
	 */
	protected void $$robo$init() {
		// The null check keeps a second call from replacing the value the first call stored.
		if (__robo_data__ == null) {
			__robo_data__ = invokeInitializing(this);
		}
	}

	public Object $$robo$getData() {
		return __robo_data__;
	}

    /**
     * Uses cell 0. Whichever thread links first stores the call site, and every later call reuses
     * it. A link failure is stored as well and rethrown on each call, with no retry. invokeExact
     * needs these argument types to match constructorSiteType exactly.
     */
    private static void invokeConstructor(MbmsDownloadServiceBase$3 self, MbmsDownloadServiceBase base, int uid, DownloadRequest request, IDownloadStateCallback callback) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // Linking needs bootstrapHandle (cell 1) and constructorHandle (cell 2), each
                // cached on its own; a LinkageError from either is also stored here in cell 0, so
                // the constructor fails the same way on every later call.
                linked = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, base, uid, request, callback);
        } catch (Throwable thrown) {
            // pass never returns normally; the throw keyword only lets this method end without a
            // return path.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once and keeps it in cell 1; a
     * ReflectiveOperationException is turned into a matching LinkageError by failure and stored,
     * so every caller then gets that error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Order must match bootstrap's signature: lookup, method name, site type, target handle,
        // and the trailing int that invokeConstructor and invokeBinderDied pass as 0.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * findSpecial puts the receiver in front of constructorType. That gives
     * (MbmsDownloadServiceBase$3, MbmsDownloadServiceBase, int, DownloadRequest,
     * IDownloadStateCallback)void. site checks the target against this exact type, so the two
     * lists must change together.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase$3.class, MbmsDownloadServiceBase.class, int.class,
                DownloadRequest.class, IDownloadStateCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds straight to the private body, with no virtual
     * dispatch; the result or its error sits in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(MbmsDownloadServiceBase$3.class,
                        "$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_3$__constructor__", constructorType(),
                        MbmsDownloadServiceBase$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase.class, int.class, DownloadRequest.class,
                IDownloadStateCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same linking as invokeConstructor, on cells 3 and 4; the site type holds only the receiver
     * because binderDied takes no arguments.
     */
    private static void invokeBinderDied(MbmsDownloadServiceBase$3 self) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "binderDied", binderDiedSiteType(), binderDiedHandle(), 0), null);
            } catch (LinkageError error) {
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
     * Receiver followed by binderDiedType's empty list: (MbmsDownloadServiceBase$3)void.
     */
    private static MethodType binderDiedSiteType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase$3.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Resolves the private binderDied body once into cell 4; a lookup failure stays there as a
     * LinkageError.
     */
    private static MethodHandle binderDiedHandle() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(MbmsDownloadServiceBase$3.class,
                        "$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_3$binderDied", binderDiedType(),
                        MbmsDownloadServiceBase$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType binderDiedType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Links through bootstrapInit with just lookup, name and type, no target handle; site still
     * requires the produced target to be exactly (MbmsDownloadServiceBase$3)Object.
     */
    private static Object invokeInitializing(MbmsDownloadServiceBase$3 self) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Caches InvokeDynamicSupport.bootstrapInit in cell 6, apart from the bootstrap in cell 1,
     * because its signature has only three parameters.
     */
    private static MethodHandle bootstrapInitHandle() {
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

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase$3.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Caches linked call sites and method handles, one cell each, together with any linkage error.
     */
    private static final class Linkage$ {
        /**
         * Seven cells: 0 constructor site, 1 bootstrap, 2 constructor handle, 3 binderDied site, 4
         * binderDied handle, 5 initializing site, 6 bootstrapInit.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the winner's entry back, so all callers share one site or one error even if several
         * linked at once.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the very same stored error instance each time instead of building a new one.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType because the arguments begin with lookup and
         * name; a result that is not a CallSite, or whose target type differs, is rejected here
         * while linking. Errors pass through as they are; any other throwable is wrapped in
         * BootstrapMethodError.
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
         * Maps a reflective lookup failure to a LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, anything else to IncompatibleClassChangeError. A cause that is already
         * a LinkageError is returned as it is.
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
            // Keeps the lookup detail: the cause becomes the exception's own cause if it has one,
            // else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets a checked Throwable leave a method that declares none, so
         * exceptions from a dispatched body reach the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
