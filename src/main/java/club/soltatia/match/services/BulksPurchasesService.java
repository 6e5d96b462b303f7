/*
 * Runs as WorkManager work that reports a batch of purchases to the server and then consumes each
 * token the server returns. doWork reads the purchase list and hash from input data, builds a
 * request with action type 4, and calls startBilling. startBilling connects a BillingClient and
 * posts the request only after setup succeeds, with BulkConsumeCallback handling the reply on the
 * main looper. The callback saves the returned hash, starts an asynchronous consume for each token
 * and sets the shared status. doWork's worker thread polls that status and maps it to a Result.
 */
package club.soltatia.match.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import callbacks.ApiCallback;

import club.soltatia.match.MyApplication;
import club.soltatia.match.pojos.requests.PurchaseRequest;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.cookpad.puree.Puree;

import java.util.List;

import logs.InfoLog;
import logs.LogEvent;

import responses.ApiResponse;
import responses.PurchaseListResponse;

public class BulksPurchasesService extends Worker {
    private MyApplication app ;
    private BillingClient billingClient;

    private PurchaseRequest request;
    /**
     * The billing and server callbacks write this from other threads and the polling worker thread
     * reads it; volatile makes their writes visible to the poller.
     */
    private volatile int status = 0 ;

    /**
     * This receives purchase updates from the client listener; the body is empty, so those updates
     * have no effect in this worker.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    }

    private class BulkConsumeCallback implements ApiCallback {
        @Override
        public void onSuccess(ApiResponse response) {
            PurchaseListResponse purchaseListResponse = (PurchaseListResponse) response ;
            // A positive statusCode counts as success. Zero or a negative value marks the run
            // failed, and no token is consumed.
            if(purchaseListResponse.statusCode > 0){
                app.getAppStore().saveHash(purchaseListResponse.data.hash);
                // Each consume is started asynchronously and its outcome is only logged. Status
                // becomes 1 once every consume has been started, not when they finish, so a failed
                // consume does not change the work result.
                for (String token:purchaseListResponse.data.tokens)
                {
                    Puree.send(new InfoLog(String.format("Bulk Consume [ Purchase Token - %s ]" , token )));
                    ConsumeParams consumeParams =
                            ConsumeParams
                                    .newBuilder()
                                    .setPurchaseToken(token)
                                    .build();
                    billingClient.consumeAsync(consumeParams,(billingResult, purchaseToken) -> {
                        logConsumeResult(billingResult,purchaseToken) ;
                    });
                }
                status =1 ;
            }
            else{
                status = 2 ;
            }
        }

        /**
         * An OK response code is logged as info with the token. Any other code is logged as an
         * event with the code, the token and the debug message.
         */
        private static void logConsumeResult(BillingResult billingResult,String purchaseToken){
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Puree.send(new InfoLog(String.format("Bulk Consume Response Success [ Purchase Token - %s ]" , purchaseToken)));
            }
            else{
                Puree.send(new LogEvent("Bulk Consume Response Failure",
                        String.format("[ ResponseCode - %s : Purchase Token - %s : Error Message - %s ]",
                                billingResult.getResponseCode(), purchaseToken, billingResult.getDebugMessage())));
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            status = 2 ;
        }

        @Override
        public void onError() {
            status = 2 ;
        }

        @Override
        public void onComplete() {
        }
    }


    public BulksPurchasesService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Status is reset before connecting so that a value left from an earlier call cannot end the
     * poll. Each call builds a new BillingClient.
     */
    private void startBilling(){
        status = 0 ;
        billingClient = BillingClient.newBuilder(app)
                .setListener((billingResult, itemPurchase) -> onPurchasesUpdated(billingResult, itemPurchase))
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The server call is made only once the client is connected, because its callback
                // consumes tokens through billingClient.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Puree.send(new InfoLog(""
                            +String.format("Bulk Purchase Service [ Order Data - %s ]" ,request.getPurchasesDataList())
                    ));
                    app.getDataHolder().postPurchase(request,new BulkConsumeCallback(),new Handler(Looper.getMainLooper()));
                }
                else{
                    Puree.send(new LogEvent(""
                            +String.format("Billing Setup Finished Failure [ Response Code - %s : Error Message - %s ]",
                            billingResult.getResponseCode(),(billingResult.getDebugMessage()))));
                    // When setup fails, no server call is made and doWork returns failure on its
                    // next poll.
                    status = 2 ;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @NonNull
    @Override
    public Result doWork() {
        app = (MyApplication)getApplicationContext();
        // Both values come from the work's input Data. The hash is not checked for null and is
        // passed on as it is.
        String paramsPurchasesDataList = getInputData().getString(PARAMS_PURCHASES_DATA_LIST);
        String paramsHash = getInputData().getString(PARAMS_HASH);
        // With no network, or with no purchase list, the work fails at once and is not retried.
        if(app.isNetworkAvailable() && paramsPurchasesDataList != null){
            request = new PurchaseRequest() ;
            request.setUserId(app.getAppStore().getUserId());
            // This worker sets action type 4, while PurchasesService sets 2 for its
            // single-purchase request.
            request.setActionType(4);
            request.setPurchasesDataList(paramsPurchasesDataList);
            request.setHash(paramsHash);
            Puree.send(new InfoLog("Bulks Purchases Service"));
            startBilling();
            // Wait until billing and the server call have reported a result
            while (true) {
                // status is 0 while pending, 1 for success and 2 for failure; any other positive
                // value retries. It is checked once per second with no time limit; a stop of the
                // work interrupts it and ends the run.
                try {
                    Thread.sleep(1000);
                    if (status > 0) {
                        if(status == 1) {
                            return Result.success();
                        }
                        else if(status == 2) {
                            return Result.failure();
                        }
                        else {
                            return Result.retry();
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return Result.retry();
                }
            }
        }else{
            return Result.failure();
        }

    }

    /**
     * These are the input Data keys that callers use when they enqueue this work. doWork requires
     * the purchase list; the hash may be absent.
     */
    public static final String PARAMS_PURCHASES_DATA_LIST = "club.soltatia.match.services.extra.purchases_data_list";
    public static final String PARAMS_HASH = "club.soltatia.match.services.extra.hash";

}
