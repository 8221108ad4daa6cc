/*
 * Builds FileServiceInfo objects from a Parcel and allocates typed arrays of them, routing every
 * call through Robolectric call sites. Each public entry point (the constructor, createFromParcel,
 * newArray) hands off to a static invoke helper. That helper links a CallSite once by passing a
 * method handle for the matching $$robo$$ private method to InvokeDynamicSupport's bootstrap,
 * caches the site in a shared Linkage cell, and then calls the site's target with invokeExact. The
 * constructor runs $$robo$init before dispatch so __robo_data__ is filled in first. Both link
 * results and link errors are cached per cell, so a failed link rethrows the same error on every
 * later call.
 */
package android.telephony.mbms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.errorprone.annotations.DoNotMock;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@DoNotMock("This class is final. Consider using the real thing, or adding/enhancing a Robolectric shadow for it.")
public class FileServiceInfo$1 implements Parcelable.Creator<FileServiceInfo>, ShadowedObject {
  /**
   * Per-instance data returned by the initializing call site; $$robo$init sets it only while it is
   * still null, and $$robo$getData hands it back.
   */
  public Object __robo_data__;

  /**
   * Empty body: the constructor's call site dispatches here through constructorHandle, so the
   * creator keeps no state of its own.
   */
  private void $$robo$$android_telephony_mbms_FileServiceInfo_1$__constructor__() {}
  
  /**
   * Uses FileServiceInfo's package-private Parcel constructor, which reads the parcel in the same
   * order that FileServiceInfo.writeToParcel wrote it.
   */
  private final FileServiceInfo $$robo$$android_telephony_mbms_FileServiceInfo_1$createFromParcel(Parcel source) {
    return new FileServiceInfo(source);
  }
  
  /**
   * Returns an array of nulls of the given length; as with any Java array creation, a negative
   * size throws NegativeArraySizeException.
   */
  private final FileServiceInfo[] $$robo$$android_telephony_mbms_FileServiceInfo_1$newArray(int size) {
    return new FileServiceInfo[size];
  }
  
  private void __constructor__() {
    $$robo$$android_telephony_mbms_FileServiceInfo_1$__constructor__();
  }
  
  /**
   * The order matters: $$robo$init fills __robo_data__ before invokeConstructor dispatches, so
   * whatever the call site runs already sees the data set.
   */
  FileServiceInfo$1() {
    $$robo$init();
    invokeConstructor(this);
  }
  
  @Override
  public FileServiceInfo createFromParcel(Parcel source) {
    // Goes through the cached call site rather than calling the private body, so the target bound
    // by Robolectric's bootstrap decides what runs.
    return invokeCreateFromParcel(this, source);
  }
  
  @Override
  public FileServiceInfo[] newArray(int size) {
    return invokeNewArray(this, size);
  }

