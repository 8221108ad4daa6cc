/*
 * Binds an EuiccService subclass the way the platform would and drives it through its
 * IEuiccService binder. Each request should reach the matching vendor method with its arguments,
 * and that method's answer should come back through the request's callback. The vendor methods
 * encode the slot into their result, so each callback value shows which call it answers. Callbacks
 * put their results on a shared blocking queue, and the test thread waits on it, so requests
 * answered on another thread are still seen in order. Two more tests check that the service keeps
 * serving after a callback throws RemoteException or a vendor method throws.
 */
package local.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.RemoteException;
import android.service.euicc.EuiccService;
import android.service.euicc.GetDefaultDownloadableSubscriptionListResult;
import android.service.euicc.GetDownloadableSubscriptionMetadataResult;
import android.service.euicc.GetEuiccProfileInfoListResult;
import android.service.euicc.IDeleteSubscriptionCallback;
import android.service.euicc.IEraseSubscriptionsCallback;
import android.service.euicc.IEuiccService;
import android.service.euicc.IGetDefaultDownloadableSubscriptionListCallback;
import android.service.euicc.IGetDownloadableSubscriptionMetadataCallback;
import android.service.euicc.IRetainSubscriptionsForFactoryResetCallback;
import android.service.euicc.ISwitchToSubscriptionCallback;
import android.service.euicc.IUpdateSubscriptionNicknameCallback;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EuiccServiceTest {
    /** The eUICC vendor's part: answers each request from its arguments and records the call. */
    public static class VendorService extends EuiccService {
        /**
         * Synchronized because the vendor methods may run on a thread other than the test's, which
         * reads the list at the end.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so a change made by the test thread is seen by whichever thread runs the next
         * vendor method.
         */
        volatile boolean failing;

        /**
         * Throws before recording while failing is set, so a failed request never shows up in
         * calls; otherwise records the arguments in the form Arrays.toString gives, which the
         * first test compares exactly.
         */
        private void record(Object... arguments) {
            if (failing) {
                throw new IllegalStateException("vendor failure");
            }
            calls.add(Arrays.toString(arguments));
        }

        @Override
        public String onGetEid(int slotId) {
            return null;
        }

        @Override
        public GetDownloadableSubscriptionMetadataResult onGetDownloadableSubscriptionMetadata(
                int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim) {
            record("metadata", slotId, subscription.encodedActivationCode, forceDeactivateSim);
            // Returns the caller's subscription object itself, so the test can check with
            // assertSame that the result carries it back.
            return new GetDownloadableSubscriptionMetadataResult(RESULT_OK, subscription);
        }

        @Override
        public GetDefaultDownloadableSubscriptionListResult onGetDefaultDownloadableSubscriptionList(
                int slotId, boolean forceDeactivateSim) {
            record("list", slotId, forceDeactivateSim);
            return new GetDefaultDownloadableSubscriptionListResult(RESULT_OK,
                    new DownloadableSubscription[] {
                            DownloadableSubscription.forActivationCode("slot " + slotId)});
        }

        @Override
        public int onDownloadSubscription(int slotId, DownloadableSubscription subscription,
                boolean switchAfterDownload, boolean forceDeactivateSim) {
            return 0;
        }

        @Override
        public GetEuiccProfileInfoListResult onGetEuiccProfileInfoList(int slotId) {
            return null;
        }

        @Override
        public EuiccInfo onGetEuiccInfo(int slotId) {
            return null;
        }

        @Override
        public int onDeleteSubscription(int slotId, String iccid) {
            record("delete", slotId, iccid);
            // Adds a fixed offset per request kind to the slot, so slot 3 gives 303 here, and the
            // switch, nickname, erase and retain answers give 404, 505, 606 and 707 for slots 4 to
            // 7.
            return slotId + 300;
        }

        @Override
        public int onSwitchToSubscription(int slotId, String iccid, boolean forceDeactivateSim) {
            record("switch", slotId, iccid, forceDeactivateSim);
            return slotId + 400;
        }

        @Override
        public int onUpdateSubscriptionNickname(int slotId, String iccid, String nickname) {
            record("nickname", slotId, iccid, nickname);
            return slotId + 500;
        }

        @Override
        public int onEraseSubscriptions(int slotId) {
            record("erase", slotId);
            return slotId + 600;
        }

        @Override
        public int onRetainSubscriptionsForFactoryReset(int slotId) {
            record("retain", slotId);
            return slotId + 700;
        }
    }

    private VendorService service;
    private IEuiccService binder;
    /**
     * Holds at most ten results; each test takes every result off as it arrives, so the queue
     * never fills.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

    @Before
    public void bind() {
        // Robolectric creates the service and runs its lifecycle up to onCreate; onBind with the
        // service interface action then gives the binder, which asInterface wraps for calls.
        service = Robolectric.setupService(VendorService.class);
        binder = IEuiccService.Stub.asInterface(
                service.onBind(new Intent(EuiccService.EUICC_SERVICE_INTERFACE)));
    }

    private Object nextResult() throws InterruptedException {
        // Waits up to ten seconds and gives null on timeout, so a callback that never comes fails
        // the assertion instead of hanging the test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private IDeleteSubscriptionCallback deleteCallback() {
        return new IDeleteSubscriptionCallback.Stub() {
            @Override
            public void onComplete(int result) {
                results.add(result);
            }
        };
    }

    /**
     * Sends one request of each kind with a different slot, checks each answer before the next
     * request, then checks the vendor saw every call in order with its exact arguments.
     */
    @Test
    public void requestsReachTheServiceAndResultsReachTheCallers() throws Exception {
        DownloadableSubscription subscription = DownloadableSubscription.forActivationCode("1$smdp.test$code");
        binder.getDownloadableSubscriptionMetadata(1, subscription, true,
                new IGetDownloadableSubscriptionMetadataCallback.Stub() {
                    @Override
                    public void onComplete(GetDownloadableSubscriptionMetadataResult result) {
                        results.add(result);
                    }
                });
        GetDownloadableSubscriptionMetadataResult metadata =
                (GetDownloadableSubscriptionMetadataResult) nextResult();
        assertEquals(EuiccService.RESULT_OK, metadata.result);
        assertSame(subscription, metadata.subscription);

        binder.getDefaultDownloadableSubscriptionList(2, false,
                new IGetDefaultDownloadableSubscriptionListCallback.Stub() {
                    @Override
                    public void onComplete(GetDefaultDownloadableSubscriptionListResult result) {
                        results.add(result);
                    }
                });
        GetDefaultDownloadableSubscriptionListResult list =
                (GetDefaultDownloadableSubscriptionListResult) nextResult();
        assertEquals(EuiccService.RESULT_OK, list.result);
        // The vendor builds one subscription from the slot number, so slot 2 gives the activation
        // code "slot 2".
        assertEquals("slot 2", list.subscriptions[0].encodedActivationCode);

        binder.deleteSubscription(3, "8901000000000000001", deleteCallback());
        assertEquals(303, nextResult());
        binder.switchToSubscription(4, "8901000000000000002", true,
                new ISwitchToSubscriptionCallback.Stub() {
                    @Override
                    public void onComplete(int result) {
                        results.add(result);
                    }
                });
        assertEquals(404, nextResult());
        binder.updateSubscriptionNickname(5, "8901000000000000003", "Travel",
                new IUpdateSubscriptionNicknameCallback.Stub() {
                    @Override
                    public void onComplete(int result) {
                        results.add(result);
                    }
                });
        assertEquals(505, nextResult());
        binder.eraseSubscriptions(6, new IEraseSubscriptionsCallback.Stub() {
            @Override
            public void onComplete(int result) {
                results.add(result);
            }
        });
        assertEquals(606, nextResult());
        binder.retainSubscriptionsForFactoryReset(7,
                new IRetainSubscriptionsForFactoryResetCallback.Stub() {
                    @Override
                    public void onComplete(int result) {
                        results.add(result);
                    }
                });
        assertEquals(707, nextResult());

        assertArrayEquals(new String[] {
                "[metadata, 1, 1$smdp.test$code, true]",
                "[list, 2, false]",
                "[delete, 3, 8901000000000000001]",
                "[switch, 4, 8901000000000000002, true]",
                "[nickname, 5, 8901000000000000003, Travel]",
                "[erase, 6]",
                "[retain, 7]"}, service.calls.toArray());
    }

    @Test
    public void aCallbackThatThrowsRemoteExceptionIsDropped() throws Exception {
        binder.eraseSubscriptions(1, new IEraseSubscriptionsCallback.Stub() {
            @Override
            public void onComplete(int result) throws RemoteException {
                results.add(result);
                throw new RemoteException("caller gone");
            }
        });
        assertEquals(601, nextResult());
        binder.deleteSubscription(2, "8901000000000000004", deleteCallback());
        assertEquals(302, nextResult());
    }

    @Test
    public void aFailingImplementationLeavesTheCallbackUncalled() throws Exception {
        // With the vendor failing, the delete gets no answer: a one-second poll sees nothing.
        // After the flag is cleared, the next delete gives 302 as usual.
        service.failing = true;
        binder.deleteSubscription(1, "8901000000000000005", deleteCallback());
        assertNull(results.poll(1, TimeUnit.SECONDS));
        service.failing = false;
        binder.deleteSubscription(2, "8901000000000000006", deleteCallback());
        assertEquals(302, nextResult());
    }
}
