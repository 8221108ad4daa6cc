/*
 * Compile-only declaration of the framework's android.telephony.mbms.ServiceInfo, with just what
 * FileServiceInfo uses. javac lacks the no-argument constructor that Robolectric adds to every
 * class it instruments; at run time the framework supplies the real class. No class file is
 * written from this source.
 */
package android.telephony.mbms;

import android.os.Parcel;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceInfo {
    public ServiceInfo() {
    }

    public ServiceInfo(Map<Locale, String> newNames, String newClassName, List<Locale> newLocales,
            String newServiceId, Date start, Date end) {
    }

    protected ServiceInfo(Parcel in) {
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
