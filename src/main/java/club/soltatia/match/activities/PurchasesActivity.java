/*
 * Shows the user's point packages from the server and buys one through Google Play Billing. On
 * resume, fetchPoints loads packages through PointsCallback, which fills the adapter and asks Play
 * for matching in-app product details. The first OK details result is cached and starts a one-time
 * query of existing purchases, which are queued to BulksPurchasesService. Choosing a package posts
 * a checkout request (action 1), and CheckoutCallback stores the returned payload before launching
 * the billing flow. onPurchasesUpdated queues a completed purchase to PurchasesService, or on any
 * other result posts a cancel request (action 3), with the in-flight flag blocking overlapping
 * purchases.
 */
package club.soltatia.match.activities;

import responses.ApiResponse;
import models.PointPurchase;
import responses.PointsResponse;
import responses.PurchaseListResponse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.adapters.PurchasesAdapter;
import club.soltatia.match.pojos.requests.PagingRequest;
import club.soltatia.match.pojos.requests.PurchaseRequest;
import club.soltatia.match.services.BulksPurchasesService;
import club.soltatia.match.services.PurchasesService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cookpad.puree.Puree;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import logs.EventLog;
import logs.InfoLog;
import logs.LogEvent;
import logs.ScreenEvent;

import callbacks.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists point packages and runs a purchase in three steps: a server checkout request, the Play
 * Billing flow, then a WorkManager job that hands the purchase to PurchasesService.
 * isRequestInFlight() serves as the "purchase in progress" flag throughout.
 */
public class PurchasesActivity extends AbstractActivity implements PurchasesResponseListener, PurchasesUpdatedListener {

    /**
     * Assigned by PurchasesActivity_ViewBinding during ButterKnife.bind and set to null in
     * onDestroy.
     */
    @BindView(R.id.recycler)
    protected RecyclerView mRecycler;

    /**
     * Set by the first pending-purchase query and reset only in onDestroy.
     */
    private Boolean inAppQueried = false;

    /**
     * Reused list that is cleared and rebuilt from each points response before a product details
     * query.
     */
    private final List<QueryProductDetailsParams.Product> productQueries = new ArrayList<>();

    /**
     * Play details cached from the first OK details query; later results are ignored while it is
     * non-empty, and findProductParams searches only this list.
     */
    private List<ProductDetails> productDetails = new ArrayList<>();

    /**
     * Carries the user id for points requests; onPause resets its page number to 1.
     */
    private PagingRequest pointsRequest;

    private PurchasesAdapter adapter;

    private BillingClient billingClient;

    /**
     * Kept so the inner callbacks can pass this activity to launchBillingFlow.
     */
    private PurchasesActivity self;

    /**
     * Package being bought; startCheckout requires it, and it is cleared once the purchase is
     * queued or cancelled.
     */
    private PointPurchase selectedPoint;

    /**
     * Payload from a successful checkout; sent with the queued purchase or the cancel request, and
     * when null cancelPurchase only resets local state.
     */
    private String payload;

