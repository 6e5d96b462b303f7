/*
 * Root check built on two clues, the build tags and well-known su paths. It returns true at the
 * first clue it finds and only tests whether files exist.
 */
package environment;

import android.os.Build;

import java.io.File;

/**
 * Checks of the device the app runs on.
 */
public final class EnvironmentCheck {

    /**
     * Usual places of the su binary and of Superuser on rooted Android devices.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * True for a build signed with test keys or when a su binary is present.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        // Build.TAGS may be null, hence the null check before contains.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
