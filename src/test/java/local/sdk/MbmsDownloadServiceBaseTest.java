/*
 * Checks how the vendor download service base passes updates from its middleware to an app's
 * callback. Each test registers the app's binder callback through the base class, which hands
 * Middleware a DownloadStateCallback; the tests then call that callback and read what AppCallback
 * recorded. A failed delivery or a binder death is expected to reach onAppCallbackDied with the
 * calling uid and the request's subscription id. A death is also expected to remove the callback
 * from two private maps.
 */
package local.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.DownloadStateCallback;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.IDownloadStateCallback;
import android.telephony.mbms.vendor.MbmsDownloadServiceBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class MbmsDownloadServiceBaseTest {
    /** The middleware's part: keeps the callback it is handed and records dead app callbacks. */
    static class Middleware extends MbmsDownloadServiceBase {
        /**
         * Holds only the most recent registration, so each new registerStateCallback call
         * redirects later sends to the newest app callback.
         */
        DownloadStateCallback callback;
        final List<String> died = new ArrayList<>();

        @Override
        public int registerStateCallback(DownloadRequest downloadRequest,
                DownloadStateCallback callback) {
            this.callback = callback;
            // No test reads this result.
            return 0;
        }

        @Override
        public void onAppCallbackDied(int uid, int subscriptionId) {
            // Joined as "uid/subscriptionId" so tests can compare against one string, e.g.
            // "10042/3" from the uid set in callingApp and subscription 3 in the request.
            died.add(uid + "/" + subscriptionId);
        }
    }

    /** The app's callback: records what reaches it and keeps the death recipient linked to it. */
    static class AppCallback extends IDownloadStateCallback.Stub {
        final List<String> received = new ArrayList<>();
        boolean unreachable;
        IBinder.DeathRecipient deathRecipient;

        @Override
        public void onProgressUpdated(DownloadRequest request, FileInfo fileInfo,
                int currentDownloadSize, int fullDownloadSize,
                int currentDecodedSize, int fullDecodedSize) throws RemoteException {
            // Records the call before any throw, so a test sees that the update arrived even when
            // delivery is then made to fail.
            received.add("progress " + request.getFileServiceId() + " " + fileInfo.getMimeType() + " "
                    + currentDownloadSize + " " + fullDownloadSize + " "
                    + currentDecodedSize + " " + fullDecodedSize);
            // Throwing here makes the base class see a failed delivery, which the tests expect to
            // be reported as a dead app callback.
            if (unreachable) {
                throw new RemoteException("app gone");
            }
        }

        @Override
        public void onStateUpdated(DownloadRequest request, FileInfo fileInfo, int state)
                throws RemoteException {
            received.add("state " + request.getFileServiceId() + " " + fileInfo.getMimeType() + " " + state);
            if (unreachable) {
                throw new RemoteException("app gone");
            }
        }

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            // Keeping the recipient lets a test fire binderDied by hand.
            deathRecipient = recipient;
        }
    }

    private final Middleware middleware = new Middleware();
    private final AppCallback app = new AppCallback();
    private final DownloadRequest request =
            new DownloadRequest.Builder(Uri.parse("http://files.test/news.zip"))
                    .setServiceId("news")
                    .setSubscriptionId(3)
                    .build();
    private final FileInfo file = new FileInfo(Uri.parse("http://files.test/news.zip"), "application/zip");

    @Before
    public void callingApp() {
        // Runs before every test, so each registration sees uid 10042, the uid the died lists
        // expect.
        ShadowBinder.setCallingUid(10042);
    }

    private void sendBoth() {
        // State is sent before progress, the order the expected lists rely on.
        middleware.callback.onStateUpdated(request, file, 2);
        middleware.callback.onProgressUpdated(request, file, 10, 100, 5, 50);
    }

    /**
     * Reads a private map of the base class by field name, so renaming that field makes the lookup
     * throw NoSuchFieldException.
     */
    private static Map<?, ?> map(MbmsDownloadServiceBase service, String name) throws Exception {
        Field field = MbmsDownloadServiceBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(service);
    }

    @Test
    public void updatesReachTheAppsCallback() throws Exception {
        middleware.registerStateCallback(request, app, DownloadStateCallback.ALL_UPDATES);
        sendBoth();
        assertEquals(List.of(
                "state news application/zip 2",
                "progress news application/zip 10 100 5 50"), app.received);
    }

    @Test
    public void onlyTheUpdatesAskedForArePassedOn() throws Exception {
        middleware.registerStateCallback(request, app, DownloadStateCallback.STATE_UPDATES);
        sendBoth();
        assertEquals(1, app.received.size());
        assertTrue(app.received.get(0).startsWith("state"));

        AppCallback progressOnly = new AppCallback();
        // Replaces middleware.callback, so the second sendBoth reaches only progressOnly's filter
        // and app.received is not checked again.
        middleware.registerStateCallback(request, progressOnly, DownloadStateCallback.PROGRESS_UPDATES);
        sendBoth();
        assertEquals(List.of("progress news application/zip 10 100 5 50"), progressOnly.received);
    }

    @Test
    public void anUnreachableCallbackIsReportedDead() throws Exception {
        middleware.registerStateCallback(request, app, DownloadStateCallback.ALL_UPDATES);
        app.unreachable = true;
        // State 3 is arbitrary; the report comes from the thrown RemoteException, not from the
        // update itself.
        middleware.callback.onStateUpdated(request, file, 3);
        assertEquals(List.of("10042/3"), middleware.died);
    }

    @Test
    public void aDeadCallbackIsReportedAndForgotten() throws Exception {
        middleware.registerStateCallback(request, app, DownloadStateCallback.ALL_UPDATES);
        // Both maps are expected to be keyed by the app callback's binder.
        assertTrue(map(middleware, "mDownloadCallbackBinderMap").containsKey(app.asBinder()));
        assertTrue(map(middleware, "mDownloadCallbackDeathRecipients").containsKey(app.asBinder()));
        assertNotNull(app.deathRecipient);

        // Simulates the app's process dying.
        app.deathRecipient.binderDied();
        assertEquals(List.of("10042/3"), middleware.died);
        assertFalse(map(middleware, "mDownloadCallbackBinderMap").containsKey(app.asBinder()));
        assertFalse(map(middleware, "mDownloadCallbackDeathRecipients").containsKey(app.asBinder()));
    }
}
