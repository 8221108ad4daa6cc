/*
 * Checks FileServiceInfo: that it survives a round trip through a Parcel, how it holds its file
 * list, and that a DownloadRequest built from it takes its service id. Two more tests show what an
 * instance created without running its constructor holds, and that a Robolectric shadow replaces
 * getFiles only in the test that enables it. Each test builds a fresh instance from the same fixed
 * names, locales, session times and files.
 */
package local.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Parcel;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.FileServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

// The shadow test runs first, so the tests after it show that the real bodies run again.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class FileServiceInfoTest {
    /**
     * START and END are 3600000 ms apart, so the session lasts one hour.
     */
    private static final Date START = new Date(1700000000000L);
    private static final Date END = new Date(1700003600000L);

    /**
     * A mutable field, reset for each test, so a test can clear it after construction to show
     * whether the instance kept its own copy.
     */
    private final List<FileInfo> files = new ArrayList<>(Arrays.asList(
            new FileInfo(Uri.parse("http://files.test/a.bin"), "application/octet-stream"),
            new FileInfo(Uri.parse("http://files.test/b.txt"), "text/plain")));

    private FileServiceInfo serviceInfo() {
        Map<Locale, String> names = new HashMap<>();
        names.put(Locale.ENGLISH, "Weather maps");
        names.put(Locale.FRENCH, "Cartes météo");
        return new FileServiceInfo(names, "maps", Arrays.asList(Locale.ENGLISH, Locale.FRENCH),
                "service-7", START, END, files);
    }

    @Test
    public void crossesAParcel() {
        Parcel parcel = Parcel.obtain();
        serviceInfo().writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was written, so the position goes back to
        // zero before the creator reads.
        parcel.setDataPosition(0);
        FileServiceInfo read = FileServiceInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("service-7", read.getServiceId());
        assertEquals("maps", read.getServiceClassName());
        assertEquals("Weather maps", read.getNameForLocale(Locale.ENGLISH));
        assertEquals("Cartes météo", read.getNameForLocale(Locale.FRENCH));
        assertEquals(START, read.getSessionStartTime());
        assertEquals(END, read.getSessionEndTime());
        assertEquals(2, read.getFiles().size());
        // Compares each file's URI and MIME type separately rather than the FileInfo objects.
        for (int i = 0; i < 2; i++) {
            assertEquals(files.get(i).getUri(), read.getFiles().get(i).getUri());
            assertEquals(files.get(i).getMimeType(), read.getFiles().get(i).getMimeType());
        }
        assertEquals(3, FileServiceInfo.CREATOR.newArray(3).length);
        assertEquals(0, read.describeContents());
    }

    @Test
    public void keepsACopyOfTheCallersListAndHandsOutItsOwn() {
        FileServiceInfo info = serviceInfo();
        // Clearing the caller's list leaves two files in the instance, so the constructor copied
        // it. getFiles then gives the same held list each time, and removing from it changes the
        // instance.
        files.clear();
        List<FileInfo> held = info.getFiles();
        assertEquals(2, held.size());
        assertSame(held, info.getFiles());
        held.remove(0);
        assertEquals(1, info.getFiles().size());
    }

    @Test
    public void givesTheServiceIdToADownloadRequest() {
        DownloadRequest request = new DownloadRequest.Builder(Uri.parse("http://files.test/a.bin"))
                .setServiceInfo(serviceInfo())
                .setSubscriptionId(4)
                .build();
        assertEquals("service-7", request.getFileServiceId());
    }

    @Test
    public void anInstanceMadeWithoutItsConstructorBodyHasNoFiles() {
        // Shadow.newInstanceOf creates the object without running its constructor body, so the
        // files field is never set and getFiles gives null.
        assertNull(Shadow.newInstanceOf(FileServiceInfo.class).getFiles());
    }

    @Implements(FileServiceInfo.class)
    public static class ShadowFileServiceInfo {
        @Implementation
        protected List<FileInfo> getFiles() {
            return Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = ShadowFileServiceInfo.class)
    public void aShadowStandsInForARoutedMethod() {
        // The shadow, enabled only for this test by @Config, answers getFiles with the shared
        // empty list instead of the two files.
        assertSame(Collections.emptyList(), serviceInfo().getFiles());
    }
}
