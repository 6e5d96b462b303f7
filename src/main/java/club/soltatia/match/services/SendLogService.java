/*
 * Runs as WorkManager work that uploads one stored log entry. The input id selects a preference
 * key made of "SendLog" followed by the id. A non-empty value is sent through a new ApiClient, and
 * SendLogCallback sets the shared status on the main looper. An empty or absent entry counts as
 * done at once, and a missing id fails the work.
 */
package club.soltatia.match.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiClient;

import callbacks.ApiCallback;

import club.soltatia.match.MyApplication;
import club.soltatia.match.pojos.requests.LogRequest;

import com.cookpad.puree.Puree;

import logs.LogEvent;

import responses.ApiResponse;

import utils.StringUtils;

public class SendLogService extends Worker {

    /**
     * The callbacks write this on the main thread and the polling worker thread reads it; volatile
     * makes their writes visible to the poller.
     */
    private volatile int status = 0;

    public SendLogService(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    private class SendLogCallback implements ApiCallback {
        @Override
        public void onSuccess(ApiResponse response) {
            status = 1;
        }

        @Override
        public void onFailure(ApiResponse response) {
            // The status code and message are read from response, so this expects onFailure to
            // receive a non-null response.
            LogEvent log =new LogEvent(
                    "Failure to Api call by Send Logs",
                    String.format("[ Status Code - %s : Message - %s ]",
                            response.statusCode, response.message)
                    );
            Puree.send(log);
            status = 2;
        }

        @Override
        public void onError() {
            status = 2;
        }

        @Override
        public void onComplete() {
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Each run makes a new ApiClient instead of using the application's data holder, as the
        // other workers do.
        ApiClient dataHolder = new ApiClient();
        String logId = getInputData().getString(PARAM_ID);
        if (logId != null) {
            // For example, id 7 reads the key "SendLog7"; an absent key gives null, which takes
            // the empty branch.
            String value = MyApplication.getUserPreferences().getString("SendLog" + logId, null);
            if (!StringUtils.isEmpty(value)){
                status = 0;
                LogRequest request = new LogRequest();
                request.setLog(value);
                dataHolder.requestLog(request, new SendLogCallback(), new Handler(Looper.getMainLooper()));
            }else{
                // With nothing to send, the first poll removes the key and returns success.
                status = 1 ;
            }
            // The entry is removed only once the upload succeeded, so a retried run sends it again.
            // status is 0 while pending, 1 for success and 2 for retry. It is checked once per
            // second with no time limit; a stop of the work interrupts it and ends the run.
            while (true) {
                try {
                    Thread.sleep(1000);
                    if (status > 0) {
                        if(status == 1) {
                            MyApplication.getUserPreferences().edit().remove("SendLog" + logId).apply();
                            return Result.success();
                        }
                        else {
                            return Result.retry();
                        }
                        // failure retry
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return Result.retry();
                }
            }
        }
        else{
            return Result.failure();
        }
    }

    /**
     * This is the input Data key that holds the log id; without it the work fails.
     */
    public static final String PARAM_ID = "SendLogId";
}
