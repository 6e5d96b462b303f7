/*
 * Checks the launcher screen's start-up gate. A known device signs straight in, while a missing
 * accelerometer, a rooted build, a newer required version or a refused phone permission each show
 * their own dialog. awaitDialog polls until the newest dialog carries the wanted title, and click
 * passes a button tap through the looper.
 */
package club.soltatia.match.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import club.soltatia.match.AppTest;
import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.services.BadgeJobService;
import device.Device;
import server.ApiServer;

public class SplashActivityTest extends AppTest {

    private static AlertDialog awaitDialog(int title) {
        // Matching on the title, not just on a dialog being present, keeps another dialog from
        // ending the wait.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && Device.app().getString(title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knownDeviceSignsInToHome() throws Exception {
        // With 2.3.8 sign-in goes on, while 2.3.9 in a later test raises the version dialog.
        server.setSupportVersion("2.3.8");
        ApiServer.User me = me();
        MyApplication app = signIn(me).getMyApplication();

        assertEquals(me.id, app.getAppStore().getUserId());
        assertEquals(me.token, app.getAppStore().getUserToken());
        // Once signed in, the session registry holds the user's gender, which this test expects to
        // be 1 for me().
        assertEquals(1, app.getSessionRegistry().getGender());
        // Sign-in schedules BadgeJobService work tagged with its class name.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(BadgeJobService.class.getName()).get().isEmpty());
    }

    @Test
    public void noAccelerometerGivesTermsError() throws Exception {
        // A false second flag boots the device without an accelerometer, as the test name says.
        // The terms dialog's positive button then closes the splash.
        Device.boot(Device.ANDROID_ID, false, true, true);
        Activity splash = Device.launch().get();
        click(awaitDialog(R.string.splash_title_error_terms), DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rootedDeviceGivesTermsErrorEvenWhenKnown() throws Exception {
        me();
        // The test-keys build tag marks the device as rooted, and the terms error shows even
        // though the server already knows the device.
        ShadowBuild.setTags("test-keys");
        Device.boot();
        Device.launch();
        awaitDialog(R.string.splash_title_error_terms);
    }

    @Test
    public void newerSupportVersionGivesVersionErrorAndLaterGoesOn() throws Exception {
        server.setSupportVersion("2.3.9");
        Device.boot();
        Device.launch();
        // The negative button on the version dialog lets start-up go on to the age dialog.
        click(awaitDialog(R.string.splash_title_error_version), DialogInterface.BUTTON_NEGATIVE);
        awaitDialog(R.string.splash_title_age_authentication);
    }

    @Test
    public void launcherAsksForThePhonePermissionAndDenialGivesPermissionError() throws Exception {
        Device.boot(Device.ANDROID_ID, true, false, true);
        // Here the third flag is false, so READ_PHONE_STATE is not held and the splash asks for it
        // on launch.
        Activity splash = (SplashActivity) Device.launch().get();
        assertTrue(splash.getApplication() instanceof MyApplication);
        assertTrue(splash.findViewById(R.id.toolbar) != null);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Request code 1 answers that request with a denial, which leads to the permission dialog
        // and then closes the screen.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        click(awaitDialog(R.string.title_error_permission), DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }
}