    /**
     * Purchase currently being handed off, cleared with the rest of the purchase state.
     */
    private Purchase purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchases);

        ButterKnife.bind(this);

        redirectToSplashIfLoggedOut();

        self = this;

        pointsRequest = new PagingRequest();

        // The user id is read once here and reused for every page request.
        pointsRequest.setUserId(application.getAppStore().getUserId());

        loading = true;

        setupRecycler();

        // The client exists before onResume runs fetchPoints, whose callback calls
        // queryProductDetails on it.
        initBillingClient();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        payload = null;

        adapter = null;

        pointsRequest = null;

        selectedPoint = null;

        mRecycler = null;

        inAppQueried = false;

        // Ends the Play connection and drops the client, so a new instance must build its own.
        if(billingClient != null) {

            billingClient.endConnection();

            billingClient = null;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {


    }

    @Override
    protected void onResume() {

        super.onResume();
        // Logged on every resume, not only on first display.
        Puree.send(new ScreenEvent("Purchases"));

        // Reloads on each resume; onPause has already cleared the items and reset paging, so the
        // list starts again from page 1.
        fetchPoints();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Paired with fetchPoints in onResume so returning to the screen never appends a stale
        // page.
        pointsRequest.setPageNum(1);

        adapter.clearItems();
    }

    /**
     * Taps are ignored while a purchase is in flight. Without a client a new one is built and an
     * error shown, so the user has to choose the package again.
     */
    public void onPointSelected(@NonNull PointPurchase point) {

        if(isRequestInFlight()) return;

        if(billingClient != null) {

            selectedPoint = point;

            startCheckout();

        } else {

            initBillingClient();

            Toast.makeText(this, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One INAPP product query per point id; the answer arrives asynchronously in
     * onProductDetailsResult.
     */
    public void queryProductDetails(@NonNull ArrayList<PointPurchase> points) {

        productQueries.clear();

        for(PointPurchase point : points) {

            productQueries.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(point.productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(productQueries)
                .build(),
                (result, productDetailsList) -> onProductDetailsResult(result, productDetailsList)
        );
    }

    /**
     * Reports a failed billing flow to the server as action type 3 with the stored checkout
     * payload, but only while a purchase is in flight and the network is up.
     */
    private void cancelPurchase() {

        if(isRequestInFlight()) {

            if(!application.isNetworkAvailable()) {

                Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();

            } else {

                String hash = generateFileName();

                // An empty hash stops the request here.
                if (!hash.equals("")) {

                    if(payload != null) {

                        final PurchaseRequest request = new PurchaseRequest();

                        request.setUserId(application.getAppStore().getUserId());

                        request.setActionType(3);

                        request.setPayload(payload);

                        request.setHash(hash);

                        JsonObject jsonObject = new JsonObject();

                        jsonObject.addProperty("Payload", payload);

                        Puree.send(new EventLog("Cancel", jsonObject));

                        // CancelCallback.onComplete resets the purchase state once the server call
                        // finishes.
                        application.getDataHolder().postPurchase(request, new CancelCallback(), new Handler(Looper.getMainLooper()));

                    } else {

                        // Nothing was checked out on the server, so the local state is reset
                        // without a request.
                        purchase = null;

                        selectedPoint = null;

                        setRequestInFlight(false);
                    }
                }
            }
        }
    }

    private void startCheckout() {

        // Works only when idle with a package chosen; a null selection reloads the list and shows
        // an error.
        if(isRequestInFlight() || selectedPoint == null) {

            if(selectedPoint == null) {

                adapter.clearItems();

                fetchPoints();

                Toast.makeText(this, R.string.label_error_api_failure1, Toast.LENGTH_LONG).show();
            }

            return;
        }

        Toast displayToast;

        if(!application.isNetworkAvailable()) {

            displayToast = Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG);

        } else {

            // Matched against the cached Play details; an empty result means Play has not returned
            // details for this package id.
            List<BillingFlowParams.ProductDetailsParams> detailsParamsList = findProductParams(selectedPoint.productId);

            if(!detailsParamsList.isEmpty()) {

                String hash = generateFileName();

                if (!hash.equals("")) {

                    // Set before posting so further taps are ignored until the purchase is queued
                    // or cancelled.
                    setRequestInFlight(true);

                    final PurchaseRequest request = new PurchaseRequest();

                    request.setUserId(application.getAppStore().getUserId());

                    request.setActionType(1);

                    request.setPointId(selectedPoint.id);

                    request.setHash(hash);

                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("PointId", selectedPoint.id);

                    Puree.send(new EventLog("Checkout", jsonObject));

                    // The matched Play params travel with the callback, so the billing flow starts
                    // only after the server replies with a positive status.
                    application.getDataHolder().postPurchase(request, new CheckoutCallback(detailsParamsList), new Handler(Looper.getMainLooper()));
                }

                // Returns without a toast whether or not the hash was empty.
                return;
            }

            // The selected point has no matching product details: reload the list
            adapter.clearItems();

            fetchPoints();

            displayToast = Toast.makeText(application, R.string.label_error_api_failure1, Toast.LENGTH_LONG);
        }

        displayToast.show();
    }

    private void onProductDetailsResult(@NonNull BillingResult result,
                                      @NonNull List<ProductDetails> productDetailsList) {

        // The response code is logged before it is checked, so failures appear in the log too.
        Puree.send(new InfoLog(String.format("Query ProductDetails Response [ Response Code - %s ]", result.getResponseCode())));

        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            Puree.send(new LogEvent(String.format("Query ProductDetails Response [ Error Message - %s ]", result.getDebugMessage())));

            return;
        }

        // Only the first OK result is cached and starts the purchases check; later refreshes from
        // onResume keep the earlier details.
        if(productDetails.isEmpty()) {

            productDetails = productDetailsList;

            queryInAppProducts();
        }
    }

    // Runs the pending purchases query only once per activity lifetime
    private void queryInAppProducts() {

        if(!inAppQueried) {

            inAppQueried = true;

            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();

            builder.setProductType(BillingClient.ProductType.INAPP);

            // This activity is the PurchasesResponseListener, so the results arrive in
            // onQueryPurchasesResponse.
            billingClient.queryPurchasesAsync(builder.build(), this);
        }
    }

    private void fetchPoints() {

        if(!application.isNetworkAvailable()) {

            Toast.makeText(this, R.string.label_error_network, Toast.LENGTH_LONG).show();

        } else {

            // The handler on the main looper is passed with the request so PointsCallback can
            // update the adapter.
            application.getDataHolder().getPoints(pointsRequest, new PointsCallback(), new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Builds one ProductDetailsParams for each cached detail whose id equals productId exactly;
     * the list is empty when none match or no details are cached yet.
     */
    private List<BillingFlowParams.ProductDetailsParams> findProductParams(String productId) {

        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();

        for(ProductDetails details : productDetails) {

            if(details.getProductId().equals(productId)) {

                paramsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build());
            }
        }

        return paramsList;
    }

    private void initBillingClient() {

        BillingClient.Builder builder = BillingClient.newBuilder(this);

        // This activity is the purchases listener, so billing flow results come back through
        // onPurchasesUpdated.
        billingClient = builder.setListener(this).enablePendingPurchases().build();

        // The connection starts as soon as the client is built; each call to initBillingClient
        // makes a new client.
        startBillingConnection();
    }

    private void setupRecycler() {

        setupToolbar();

        mRecycler.setHasFixedSize(true);

        adapter = new PurchasesAdapter();

        mRecycler.setAdapter(adapter);

        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    private void startBillingConnection() {

        // Setup failures are only logged and a disconnect is ignored; no retry happens here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                Puree.send(new InfoLog(String.format("Billing Setup Finished [ Response Code - %s ]", billingResult.getResponseCode())));

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                    Puree.send(new LogEvent(String.format("Billing Setup Finished Failure [ Error Message - %s ]", billingResult.getDebugMessage())));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        Puree.send(new InfoLog(String.format("Callback Launch Billing [ Response Code - %s ]", billingResult.getResponseCode())));

        // On OK each purchase in the list is queued in turn, and after each one the payload,
        // purchase, selection and in-flight flag are cleared.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            for (Purchase updatedPurchase : list) {

                purchase = updatedPurchase;

                purchase.getPurchaseToken();

                onSetupComplete();

                Data.Builder builder = new Data.Builder();

                // The order id, token, checkout payload and hash are passed to PurchasesService as
                // its input data.
                builder.putString("club.soltatia.match.services.extra.order_id", purchase.getOrderId());

                builder.putString("club.soltatia.match.services.extra.purchase_token", purchase.getPurchaseToken());

                builder.putString("club.soltatia.match.services.extra.payload", payload);

                builder.putString("club.soltatia.match.services.extra.hash", generateFileName());

                WorkManager workManager = WorkManager.getInstance(application);

                OneTimeWorkRequest workRequest =
                        new OneTimeWorkRequest.Builder(PurchasesService.class)
                                .setInputData(builder.build())
                                .build();

                // APPEND chains this work after any unfinished work with the same unique name
                // instead of dropping it.
                workManager.enqueueUniqueWork(generateFileName(), ExistingWorkPolicy.APPEND, workRequest);

                payload = null;

                this.purchase = null;

                selectedPoint = null;

                setRequestInFlight(false);
            }

        } else {

            // Failure details are logged only when Play returned a list.
            if (list != null) {

                Puree.send(new LogEvent(String.format("Callback Launch Billing Failure [ Error Message - %s ]", billingResult.getDebugMessage())));
            }

            // Any non-OK code, including the user backing out of the flow, goes to cancelPurchase.
            cancelPurchase();
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                  @NonNull List<Purchase> list) {

        Puree.send(new InfoLog(String.format("Get Pending Purchases Query [ Response Code - %s ]", billingResult.getResponseCode())));

        // Work is queued only for an OK result with purchases; each purchase's original JSON is
        // parsed and added to one array.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {

            JsonArray jsonArray = new JsonArray();

            for (Purchase purchase : list) {

                jsonArray.add(new Gson().fromJson(purchase.getOriginalJson(), JsonObject.class));
            }

            Data.Builder builder = new Data.Builder();

            builder.putString("club.soltatia.match.services.extra.purchases_data_list", jsonArray.toString());

            builder.putString("club.soltatia.match.services.extra.hash", generateFileName());

            WorkManager workManager = WorkManager.getInstance(application);

            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(BulksPurchasesService.class)
                            .setInputData(builder.build())
                            .build();

            // REPLACE cancels unfinished work under the same name and runs this request in its
            // place.
            workManager.enqueueUniqueWork(generateFileName(), ExistingWorkPolicy.REPLACE, workRequest);

        } else if (!list.isEmpty()) {

            Puree.send(new LogEvent(String.format("Get Pending Purchases Query Failure [ Error Message - %s ]", billingResult.getDebugMessage())));
        }
    }

    /**
     * Fills the adapter with the returned points and then queries Play for their details; when the
     * adapter is null after onDestroy, the response is logged and dropped.
     */
    private class PointsCallback implements ApiCallback {

        @Override
        public void onFailure(ApiResponse response) {

            Puree.send(new LogEvent("Get Points Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onStart() {


        }

        @Override
        public void onSuccess(ApiResponse response) {

            PointsResponse resp = (PointsResponse) response;

            // onDestroy sets the adapter to null, so a late response ends here.
            if(adapter == null) {

                Puree.send(new LogEvent("Get Points Failure", "Display View is Null"));

                return;
            }

            adapter.replaceItems(resp.points);

            queryProductDetails(resp.points);
        }

        @Override
        public void onComplete() {


        }
    }

    /**
     * Holds the Play product params chosen in startCheckout until the server answers.
     */
    private class CheckoutCallback implements ApiCallback {

        List<BillingFlowParams.ProductDetailsParams> items;

        CheckoutCallback(@NonNull List<BillingFlowParams.ProductDetailsParams> detailsParamsList) {

            items = detailsParamsList;
        }

        @Override
        public void onFailure(ApiResponse response) {

            // Failures are only logged here.
            Puree.send(new LogEvent("Checkout Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onStart() {


        }

        @Override
        public void onSuccess(ApiResponse response) {

            PurchaseListResponse resp = (PurchaseListResponse) response;

            // Only a positive status stores the payload and opens the Play purchase screen; any
            // other status does nothing more.
            if(resp.statusCode > 0) {

                payload = resp.data.payload;

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(items)
                        .build();

                billingClient.launchBillingFlow(self, billingFlowParams);
            }
        }

        @Override
        public void onComplete() {


        }
    }

    /**
     * Clears the purchase state in onComplete; onSuccess and onFailure leave it unchanged.
     */
    private class CancelCallback implements ApiCallback {

        @Override
        public void onFailure(ApiResponse response) {

            Puree.send(new LogEvent("Cancel Failure", String.format("[ Status Code - %s : Message - %s ]", response.statusCode, response.message)));
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ApiResponse response) {

            PurchaseListResponse resp = (PurchaseListResponse) response;
        }

        @Override
        public void onComplete() {

            // This reset lets the next package choice start a new checkout.
            payload = null;

            purchase = null;

            selectedPoint = null;

            setRequestInFlight(false);
        }
    }
}
