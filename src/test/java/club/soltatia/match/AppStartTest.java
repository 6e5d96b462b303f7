package club.soltatia.match;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import club.soltatia.match.activities.SplashActivity;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherAsksForThePhonePermissionWithoutAStoredId() throws Exception {
        Device.boot(Device.ANDROID_ID, true, false, true);
        Activity splash = Device.launch().get();

        assertTrue(Device.app() instanceof MyApplication);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(android.R.id.content) != null);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }
}
