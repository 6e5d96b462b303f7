/*
 * Shared base of the app's screens, holding what every screen needs across its lifecycle. onCreate
 * caches the application. onResume points BadgeReceiver's static handler at this screen and
 * registers the receiver, and onPause undoes both, so only the resumed screen gets badge counts.
 * Permission answers, activity results and dialog choices come back through hook methods that
 * subclasses override, and results wait in activityResult until onPostResume. setRequestInFlight
 * pairs a flag with a centered ProgressBar added on first use, and getLimitForIndex reads the
 * session's level limits to decide which actions are locked.
 */
package club.soltatia.match.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import club.soltatia.match.MyApplication;
import club.soltatia.match.R;
import club.soltatia.match.receivers.BadgeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import session.SessionRegistry;

/**
 * Base of the app's screens: the application, the toolbar, runtime permissions, the in-flight
 * flag, the last activity result, badge counts and the session's level limits.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * The last onActivityResult, kept until a subclass handles it in onPostResume.
     */
    public static final class ActivityResult {
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        /**
         * Package-private, so only onActivityResult here creates these.
         */
        ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }

    /**
     * Set in onCreate and null before it, so subclasses must call super.onCreate before using it.
     */
    protected MyApplication application;
    /**
     * Bound by AbstractActivity_ViewBinding from R.id.toolbar.
     */
    protected Toolbar mToolbar;
    /**
     * Set by the screens while their first data is being loaded.
     */
    protected boolean loading = false;
    /**
     * Set in onActivityResult; subclasses handle it in onPostResume and clear it.
     */
    protected ActivityResult activityResult;

    /**
     * True while a request of this screen is in flight.
     */
    private boolean requestInFlight = false;
    /**
     * Shown over the content while a request is in flight; made on first use.
     */
    private ProgressBar progress;
    /**
     * Non-null only between onResume and onPause, which lets onPause skip unregistering when
     * nothing was registered.
     */
    private BadgeReceiver badgeReceiver;
    /**
     * Menu whose action views show the badge counts; null until registerBadgeReceiver.
     */
    private Menu badgeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the running application is not a MyApplication.
        application = (MyApplication) getApplication();
    }

    /**
     * Badge counts reach the resumed screen only, through BadgeReceiver's shared handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The handler is a static field, so the screen resumed last takes it over. Each message's
        // Bundle is handled on the main looper by onExtrasLoaded.
        BadgeReceiver.handler = new Handler(Looper.getMainLooper(), message -> {
            onExtrasLoaded(message.getData());
            return true;
        });
        // A new receiver on each resume, matched by the one unregistered in onPause.
        badgeReceiver = new BadgeReceiver();
        // Not exported, so the receiver only gets BADGE_ACTION broadcasts sent from inside the
        // app.
        ContextCompat.registerReceiver(this, badgeReceiver, new IntentFilter("BADGE_ACTION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        if (badgeReceiver != null) {
            unregisterReceiver(badgeReceiver);
            badgeReceiver = null;
        }
        // Cleared so the paused screen no longer holds the shared handler.
        BadgeReceiver.handler = null;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces any earlier result that was not handled yet. data may be null when the started
        // screen set none.
        activityResult = new ActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestPermission asks for one permission at a time, so the first result decides. An
        // empty array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    public MyApplication getMyApplication() {
        return application;
    }

    /**
     * Makes the toolbar the action bar with an up button that closes this screen.
     */
    protected void setupToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Calls finish rather than up navigation, so the up button closes only this screen, like
        // back.
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Without a signed-in user, starts SplashActivity as a fresh task and finishes this screen.
     */
    protected void redirectToSplashIfLoggedOut() {
        // A user id of 0 or below means no user is signed in.
        if (application.getAppStore().getUserId() <= 0) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // CLEAR_TASK removes every screen of the task, so back cannot return to a screen of
            // the signed-out user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * True when the permission is held; otherwise asks for it and answers later through
     * onPermissionGranted or onPermissionDenied with the same code.
     */
    protected boolean checkAndRequestPermission(String permission, int code) {
        return requestPermission(permission, code, true);
    }

    /**
     * True when the permission is held; otherwise asks for it only when ask is true.
     */
    protected boolean requestPermission(String permission, int code, boolean ask) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ask) {
            // The answer arrives later in onRequestPermissionsResult with the same code.
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        }
        return false;
    }

    protected void onPermissionGranted(int code) {
    }

    protected void onPermissionDenied(int code) {
    }

    /**
     * The in-flight flag: true from the start of a request until its completion, while progress
     * shows.
     */
    protected boolean isRequestInFlight() {
        return requestInFlight;
    }

    protected void setRequestInFlight(boolean inFlight) {
        requestInFlight = inFlight;
        // Made on the first call and added to the content FrameLayout, centered over the screen's
        // own views.
        if (progress == null) {
            progress = new ProgressBar(this);
            ((FrameLayout) findViewById(android.R.id.content)).addView(progress, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progress.setVisibility(inFlight ? View.VISIBLE : View.GONE);
    }

    /**
     * A new unique name for request hashes, files and work names.
     */
    protected String generateFileName() {
        // Removing the dashes of a random UUID leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The local file path of a file or content uri; content is copied into the cache directory.
     * Null when the uri cannot be read.
     */
    protected String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already names a local path, so no copy is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, is not handled and gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // Asks only for the display name. A null or empty cursor leaves name null.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // Without a display name the copy gets a generated one.
        if (name == null || name.isEmpty()) {
            name = generateFileName();
        }
        // A copy with the same display name overwrites the earlier one in the cache directory.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null, and then no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Called when a registration or a purchase has been completed. Nothing to do by default.
     */
    protected void onSetupComplete() {
    }

    /**
     * Shows later badge counts on the chat and account action views of the menu.
     */
    protected void registerBadgeReceiver(Menu menu) {
        badgeMenu = menu;
    }

    /**
     * Badge counts ("chatCount", "supportCount") from BadgeReceiver. By default they go to the
     * menu given to registerBadgeReceiver.
     */
    public void onExtrasLoaded(Bundle extras) {
        // Before registerBadgeReceiver there is no menu and the counts are dropped. Subclasses may
        // override this to show them elsewhere.
        if (badgeMenu != null) {
            // getInt gives 0 for a missing key, which hides the badge.
            showBadge(badgeMenu.findItem(R.id.action_chat), extras.getInt("chatCount"));
            showBadge(badgeMenu.findItem(R.id.action_accounts), extras.getInt("supportCount"));
        }
    }

    private void showBadge(MenuItem item, int count) {
        // A missing item, action view or badge view is skipped without error, so menus without
        // badges work too.
        View actionView = item == null ? null : item.getActionView();
        TextView badge = actionView == null ? null : actionView.findViewById(R.id.text_badge);
        if (badge != null) {
            // Zero or a negative count hides the badge. A count of 3 shows "3".
            if (count > 0) {
                badge.setText(String.valueOf(count));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The session's limit for a permission code of MessageActivity; 0 (locked) when there is none.
     */
    public int getLimitForIndex(int code) {
        SessionRegistry session = application.getSessionRegistry();
        // With no session or no limits array, every code is locked.
        int[] limits = session == null ? null : session.getLevelLimits();
        // A code outside the array is locked too, e.g. 5 when there are 4 limits.
        if (limits == null || code < 0 || code >= limits.length) {
            return 0;
        }
        return limits[code];
    }

    /**
     * True when the session allows the action of the permission code.
     */
    public boolean isLevelUnlocked(int code) {
        // Any non-zero limit counts as unlocked, negative ones included.
        return getLimitForIndex(code) != 0;
    }

    /**
     * Called by LevelLockDialog: true to open the purchases, false when dismissed.
     */
    public void openPurchases(boolean isSuccess) {
    }

    /**
     * Called by PremiumDialog: true to go on, false to drop the action.
     */
    public void onPremiumChanged(boolean isPremium) {
    }

    /**
     * Called by BlockDialogFragment when the block is confirmed.
     */
    public void onBlockConfirmed(boolean confirmed) {
    }
}
