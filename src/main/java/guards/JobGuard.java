/*
 * One static check that background jobs call first, so they can stop early.
 */
package guards;

import club.soltatia.match.MyApplication;

/**
 * Tells background jobs when there is nothing to do for them.
 */
public final class JobGuard {

    /**
     * True before the application has started or while no user is signed in.
     */
    public static boolean shouldSkip() {
        MyApplication app = (MyApplication) MyApplication.getAppContext();
        // A user id of 0 or below means signed out, the same rule the screens use.
        return app == null || app.getAppStore().getUserId() <= 0;
    }
}
