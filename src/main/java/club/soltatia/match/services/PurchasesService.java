/*
 * Runs as WorkManager work that reports one purchase to the server and consumes its token. doWork
 * requires the order id, token, payload and hash in input data, builds a request with action type
 * 2, and calls startBilling. After a successful BillingClient setup, startBilling posts the
 * request, and ConsumeCallback handles the reply on the main looper. Unlike the bulk worker, the
 * token is consumed as soon as the server call succeeds, whatever its statusCode, and status comes
 * from the consume result. doWork's thread polls status each second and maps it to a Result.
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
import com.google.gson.JsonObject;

import java.util.List;

import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;

import responses.ApiResponse;
import responses.PurchaseListResponse;

public class PurchasesService extends Worker {
    private MyApplication app ;
    private BillingClient billingClient;

    private PurchaseRequest request;

    /**
     * Values: 0 pending, 1 consumed, 2 setup or server failure (work fails), 3 consume failure
     * (work retries). The billing and server callbacks set it, and the poll in doWork reads it.
     */
    private int status = 0 ;

    private static void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    }


    private class ConsumeCallback implements ApiCallback {

        /**
         * The log uses the order id and token from request, not the purchaseToken passed in.
         * Status 3 makes doWork return retry.
         */
        private void logConsumeResult(BillingResult billingResult,String purchaseToken){
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Puree.send(new InfoLog(""
                        + String.format("Consume Success [ Order Id - %s : Purchase Token - %s ]",
                        request.getOrderId(), request.getPurchaseToken())));
                status = 1 ;

            }
            else{
                Puree.send(new LogEvent("Consume Failure",
                        String.format("[ Order Id - %s : Purchase Token - %s : Response Code - %s : Error Message - %s ]",
                                request.getOrderId(), request.getPurchaseToken() ,
                                billingResult.getResponseCode(), billingResult.getDebugMessage())));
                status = 3 ;
            }
        }

        @Override
        public void onSuccess(ApiResponse response) {
            // The consume starts before statusCode is looked at, so a reply with a non-positive
            // statusCode still consumes the token and can still end in success.
            ConsumeParams consumeParams =
                    ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(request.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams,(billingResult, purchaseToken) -> {
                logConsumeResult(billingResult,purchaseToken) ;
            });
            PurchaseListResponse purchaseListResponse = (PurchaseListResponse)response;
            // Only the hash update depends on statusCode; status itself waits for the consume
            // callback.
            if(purchaseListResponse.statusCode > 0){
                app.getAppStore().saveHash(purchaseListResponse.data.hash);
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            // A server failure or error makes doWork return failure, so no retry is scheduled and
            // the token is not consumed.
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

    public PurchasesService(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    private void startBilling(){
        // Status is cleared before connecting so that only callbacks from this connection can end
        // the poll.
        status = 0 ;
        billingClient = BillingClient.newBuilder(app)
                .setListener((billingResult, itemPurchase) -> onPurchasesUpdated(billingResult, itemPurchase))
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The order id, token and payload are logged as a JSON event before the server
                    // call.
                    Puree.send(new EventLog("Purchase",createParam()
                    ));

                    app.getDataHolder().postPurchase(request,new ConsumeCallback(),new Handler(Looper.getMainLooper()));
                }
                else{
                    Puree.send(new LogEvent(""
                            +String.format("Billing Setup Finished Failure " +
                                    " [ Order Id - %s : Purchase Token - %s : Response Code - %s : Error Message - %s ]",
                            request.getOrderId(),request.getPurchaseToken(),
                            billingResult.getResponseCode(),(billingResult.getDebugMessage()))));
                    status = 2 ;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * This reads request, so it must run after doWork has built it.
     */
    private JsonObject createParam(){
        JsonObject json = new JsonObject();
        json.addProperty("OrderId",request.getOrderId());
        json.addProperty("PurchaseToken",request.getPurchaseToken());
        json.addProperty("Payload",request.getPayload());
        return json;
    }

    @NonNull
    @Override
    public Result doWork() {
        app = (MyApplication)getApplicationContext();
        // params
        String paramsOrderId = getInputData().getString(PARAMS_ORDER_ID);
        String paramsPurchaseToken = getInputData().getString(PARAMS_PURCHASE_TOKEN);
        String paramsPayload = getInputData().getString(PARAMS_PAYLOAD);
        String paramsHash = getInputData().getString(PARAMS_HASH);

        // All four input values are required. If one is missing, the values received are logged
        // and the work fails.
        if(paramsOrderId != null && paramsPurchaseToken != null && paramsPayload !=null && paramsHash != null){
            request = new PurchaseRequest() ;
            request.setUserId(app.getAppStore().getUserId());
            request.setActionType(2);
            request.setOrderId(paramsOrderId);
            request.setPurchaseToken(paramsPurchaseToken);
            request.setPayload(paramsPayload);
            request.setHash(paramsHash);
            Puree.send(new InfoLog(String.format("Purchase Service [ Order Id - %s : Purchase Token - %s ]",
                    request.getOrderId(),request.getPurchaseToken())));
            startBilling();
            while (true) {
                try {
                    // An InterruptedException is caught and dropped, so the loop keeps polling
                    // every second until status leaves 0.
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
                        // failure retry
                    }
                } catch (InterruptedException e) {
                }
            }
        }else{
            Puree.send(new LogEvent(
                    String.format("Purchase Service By Parameter Error" +
                            "[ Order Id - %s : Purchase Token - %s : Payload - %s : Hash - %s ]",
                            paramsOrderId,paramsPurchaseToken,paramsPayload,paramsHash))
            );
            return Result.failure();
        }
    }

    /**
     * These are the input Data keys that doWork expects. PARAMS_HASH has the same string as in
     * BulksPurchasesService.
     */
    public static final String PARAMS_ORDER_ID = "club.soltatia.match.services.extra.order_id";
    public static final String PARAMS_PURCHASE_TOKEN = "club.soltatia.match.services.extra.purchase_token";
    public static final String PARAMS_PAYLOAD = "club.soltatia.match.services.extra.payload";
    public static final String PARAMS_HASH = "club.soltatia.match.services.extra.hash";
}
