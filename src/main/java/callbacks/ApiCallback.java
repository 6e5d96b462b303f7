/*
 * Receives the steps of one ApiClient call. All five have empty defaults, so a caller overrides
 * only the steps it needs, and onComplete runs after every outcome.
 */
package callbacks;

import responses.ApiResponse;

/**
 * Callback of one ApiClient call. The calls run in this order: onStart, then one of onSuccess
 * (HTTP 2xx, with the call's response class), onFailure (HTTP error) or onError (no answer),
 * then onComplete. Every method does nothing unless overridden.
 */
public interface ApiCallback {

    default void onStart() {
    }

    default void onSuccess(ApiResponse response) {
    }

    default void onFailure(ApiResponse response) {
    }

    default void onError() {
    }

    default void onComplete() {
    }
}
