/*
 * Stand-in for the device's part, for the start and the tests (not app code): what a phone gives the
 * app under Robolectric that Robolectric leaves out - an ANDROID_ID, an accelerometer, the phone
 * permission, the manifest's providers and initializers created at process start - and a main
 * looper that keeps turning while the app waits for the server.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import java.util.concurrent.Executors;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.function.BooleanSupplier;

public final class Device {

    /**
     * A fixed value, so every boot that passes no other ID gives the app this same ID; on a real
     * device Settings.Secure.ANDROID_ID is a random 64-bit value shown in hex, kept per app
     * signing key, user and device rather than fixed in code.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets up the device. With testWork the WorkManager runs its work synchronously (work-testing);
     * otherwise the manifest's androidx.startup initializers set it up as on a device.
     */
    public static void boot(String androidId, boolean accelerometer, boolean phonePermission, boolean testWork) throws PackageManager.NameNotFoundException {
        Application app = app();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        if (accelerometer) {
            shadowOf((SensorManager) app.getSystemService(SensorManager.class))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        if (phonePermission) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (testWork && provider.authority.endsWith("androidx-startup")) {
                continue;
            }
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
        if (testWork) {
            WorkManagerTestInitHelper.initializeTestWorkManager(app,
                    new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        }
    }

    /** A device the server doesn't know yet, as the start has it. */
    public static void boot() throws PackageManager.NameNotFoundException {
        boot(ANDROID_ID, true, true, true);
    }

    /** Starts the manifest's launcher activity. */
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Starts the activity the app last asked for, or gives null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to ask for an activity, then starts it. */
    public static <T extends Activity> T awaitNext() throws ClassNotFoundException {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /** Turns the main looper until the condition holds or fifteen seconds passed; gives the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets answers that are on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
