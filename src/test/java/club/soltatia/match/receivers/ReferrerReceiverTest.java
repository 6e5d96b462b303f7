/*
 * Confirms that a Play install-referrer broadcast reaches ReferrerReceiver through the manifest,
 * and that handling it leaves the user preferences unchanged and starts no activity or service.
 */
package club.soltatia.match.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import club.soltatia.match.MyApplication;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void acceptsAnInstallReferrerAndChangesNothing() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Device.app().getPackageName()).putExtra("referrer", "utm_source=test");
        // The first receiver resolved for this intent must be ReferrerReceiver; otherwise the
        // broadcast below would test nothing.
        assertTrue(shadowOf(Device.app()).getReceiversForIntent(referrer).get(0) instanceof ReferrerReceiver);
        // A snapshot of every preference, compared after the broadcast has been handled.
        Map<String, ?> before = MyApplication.getUserPreferences().getAll();

        Device.app().sendBroadcast(referrer);
        Device.settle();

        assertEquals(before, MyApplication.getUserPreferences().getAll());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }
}