  /**
   * The null check turns repeat calls into no-ops, so the initializing site runs once per instance
   * unless it returns null.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }
  
  // Each invoke helper links its call site once through Robolectric's bootstrap and then dispatches to it.
  private static void invokeConstructor(FileServiceInfo$1 target) {
    // Cell 0 caches this site, and a null cell means it is not linked yet. Two threads may both
    // link, but keep stores only the first result and both then use it.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // site() receives the lookup, the name, the site type, the target handle and the int 0,
        // matching the five parameters of bootstrapType; arguments[2] is the site type that the
        // linked target must equal.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        // The failure is cached too, so every later call rethrows this same error instead of
        // retrying the link.
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs exactly the (FileServiceInfo$1)void type, which site() has already checked
    // the target has.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      // Whatever the target throws, checked or not, propagates as is, without wrapping.
      throw Linkage.pass(thrown);
    } 
  }
  
  private static MethodHandle bootstrapHandle() {
    // Cell 1 holds the bootstrap handle, which the three method sites in cells 0, 3 and 5 share.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective lookup failure is turned into the matching LinkageError, because a Linkage
        // can only carry a LinkageError.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  private static MethodType constructorSiteType() {
    Class<?>[] parameters = {FileServiceInfo$1.class};
    return MethodType.methodType(void.class, parameters);
  }
  
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // With this class as the special caller, findSpecial binds the private body without
        // virtual dispatch. The handle takes the receiver first, which gives
        // (FileServiceInfo$1)void, equal to constructorSiteType.
        linked = Linkage.keep(2, MethodHandles.lookup()
          .findSpecial(FileServiceInfo$1.class, "$$robo$$android_telephony_mbms_FileServiceInfo_1$__constructor__", constructorType(), FileServiceInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType constructorType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }
  
  private static FileServiceInfo invokeCreateFromParcel(FileServiceInfo$1 target, Parcel source) {
    // Cell 3 caches the createFromParcel site, and its target handle is cached separately in cell
    // 4.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The cast to FileServiceInfo makes the call's return type match createFromParcelSiteType
      // exactly; without it invokeExact would throw WrongMethodTypeException.
      return (FileServiceInfo) ((CallSite) linked.get()).getTarget().invokeExact(target, source);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    } 
  }
  
  private static MethodType createFromParcelSiteType() {
    Class<?>[] parameters = {FileServiceInfo$1.class, Parcel.class};
    return MethodType.methodType(FileServiceInfo.class, parameters);
  }
  
  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // createFromParcelType plus the receiver added by findSpecial gives (FileServiceInfo$1,
        // Parcel)FileServiceInfo, which site() compares against the site type.
        linked = Linkage.keep(4, MethodHandles.lookup()
          .findSpecial(FileServiceInfo$1.class, "$$robo$$android_telephony_mbms_FileServiceInfo_1$createFromParcel", createFromParcelType(), FileServiceInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType createFromParcelType() {
    Class<?>[] parameters = {Parcel.class};
    return MethodType.methodType(FileServiceInfo.class, parameters);
  }
  
  private static FileServiceInfo[] invokeNewArray(FileServiceInfo$1 target, int size) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      // size stays an unboxed int and the result is cast to FileServiceInfo[], so the call type
      // equals newArraySiteType as invokeExact requires.
      return (FileServiceInfo[]) ((CallSite) linked.get()).getTarget().invokeExact(target, size);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    } 
  }
  
  private static MethodType newArraySiteType() {
    Class<?>[] parameters = {FileServiceInfo$1.class, int.class};
    return MethodType.methodType(FileServiceInfo[].class, parameters);
  }
  
  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup()
          .findSpecial(FileServiceInfo$1.class, "$$robo$$android_telephony_mbms_FileServiceInfo_1$newArray", newArrayType(), FileServiceInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType newArrayType() {
    Class<?>[] parameters = {int.class};
    return MethodType.methodType(FileServiceInfo[].class, parameters);
  }
  
  private static Object invokeInitializing(FileServiceInfo$1 target) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // bootstrapInit takes only the lookup, name and type, so site() gets three arguments, with
        // initializingType at index 2, and no target handle.
        linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    } 
  }
  
  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  private static MethodType initializingType() {
    Class<?>[] parameters = {FileServiceInfo$1.class};
    return MethodType.methodType(Object.class, parameters);
  }
  
  /** Holds, per cell, a linked call site or method handle, or the error met while linking it. */
  private static final class Linkage {
    /**
     * Nine cells, indices 0 to 8: three method sites, their three target handles, the shared
     * bootstrap handle, the initializing site and its bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);
    final Object value;
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet only fills an empty cell, so the first value or error stored wins. Returning
     * cells.get rather than the new Linkage gives every racing caller that same winner.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    /**
     * Rethrows the cached error, so a failed link fails in the same way on every later call.
     */
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // invokeWithArguments spreads the varargs array over the bootstrap's parameters.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
          throw new ClassCastException(); 
        // Callers use invokeExact, so the target type must equal the requested site type,
        // arguments[2]. This exception and the ClassCastException above are not Errors, so the
        // catch below wraps them in BootstrapMethodError.
        if (!((CallSite)made).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return made;
      } catch (Error error) {
        // Errors, LinkageErrors from the bootstrap among them, pass through unchanged; anything
        // else is wrapped in BootstrapMethodError, which callers then cache.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap
          .type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }
    
    /**
     * Turns a reflective failure into a LinkageError. For example, NoSuchMethodException with
     * message m becomes NoSuchMethodError with message m, and types not tested below fall back to
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      // A cause that is already a LinkageError is returned as it is.
      if (thrown.getCause() instanceof LinkageError)
        return (LinkageError)thrown.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        error = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof NoSuchMethodException)
        error = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof NoSuchFieldException)
        error = new NoSuchFieldError(thrown.getMessage()); 
      // The new error's cause is the underlying cause when there is one, and otherwise the
      // reflective exception itself.
      error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
      return error;
    }
    
    // Rethrows any throwable unchecked.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is erased, so the throwable escapes unchanged; the RuntimeException return
      // type only lets callers write throw pass(...).
      throw (T) thrown;
    }
  }
}
