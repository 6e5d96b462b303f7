/*
 * Application class that, in onCreate, builds app-wide objects and exposes them through getters:
 * the API client, store, session registry, search-request state and the "Soltatia" preferences.
 * Most of these are held in static fields. onCreate also sets up Puree logging, sending all four
 * log types to one output that carries date-time, user-info and app-version filters. A lifecycle
 * callback tracks whether any activity is started. The getters return null until onCreate has run.
 */
package club.soltatia.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.api.ApiClient;

import app.metadata.AppVersionProcessor;
import app.metadata.DateTimeProcessor;
import app.metadata.UserInfoProcessor;

import output.OutputFactory;


import session.SessionRegistry;

import store.AppStore;

import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;

import club.soltatia.match.pojos.requests.SearchRequest;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeConfiguration;
import com.cookpad.puree.PureeSerializer;
import com.cookpad.puree.outputs.PureeOutput;

import java.util.concurrent.Executors;

public final class MyApplication extends MultiDexApplication {
    /**
     * Holds the Application instance itself, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static AppStore appStore;
    private static SessionRegistry sessionRegistry;
    private static SearchRequest requestState;
    private static SharedPreferences userPreferences;

    /**
     * Unlike the other holders, this is an instance field.
     */
    private ApiClient dataHolder = null;
    // 0: no activity started, 99: first activity just started, 1: further activities started
    private byte foregroundState = 0;

    /**
     * Must run after userPreferences is assigned, because UserInfoProcessor keeps the reference it
     * receives here. onCreate keeps that order.
     */
    private PureeConfiguration createLogger() {
        DateTimeProcessor dateTimeProcessor = new DateTimeProcessor();
        UserInfoProcessor userInfoProcessor = new UserInfoProcessor(userPreferences);
        AppVersionProcessor appVersionProcessor = new AppVersionProcessor();
        PureeOutput outputs = new OutputFactory(this).withFilters(dateTimeProcessor, userInfoProcessor, appVersionProcessor);
        // One scheduled thread runs Puree's work. Gson turns each log object into the JSON string
        // that the filters then parse.
        return new PureeConfiguration.Builder(getAppContext())
                .executor(Executors.newScheduledThreadPool(1))
                .pureeSerializer(new PureeSerializer() {
                    private final com.google.gson.Gson gson =
                            new com.google.gson.Gson();

                    @Override
                    public String serialize(Object object) {
                        return gson.toJson(object);
                    }
                })
                .register(ScreenEvent.class, outputs)
                .register(EventLog.class, outputs)
                .register(InfoLog.class, outputs)
                .register(LogEvent.class, outputs)
                .build();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getUserPreferences() {
        return userPreferences;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    public ApiClient getDataHolder() {
        return dataHolder;
    }

    public SessionRegistry getSessionRegistry() {
        return sessionRegistry;
    }

    public AppStore getAppStore() {
        return appStore;
    }

    public SearchRequest getRequestState() {
        return requestState;
    }

    /**
     * Both 99 and 1 count as foreground; only 0 means no started activity.
     */
    public boolean isForeground() {
        return 0 < foregroundState;
    }

    /**
     * Always false below API M, even when connected. A network that has neither cellular nor Wi-Fi
     * transport also gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
        } else {
            return false;
        }
    }

    /**
     * Replaces the shared static instance. Later getRequestState calls see the new object, while
     * references taken earlier keep the old one.
     */
    public void resetRequestState() {
        MyApplication.requestState = new SearchRequest();
    }

    /**
     * Writes the static field, so the change is seen through every getter call.
     */
    public void setSessionRegistry(SessionRegistry sessionRegistry) {
        MyApplication.sessionRegistry = sessionRegistry;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getAppContext is used just below for the preferences and in
        // createLogger.
        MyApplication.appContext = this;
        dataHolder = new ApiClient();
        appStore = new AppStore();
        sessionRegistry = new SessionRegistry();
        requestState = new SearchRequest();
        userPreferences = getAppContext().getSharedPreferences("Soltatia", Context.MODE_PRIVATE);
        // Runs after userPreferences is set; see createLogger.
        Puree.initialize(createLogger());
        registerLifecycleCallbacks();
    }

    @Override
    public void onTerminate() {
        // Cancels every job this app has scheduled before the base call. Android calls onTerminate
        // only in emulated process environments, not on devices.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancelAll();
        }
        super.onTerminate();
    }

    private class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts activities that have been started but not yet stopped.
         */
        private byte activityCount = 0;// 0, 1, 2, ...

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: starting A makes the count 1 and the state 99. Starting B before A stops
            // makes the count 2 and the state 1.
            ++activityCount;
            if (activityCount == 1)
                foregroundState = 99;
            else if (activityCount > 1)
                foregroundState = 1;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Going from 2 back to 1 leaves the state at 1 rather than 99; only reaching 0 changes
            // it.
            --activityCount;
            if (activityCount == 0)
                foregroundState = 0;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
