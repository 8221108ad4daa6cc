/*
 * Wraps an app's IDownloadStateCallback in a FilteredDownloadStateCallback for one download
 * request; its onRemoteException reports the request's uid and subscription id to the owning
 * MbmsDownloadServiceBase through onAppCallbackDied. The constructor hands callback and
 * callbackFlags to the superclass, stores service, uid and request, runs $$robo$init for shadow
 * data, then calls the constructor body through a Robolectric call site. onRemoteException
 * dispatches the same way to its body. Call sites and method handles are linked on first use and
 * kept per static Linkage$ cell, where a failed link stays stored and is rethrown instead of
 * retried.
 */
package android.telephony.mbms.vendor;

import android.os.RemoteException;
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
 * Keeps only what the onRemoteException body needs; the wrapped callback and its flags belong to
 * the superclass.
 */
public class MbmsDownloadServiceBase$4 extends MbmsDownloadServiceBase.FilteredDownloadStateCallback
        implements ShadowedObject {

	/**
	 * Filled at most once by $$robo$init with the value returned by the initializing call site;
	 * $$robo$getData returns it as is.
	 */
	public Object __robo_data__;
	/**
	 * service, uid and downloadRequest are set only by the five-argument constructor and read only
	 * by the onRemoteException body.
	 */
	MbmsDownloadServiceBase service;
	int uid;
	DownloadRequest downloadRequest;


	/**
	 * Target of the constructor call site; the body is empty, so construction relies on the super
	 * call and the field assignments in the Java constructor.
	 */
	private void $$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_4$__constructor__(MbmsDownloadServiceBase base, IDownloadStateCallback callback, int callbackFlags, int uid, DownloadRequest downloadRequest){}
	/**
	 * Ignores the exception itself; a null downloadRequest here throws NullPointerException before
	 * the service is called. Unlike binderDied in MbmsDownloadServiceBase$3, it leaves the
	 * service's callback maps unchanged.
	 */
	private final void $$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_4$onRemoteException(RemoteException e) {
		service.onAppCallbackDied(uid, downloadRequest.getSubscriptionId());
	}
	private void __constructor__(MbmsDownloadServiceBase base, IDownloadStateCallback callback, int callbackFlags, int uid, DownloadRequest downloadRequest){

		$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_4$__constructor__(base,callback,callbackFlags,uid,downloadRequest);
	}
	MbmsDownloadServiceBase$4(MbmsDownloadServiceBase base, IDownloadStateCallback callback,int callbackFlags,int uid, DownloadRequest downloadRequest){
		// Java requires the super call to come first; fields, the shadow hook and the dispatch
		// follow in that order.
		super(callback,callbackFlags);
		service=base;
		this.uid=uid;
		this.downloadRequest=downloadRequest;
		// Runs before invokeConstructor, so the shadow data exists by the time the constructor
		// call site runs.
		$$robo$init();
		invokeConstructor(this,base,callback,callbackFlags,uid,downloadRequest);
	}
	@Override
	protected void onRemoteException(RemoteException e) {
		// Dispatches through call site 3; whatever the body throws comes back unwrapped via
		// Linkage$.pass.
		invokeOnRemoteException(this,e);
	}

	/**
	 * Only sets up shadow data; service and downloadRequest remain null and uid remains 0.
	 */
	public MbmsDownloadServiceBase$4() {
		$$robo$init();
	}

	protected void $$robo$init() {
		// Guarding on null means only the first call stores a value; later calls keep it.
		if (__robo_data__ == null) {
			__robo_data__ = invokeInitializing(this);
		}
	}

	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}

    /**
     * Uses cell 0 and links once. A stored link failure is rethrown on every call without
     * relinking. The argument order base, callback, callbackFlags, uid, request must match
     * constructorSiteType for invokeExact.
     */
    private static void invokeConstructor(MbmsDownloadServiceBase$4 self, MbmsDownloadServiceBase base, IDownloadStateCallback callback, int callbackFlags, int uid, DownloadRequest request) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap handle (cell 1) and target handle (cell 2) are each cached apart;
                // if either holds an error, that LinkageError is caught here and stored in cell 0
                // as well.
                linked = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, base, callback, callbackFlags, uid, request);
        } catch (Throwable thrown) {
            // pass always throws; the throw statement lets the method end without a return path.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Finds InvokeDynamicSupport.bootstrap once, storing either the handle or the LinkageError
     * built by failure in cell 1.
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
        // Lookup, method name, site type, target handle, then an int argument, which every site
        // call in this class passes as 0.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * findSpecial prepends the receiver to constructorType, giving
     * (MbmsDownloadServiceBase$4, MbmsDownloadServiceBase, IDownloadStateCallback, int, int,
     * DownloadRequest)void. Both int slots sit together, so swapping callbackFlags and uid would
     * still link.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase$4.class, MbmsDownloadServiceBase.class,
                IDownloadStateCallback.class, int.class, int.class, DownloadRequest.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as the special caller reaches the private body without virtual
     * dispatch; its handle or lookup error goes in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(MbmsDownloadServiceBase$4.class,
                        "$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_4$__constructor__", constructorType(),
                        MbmsDownloadServiceBase$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        // Same order as the body's parameters; it must stay equal to constructorSiteType without
        // its leading receiver, or site rejects the link.
        Class<?>[] parameters = {MbmsDownloadServiceBase.class, IDownloadStateCallback.class, int.class, int.class,
                DownloadRequest.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cells 3 and 4. The target type is (MbmsDownloadServiceBase$4, RemoteException)void,
     * which is the receiver plus onRemoteExceptionType.
     */
    private static void invokeOnRemoteException(MbmsDownloadServiceBase$4 self, RemoteException exception) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                // Links through the shared bootstrap in cell 1 plus onRemoteExceptionHandle; a
                // LinkageError from either is kept in cell 3 and rethrown on every later call.
                linked = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "onRemoteException", onRemoteExceptionSiteType(), onRemoteExceptionHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, exception);
        } catch (Throwable thrown) {
            // RemoteException is checked, yet pass lets it leave this method without a throws
            // clause.
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType onRemoteExceptionSiteType() {
        Class<?>[] parameters = {MbmsDownloadServiceBase$4.class, RemoteException.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle onRemoteExceptionHandle() {
        // Resolves the private onRemoteException body once into cell 4, with any lookup failure
        // kept as a LinkageError.
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(MbmsDownloadServiceBase$4.class,
                        "$$robo$$android_telephony_mbms_vendor_MbmsDownloadServiceBase_4$onRemoteException", onRemoteExceptionType(),
                        MbmsDownloadServiceBase$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType onRemoteExceptionType() {
        Class<?>[] parameters = {RemoteException.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses bootstrapInit without a target handle; site still checks the resulting target type is
     * exactly (MbmsDownloadServiceBase$4)Object.
     */
    private static Object invokeInitializing(MbmsDownloadServiceBase$4 self) {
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
     * Kept in cell 6 apart from bootstrap because bootstrapInit's signature stops after lookup,
     * name and type.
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
        Class<?>[] parameters = {MbmsDownloadServiceBase$4.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Caches linked call sites and method handles, one cell each, together with any linkage error.
     */
    private static final class Linkage$ {
        /**
         * Cell layout: 0 constructor site, 1 bootstrap, 2 constructor handle, 3 onRemoteException
         * site, 4 onRemoteException handle, 5 initializing site, 6 bootstrapInit.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first compareAndSet fills a cell; every caller, including one that lost the
         * race, returns what the cell holds afterwards.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again as the same instance on every use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType, since lookup and name come first; a
         * non-CallSite or a target of another type is refused while linking. Errors are rethrown
         * as they are and any other throwable is wrapped in BootstrapMethodError.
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
         * Converts a reflective failure into a LinkageError of the matching kind: access to
         * IllegalAccessError, missing method to NoSuchMethodError, missing field to
         * NoSuchFieldError, otherwise IncompatibleClassChangeError; a LinkageError cause is
         * returned directly.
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
            // Chains the exception's cause when it has one, otherwise the exception itself, so the
            // lookup message is not lost.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Casting to the type parameter T hides the checked exception from the compiler's checks,
         * so checked throwables leave callers that declare none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
