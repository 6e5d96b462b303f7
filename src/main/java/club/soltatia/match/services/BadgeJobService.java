/*
 * Runs as WorkManager work that fetches badge counts and rebroadcasts them. doWork ends quietly
 * when the guard says to skip, when the app is not in the foreground, or when there is no network.
 * It fails when no device id is stored, and otherwise sends a device-info request whose callback
 * runs on the main looper. The worker thread then polls the shared result field, which the
 * callback sets, and maps it to the work result. A successful reply goes out as a BADGE_ACTION
 * broadcast with chatCount and supportCount extras.
 */
package club.soltatia.match.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import callbacks.ApiCallback;

import club.soltatia.match.MyApplication;
import club.soltatia.match.pojos.requests.DeviceInfoRequest;

import guards.JobGuard;

import responses.ApiResponse;
import responses.BadgeResponse;

public class BadgeJobService extends Worker {

    private MyApplication app;
    /**
     * BadgeCallback writes this on the main thread and the polling worker thread reads it;
     * volatile makes that write visible to the poller.
     */
    private volatile int result = 0;

    @Override
    public Result doWork() {
        app = (MyApplication)getApplicationContext();
        // Each skipped run reports success rather than retry, so WorkManager does not schedule a
        // retry for it.
        if(JobGuard.shouldSkip()){
            return Result.success();
        }
        if(!app.isForeground()){
            return Result.success();
        }
        if(!app.isNetworkAvailable()){
            return Result.success();
        }

        String deviceId = MyApplication.getUserPreferences().getString("DeviceId", null);
        if(deviceId == null){
            // The request cannot be built without a device id, so the work ends with failure and
            // is not retried.
            return Result.failure();
        }
        DeviceInfoRequest request = new DeviceInfoRequest();
        request.setDeviceId(deviceId);
        app.getDataHolder().requestDeviceInfo(request,new BadgeCallback(),new Handler(Looper.getMainLooper()));

        // Wait until the callback has reported a result
        while (true) {
            // result is 0 while pending, 1 for success and 2 for retry. It is checked once per
            // second with no time limit; a stop of the work interrupts it and ends the run.
            try {
                Thread.sleep(1000);
                if (result > 0) {
                    if(result == 1){
                        return Result.success();
                    }
                    return Result.retry();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return Result.retry();
            }
        }
    }

    private class BadgeCallback implements ApiCallback {

        @Override
        public void onSuccess(ApiResponse response) {
            // The cast expects requestDeviceInfo to deliver a BadgeResponse on success.
            BadgeResponse badgeResponse = (BadgeResponse)response;
            Intent intent = new Intent();
            intent.putExtra("chatCount",badgeResponse.chatCount);
            intent.putExtra("supportCount",badgeResponse.supportCount);
            intent.setAction("BADGE_ACTION");
            app.getBaseContext().sendBroadcast (intent);
            // This is set only after the broadcast is sent, so the poller cannot report success
            // before the counts have gone out.
            result = 1 ;
        }

        @Override
        public void onFailure(ApiResponse response) {
            result = 2 ;
        }

        @Override
        public void onError() {
            result = 2 ;
        }

        @Override
        public void onComplete() {

        }
    }

    public BadgeJobService(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
}
