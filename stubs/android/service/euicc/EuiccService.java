/*
 * Compile-only declaration of the framework's android.service.euicc.EuiccService, with just what
 * this project's code uses. javac hides the real IEuiccServiceWrapper (private) and its synthetic
 * this$0; at run time the framework supplies the real classes, where both are package members.
 * No class file is written from this source.
 */
package android.service.euicc;

import android.telephony.euicc.DownloadableSubscription;

public abstract class EuiccService {
    public abstract GetDownloadableSubscriptionMetadataResult onGetDownloadableSubscriptionMetadata(
            int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim);

    public abstract GetDefaultDownloadableSubscriptionListResult onGetDefaultDownloadableSubscriptionList(
            int slotId, boolean forceDeactivateSim);

    public abstract int onDeleteSubscription(int slotId, String iccid);

    public abstract int onSwitchToSubscription(int slotId, String iccid, boolean forceDeactivateSim);

    public abstract int onUpdateSubscriptionNickname(int slotId, String iccid, String nickname);

    public abstract int onEraseSubscriptions(int slotId);

    public abstract int onRetainSubscriptionsForFactoryReset(int slotId);

    static class IEuiccServiceWrapper {
        EuiccService this$0;
    }
}
