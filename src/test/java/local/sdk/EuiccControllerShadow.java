package local.sdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.euicc.EuiccManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the eUICC controller, a device service that Robolectric doesn't have: a shadow of
 * EuiccManager that is enabled and answers an erase or retain request as the controller would, with
 * an ordered broadcast of the factory-reset action carrying the test's result code and detailed
 * code.
 */
@Implements(EuiccManager.class)
public class EuiccControllerShadow {
    static final String ACTION_EUICC_FACTORY_RESET = "com.android.internal.action.EUICC_FACTORY_RESET";

    static int resultCode;
    /** The detailed code the answer carries, or null for an answer without it. */
    static Integer detailedCode;
    static int erased;
    static int retained;

    @Implementation
    protected boolean isEnabled() {
        return true;
    }

    @Implementation
    protected void eraseSubscriptions(PendingIntent callbackIntent) {
        erased++;
        answer();
    }

    @Implementation
    protected void retainSubscriptionsForFactoryReset(PendingIntent callbackIntent) {
        retained++;
        answer();
    }

    private static void answer() {
        Intent intent = new Intent(ACTION_EUICC_FACTORY_RESET);
        if (detailedCode != null) {
            intent.putExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, detailedCode);
        }
        RuntimeEnvironment.getApplication()
                .sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
    }
}
