package club.soltatia.match.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.pojos.requests.DeviceIdRequest;
import club.soltatia.match.pojos.requests.RegistrationRequest;
import club.soltatia.match.services.BadgeJobService;
import club.soltatia.match.services.FcmInstanceIDListenerService;

import com.cookpad.puree.Puree;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import responses.ApiResponse;
import responses.AuthResponse;
import logs.InfoLog;
import logs.LogEvent;
import environment.EnvironmentCheck;
import utils.StringUtils;
import callbacks.ApiCallback;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends AbstractActivity {

    /**
     * Ceiling on startup passes: continueStartup() counts each pass, and loadDeviceIdFromSystem()
     * gives up once the count goes past it.
     */
    private static int maxAttempts = 5;

    /**
     * Released and cleared in onDestroy.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Holds only the dialog shown last. Each show method overwrites it, so onDestroy can dismiss
     * whatever is still on screen.
     */
    private AlertDialog dialog;
    private int attemptCount = 0;

    private SharedPreferences preferences = null;
    private String deviceId = null;
    private AuthResponse authResponse = null;

    /**
     * Each listed type must have a default sensor, or startup ends in the terms error dialog.
     */
    private final int[] sensorTypes = {Sensor.TYPE_ACCELEROMETER};
    /**
     * Matched case-insensitively as substrings of Build.MANUFACTURER and Build.MODEL.
     */
    private final String[] emulatorNames = {"Genymotion", "Nox"};

    /**
     * Not cancelable, so the only way out is the close button, which finishes the activity.
     */
    private void showUnderageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.splash_title_age_authentication)
                .setCancelable(false)
                .setMessage(getString(R.string.splash_label_age_authentication_error, 18))
                .setPositiveButton(R.string.btn_close, (dialogs, which) -> SplashActivity.this.onUnderageDismissed(dialogs, which))
                .create();
        dialog.show();
    }

    /**
     * Yes goes on to registration. No leads to the underage dialog, which can only close the app.
     */
    private void showAgeConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.splash_title_age_authentication)
                .setCancelable(false)
                .setMessage(getString(R.string.splash_label_age_authentication, 18))
                .setPositiveButton(R.string.btn_yes, (dialogs, which) -> SplashActivity.this.onAgeConfirmed(dialogs, which))
                .setNegativeButton(R.string.btn_no, (dialogs, which) -> SplashActivity.this.onAgeDeclined(dialogs, which))
                .create();
        dialog.show();
    }

    private void showPermissionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.title_error_permission)
                .setCancelable(false)
                .setMessage(R.string.splash_error_permission_phone)
                .setPositiveButton(R.string.btn_close, (dialogs, which) -> SplashActivity.this.onPermissionErrorDismissed(dialogs, which))
                .create();
        dialog.show();
    }

    private void showStartErrorDialog() {
        Puree.send(new LogEvent("Application Start is a Failure"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.splash_title_error_start)
                .setCancelable(false)
                .setMessage(R.string.splash_error_start)
                .setPositiveButton(R.string.btn_close, (dialogs, which) -> SplashActivity.this.onStartErrorDismissed(dialogs, which))
                .create();
        dialog.show();
    }

    private void showTermsErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.splash_title_error_terms)
                .setCancelable(false)
                .setMessage(R.string.splash_error_terms)
                .setPositiveButton(R.string.btn_close, (dialogs, which) -> SplashActivity.this.onTermsErrorDismissed(dialogs, which))
                .create();
        dialog.show();
    }

    private void showVersionErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        dialog = builder.setTitle(R.string.splash_title_error_version)
                .setCancelable(false)
                .setMessage(R.string.splash_error_version)
                .setPositiveButton(R.string.btn_yes, (dialogs, which) -> SplashActivity.this.openStoreListing(dialogs, which))
                .setNegativeButton(R.string.btn_after, (dialogs, which) -> SplashActivity.this.onVersionLaterClicked(dialogs, which))
                .create();
        dialog.show();
    }

    /**
     * Each pass counts an attempt. With maxAttempts 5, passes 1 to 4 without an ID retry, and pass
     * 5 shows the start error.
     */
    private void continueStartup() {
        attemptCount++;

        if (StringUtils.isNullOrEmpty(this.deviceId)) {
            if (this.attemptCount < SplashActivity.maxAttempts) {
                // Re-enters the loop loadDeviceId -> loadDeviceIdFromSystem -> continueStartup
                // until an ID appears or the limit is hit.
                loadDeviceId();
            } else {
                showStartErrorDialog();
            }
        } else {
            // Rooted devices, devices without the required sensors, emulators and all-zero IDs are
            // refused
            if (!EnvironmentCheck.isRooted() && (hasRequiredSensors() && isNotEmulator() && isDeviceIdValid())) {
                requestAuth();
            } else {
                showTermsErrorDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        this.preferences = MyApplication.getUserPreferences();

        this.loadDeviceId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.preferences = null;
        this.deviceId = null;
        this.authResponse = null;
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.billingClient != null) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent.
        setIntent(intent);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        showPermissionErrorDialog();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Permission request code 1 comes from loadDeviceId(). Once granted, the ID is read from
        // the system.
        loadDeviceIdFromSystem();
    }

    /**
     * Compares only the first three dot-separated parts as integers. With this build at 2.3.8:
     * "2.4.0" gives false, "2.3.8" gives true (equal is allowed), "1.9.9" gives true.
     */
    private boolean isVersionSupported(String supportVersion) {
        String thisVersion = "2.3.8";

        String[] supportVersions = supportVersion.split("\\.");
        String[] thisVersions = thisVersion.split("\\.");

        if (Integer.parseInt(supportVersions[0]) != Integer.parseInt(thisVersions[0])) {
            return Integer.parseInt(supportVersions[0]) < Integer.parseInt(thisVersions[0]);
        } else if (Integer.parseInt(supportVersions[1]) != Integer.parseInt(thisVersions[1])) {
            return Integer.parseInt(supportVersions[1]) < Integer.parseInt(thisVersions[1]);
        } else
            return Integer.parseInt(supportVersions[2]) <= Integer.parseInt(thisVersions[2]);
    }

    private boolean isNotEmulator() {
        String build = Build.MANUFACTURER;
        for (String name : emulatorNames) {
            Matcher matcher = Pattern.compile("(?i).*" + name + ".*").matcher(build);
            if (matcher.find()) {
                return false;
            }
        }
        build = Build.MODEL;
        for (String name : emulatorNames) {
            Matcher matcher = Pattern.compile("(?i).*" + name + ".*").matcher(build);
            if (matcher.find()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasRequiredSensors() {
        SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        for (int type : this.sensorTypes) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor == null) {
                return false;
            }
        }
        return true;
    }

    private boolean isDeviceIdValid() {
        // A string made only of '0' characters, or an empty one, fails.
        return !this.deviceId.matches("0*");
    }

    private void onUnderageDismissed(DialogInterface dialogs, int which) {
        finish();
    }

    private void onAgeConfirmed(DialogInterface dialogs, int which) {
        Intent intent = new Intent(this.application, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void onAgeDeclined(DialogInterface dialogs, int which) {
        showUnderageDialog();
    }

    private void onPermissionErrorDismissed(DialogInterface dialogs, int which) {finish(); }

    private void onStartErrorDismissed(DialogInterface dialogs, int which) {
        finish();
    }

    private void onTermsErrorDismissed(DialogInterface dialogs, int which) {
        finish();
    }

    private void openStoreListing(DialogInterface dialogs, int which) {
        final String appPackageName = "club.soltatia.match";
        // Opens the store listing for this package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Repeats the tail of AuthCallback.onSuccess without the version check: authStatus 0 asks for
     * age, anything else signs in.
     */
    private void onVersionLaterClicked(DialogInterface dialogs, int which) {
        if (this.authResponse.authStatus == 0) {
            confirmAge();
        } else {
            onAuthSuccess();
        }
    }

    private void onFcmTokenReceived(Task<String> task) {
        if (task.isSuccessful()) {
            String fcmId = task.getResult();
            // Only a successful token task is registered with the server. Failures are dropped
            // silently.
            Puree.send(new InfoLog(String.format("Get FCM ID [ FCM ID - %s ]", fcmId)));

            RegistrationRequest request = new RegistrationRequest();
            request.setUserId(this.application.getAppStore().getUserId());
            request.setRegistrationId(fcmId);

            // Callbacks go to the main looper because they may touch the UI.
            this.application.getDataHolder().sendRegistration(request, new FcmIdCallback(), new Handler(Looper.getMainLooper()));
        }
    }

    private void requestAuth() {
        // Without a network only a toast is shown. Nothing retries, and the splash stays up.
        if (this.application.isNetworkAvailable()) {
            DeviceIdRequest request = new DeviceIdRequest();
            request.setDeviceId(this.deviceId);

            this.application.getDataHolder().authenticate(request, new AuthCallback(), new Handler(Looper.getMainLooper()));
        } else {
            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();
        }
    }

    private void loadDeviceId() {
        // A stored ID skips the permission request and system lookup.
        this.deviceId = this.preferences.getString("DeviceId", null);
        if (StringUtils.isNullOrEmpty(this.deviceId)) {
            Puree.send(new InfoLog("get Device Id is Null"));
            // When the permission is not yet held, the lookup continues through
            // onPermissionGranted or onPermissionDenied instead.
            if (checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE, 1)) {
                loadDeviceIdFromSystem();
            }
        } else {
            Puree.send(new InfoLog(String.format("get Device Id is a %s", this.deviceId)));
            continueStartup();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void loadDeviceIdFromSystem() {
        // ANDROID_ID comes first. The telephony IDs below are only tried when it is null or empty.
        this.deviceId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isNullOrEmpty(this.deviceId)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Up to API 26 this calls getDeviceId(), before API 29 getImei(), and from API 29
                // it reads ANDROID_ID again.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    this.deviceId = tm.getDeviceId();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    this.deviceId = tm.getImei();
                } else {
                    this.deviceId = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                Puree.send(new LogEvent("Exception get Device Id", e.getMessage()));
            }
        }
        // An empty but non-null ID is still stored here. continueStartup() then counts it as
        // missing and retries.
        if (this.deviceId != null && this.attemptCount <= SplashActivity.maxAttempts) {
            Puree.send(new InfoLog(String.format("get Device Id is a %s", this.deviceId)));
            this.preferences.edit().putString("DeviceId", this.deviceId).apply();
            continueStartup();
        } else {
            showStartErrorDialog();
        }
    }

    private void onAuthSuccess() {
        // onDestroy clears preferences, and this can run from a late callback, so it is fetched
        // again.
        if (this.preferences == null) {
            this.preferences = MyApplication.getUserPreferences();
        }

        if (this.authResponse != null) {
            // The user id must be set before the FCM token request, because onFcmTokenReceived
            // reads it back from the AppStore.
            this.application.getAppStore().setUserId(this.authResponse.userId);
            this.application.getAppStore().setUserToken(this.authResponse.accessToken);
            this.application.getAppStore().setUserName(this.authResponse.userName);
            this.application.setSessionRegistry(this.authResponse.sessionRegistry);
            this.preferences.edit().putInt("UserId", this.authResponse.userId).apply();
            startService(new Intent(this, FcmInstanceIDListenerService.class));
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(SplashActivity.this::onFcmTokenReceived);
            WorkManager
                    .getInstance(this.application)
                    .enqueue(new PeriodicWorkRequest.Builder(BadgeJobService.class, 1L, TimeUnit.MINUTES).build());

            Intent intent = new Intent(this.getApplication(), HomeActivity.class);
            // HomeActivity starts in a new task, and finish() removes the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Puree.send(new LogEvent("Auth Failure", "Auth Response is Null"));
            requestAuth();
        }
    }

    private void confirmAge() {
        showAgeConfirmDialog();
    }

    private class FcmIdCallback implements ApiCallback {

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(ApiResponse response) { }

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Send FCM ID Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onComplete() { }
    }

    private class AuthCallback implements ApiCallback {

        @Override
        public void onStart() { }

        @Override
        public void onSuccess(ApiResponse response) {
            // The cast assumes authenticate() always delivers an AuthResponse.
            SplashActivity.this.authResponse = (AuthResponse) response;
            // A negative statusCode is only logged, and the splash stays as it is.
            if (SplashActivity.this.authResponse.statusCode >= 0) {
                // authStatus 2 stops startup with the terms error. For other statuses the version
                // check comes before the age check.
                if (SplashActivity.this.authResponse.authStatus == 2) {
                    showTermsErrorDialog();
                } else {
                    if (!SplashActivity.this.isVersionSupported(SplashActivity.this.authResponse.supportVersion)) {
                        showVersionErrorDialog();
                    }else if (SplashActivity.this.authResponse.authStatus == 0) {
                        confirmAge();
                    } else {
                        SplashActivity.this.onAuthSuccess();
                    }
                }
            } else {
                Puree.send(new LogEvent("Auth Success to error", String.format("[ Status Code - %s : Auth Status - %s ]", response.statusCode, SplashActivity.this.authResponse.authStatus)));
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            Puree.send(new LogEvent("Auth Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onComplete() { }
    }
}
