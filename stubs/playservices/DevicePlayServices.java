// Stand-in for the device's Google Play services: Robolectric's device has none. robolectric.properties
// applies it to every run, so the device reports them available unless a test's own call says not.
package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class DevicePlayServices {
    private static boolean available = true;

    /** Whether the device has Play services; tests set it, and each test starts with them there. */
    public static void setAvailable(boolean value) {
        available = value;
    }

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
