package android.telephony.mbms.vendor;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.DownloadStateCallback;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.IDownloadStateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for MBMS download services. The middleware subclasses it and overrides the methods
 * it implements; this part keeps the app's download-state callbacks and notices when they die.
 */
public class MbmsDownloadServiceBase {
    /**
     * The filtered callback handed to the middleware, keyed by the app callback's binder.
     */
    final Map<IBinder, DownloadStateCallback> mDownloadCallbackBinderMap = new HashMap<>();
    /**
     * The death recipient linked to each app callback's binder.
     */
    final Map<IBinder, IBinder.DeathRecipient> mDownloadCallbackDeathRecipients = new HashMap<>();

    /**
     * Passes the middleware's progress and state updates to the app's callback, if the app asked
     * for that kind of update.
     */
    abstract static class FilteredDownloadStateCallback extends DownloadStateCallback {
        private final IDownloadStateCallback mCallback;

        public FilteredDownloadStateCallback() {
            mCallback = null;
        }

        public FilteredDownloadStateCallback(IDownloadStateCallback callback, int callbackFlags) {
            super(callbackFlags);
            mCallback = callback;
        }

        @Override
        public void onProgressUpdated(DownloadRequest request, FileInfo fileInfo,
                int currentDownloadSize, int fullDownloadSize,
                int currentDecodedSize, int fullDecodedSize) {
            if (!isFilterFlagSet(PROGRESS_UPDATES)) {
                return;
            }
            try {
                mCallback.onProgressUpdated(request, fileInfo, currentDownloadSize,
                        fullDownloadSize, currentDecodedSize, fullDecodedSize);
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }

        @Override
        public void onStateUpdated(DownloadRequest request, FileInfo fileInfo, int state) {
            if (!isFilterFlagSet(STATE_UPDATES)) {
                return;
            }
            try {
                mCallback.onStateUpdated(request, fileInfo, state);
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }

        protected abstract void onRemoteException(RemoteException e);
    }

    /**
     * The middleware overrides this to start sending updates for the request to the callback.
     */
    public int registerStateCallback(DownloadRequest downloadRequest,
            DownloadStateCallback callback) throws RemoteException {
        return 0;
    }

    /**
     * Called by the app: wraps its callback in a filtered one, watches the callback's binder for
     * death and hands the filtered callback to the middleware.
     */
    public final int registerStateCallback(DownloadRequest downloadRequest,
            IDownloadStateCallback callback, int flags) throws RemoteException {
        int uid = Binder.getCallingUid();
        DownloadStateCallback exposedCallback = new MbmsDownloadServiceBase$4(
                this, callback, flags, uid, downloadRequest);
        IBinder.DeathRecipient deathRecipient = new MbmsDownloadServiceBase$3(
                this, uid, downloadRequest, callback);
        callback.asBinder().linkToDeath(deathRecipient, 0);
        mDownloadCallbackDeathRecipients.put(callback.asBinder(), deathRecipient);
        mDownloadCallbackBinderMap.put(callback.asBinder(), exposedCallback);
        return registerStateCallback(downloadRequest, exposedCallback);
    }

    /**
     * Called when the app's callback can no longer be reached. The middleware overrides it to
     * drop what it keeps for that app.
     */
    public void onAppCallbackDied(int uid, int subscriptionId) {
    }
}
