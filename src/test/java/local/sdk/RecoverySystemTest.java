/*
 * Calls RecoverySystem's private wipeEuiccData by reflection with EuiccControllerShadow installed.
 * The shadow's static fields set the result and detailed codes it answers with and count the erase
 * and retain calls. The tests then check those counts and the messages logged under the
 * RecoverySystem tag. The last test builds the broadcast receiver directly and checks that an
 * unrelated action is ignored.
 */
package local.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EuiccControllerShadow.class)
public class RecoverySystemTest {
    private Context context;

    @Before
    public void provision() {
        context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), "euicc_provisioned", 1);
        // The shadow's fields are static and outlive a test, so each one is reset here.
        EuiccControllerShadow.resultCode = 0;
        EuiccControllerShadow.detailedCode = null;
        EuiccControllerShadow.erased = 0;
        EuiccControllerShadow.retained = 0;
        // Cleared so that logged() and the empty-log check see only this test's output.
        ShadowLog.clear();
    }

    /** Runs the framework's wipeEuiccData and checks that the answer released its wait. */
    private void wipeEuiccData(boolean isWipeEuicc) throws Exception {
        // Found by name and parameter types; a change to either makes this lookup throw
        // NoSuchMethodException.
        Method wipe = RecoverySystem.class.getDeclaredMethod(
                "wipeEuiccData", Context.class, boolean.class);
        wipe.setAccessible(true);
        long start = System.nanoTime();
        wipe.invoke(null, context, isWipeEuicc);
        // A run under 5000 ms is taken to mean the answer released the wait; e.g. 120 ms passes
        // and 5000 ms fails.
        long millis = (System.nanoTime() - start) / 1_000_000;
        assertTrue("waited " + millis + " ms", millis < 5000);
    }

    private static boolean logged(int type, String message) {
        // A message counts only if both its priority and its exact text match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RecoverySystem")) {
            if (item.type == type && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wipeReportsSuccess() throws Exception {
        wipeEuiccData(true);
        assertEquals(1, EuiccControllerShadow.erased);
        assertTrue(logged(Log.DEBUG, "Successfully wiped euicc data."));
    }

    @Test
    public void retainReportsSuccess() throws Exception {
        wipeEuiccData(false);
        assertEquals(1, EuiccControllerShadow.retained);
        assertTrue(logged(Log.DEBUG, "Successfully retained euicc data."));
    }

    @Test
    public void failuresLogTheDetailedCode() throws Exception {
        // A nonzero result is expected to be logged as an error that includes the detailed code,
        // 17 here.
        EuiccControllerShadow.resultCode = 2;
        EuiccControllerShadow.detailedCode = 17;
        wipeEuiccData(true);
        assertTrue(logged(Log.ERROR, "Error wiping euicc data, Detailed code = 17"));
        // With no detailed code, the message is expected to read "Detailed code = 0".
        EuiccControllerShadow.detailedCode = null;
        wipeEuiccData(false);
        assertTrue(logged(Log.ERROR, "Error retaining euicc data, Detailed code = 0"));
    }

    @Test
    public void anotherActionIsIgnored() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The receiver class is loaded by its binary name and built through a (boolean,
        // CountDownLatch) constructor.
        Constructor<?> make = Class.forName("android.os.RecoverySystem$4")
                .getDeclaredConstructor(boolean.class, CountDownLatch.class);
        make.setAccessible(true);
        BroadcastReceiver receiver = (BroadcastReceiver) make.newInstance(true, latch);
        // An action other than the expected answer should leave the latch at 1 and write nothing
        // to the log.
        receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, latch.getCount());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RecoverySystem");
        assertTrue(logs.toString(), logs.isEmpty());
    }
}
