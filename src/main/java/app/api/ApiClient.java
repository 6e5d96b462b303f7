/*
 * Turns each typed request of the app into an HTTP POST and hands the parsed answer back to an
 * ApiCallback. Each public method picks a path and a response class, then goes through postForm
 * (URL-encoded fields filled by the request's addParams) or postParts (multipart parts from the
 * request's toParts). Both end in post, which enqueues the call on one shared OkHttp client. The
 * answer is parsed on OkHttp's thread with one shared Gson, and every callback step is posted to
 * the handler, so the caller sees all steps in order on one thread. Multipart calls take no
 * handler and always report on the main looper.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import callbacks.ApiCallback;
import club.soltatia.match.pojos.requests.ChatRequest;
import club.soltatia.match.pojos.requests.DeviceIdRequest;
import club.soltatia.match.pojos.requests.DeviceInfoRequest;
import club.soltatia.match.pojos.requests.FavoriteRequest;
import club.soltatia.match.pojos.requests.LikeRequest;
import club.soltatia.match.pojos.requests.LogRequest;
import club.soltatia.match.pojos.requests.MessageActionRequest;
import club.soltatia.match.pojos.requests.MessageSendRequest;
import club.soltatia.match.pojos.requests.PageRequest;
import club.soltatia.match.pojos.requests.PagedUserRequest;
import club.soltatia.match.pojos.requests.PagingRequest;
import club.soltatia.match.pojos.requests.ProfileRequest;
import club.soltatia.match.pojos.requests.ProfileUploadRequest;
import club.soltatia.match.pojos.requests.ProfileViewRequest;
import club.soltatia.match.pojos.requests.PurchaseRequest;
import club.soltatia.match.pojos.requests.RegistrationRequest;
import club.soltatia.match.pojos.requests.SearchRequest;
import club.soltatia.match.pojos.requests.TargetUserRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import responses.ApiResponse;
import responses.AuthResponse;
import responses.BadgeResponse;
import responses.BlocksResponse;
import responses.ChatsResponse;
import responses.LikeResponse;
import responses.LikesResponse;
import responses.MessagesResponse;
import responses.OpenMessageResponse;
import responses.PointsResponse;
import responses.PurchaseListResponse;
import responses.RegisterResponse;
import responses.ResultResponse;
import responses.SendBlockResponse;
import responses.SendMessageResponse;
import responses.UserInfoResponse;
import responses.UserResponse;
import responses.UsersResponse;

/**
 * HTTP client of the app's API server. Every call is a POST to the base URL (system property
 * "api.base.url", read at each call) plus the call's path; the JSON answer uses snake_case names.
 * Callbacks run on the given handler, or on the main looper when it is null.
 */
public class ApiClient {

    /**
     * One client serves every call, so its connection pool and dispatcher threads are shared, and
     * enqueue never blocks the caller.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Maps snake_case JSON keys onto camelCase fields, e.g. status_code fills statusCode. Gson
     * ignores keys that match no field.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public void authenticate(DeviceIdRequest request, ApiCallback callback, Handler handler) {
        // The request fills the form itself through addParams, which postForm runs on a fresh
        // builder before the call is sent.
        postForm("api/auth", request::addParams, AuthResponse.class, callback, handler);
    }

    public void registerUser(ProfileRequest request, ApiCallback callback) {
        // Sent as a multipart form. There is no handler argument, so the callback always runs on
        // the main looper.
        postParts("api/register", request.toParts(), RegisterResponse.class, callback);
    }

    /**
     * Registers the push token of the user.
     */
    public void sendRegistration(RegistrationRequest request, ApiCallback callback, Handler handler) {
        postForm("api/push_token", request::addParams, ApiResponse.class, callback, handler);
    }

    public void getUsers(SearchRequest request, ApiCallback callback, Handler handler) {
        postForm("api/users", request::addParams, UsersResponse.class, callback, handler);
    }

    public void requestUser(ProfileViewRequest request, ApiCallback callback, Handler handler) {
        // Takes the same request class as getUser but posts to a different path and parses into
        // UserInfoResponse instead of UserResponse.
        postForm("api/user", request::addParams, UserInfoResponse.class, callback, handler);
    }

    public void getUser(ProfileViewRequest request, ApiCallback callback, Handler handler) {
        postForm("api/account", request::addParams, UserResponse.class, callback, handler);
    }

    public void updateUser(ProfileUploadRequest request, ApiCallback callback) {
        // Multipart like registerUser. Success needs a 2xx answer that parses as ResultResponse.
        postParts("api/account/edit", request.toParts(), ResultResponse.class, callback);
    }

    public void requestLike(FavoriteRequest request, ApiCallback callback, Handler handler) {
        postForm("api/like", request::addParams, LikeResponse.class, callback, handler);
    }

    public void getLikes(LikeRequest request, ApiCallback callback, Handler handler) {
        postForm("api/likes", request::addParams, LikesResponse.class, callback, handler);
    }

    public void requestBlock(TargetUserRequest request, ApiCallback callback, Handler handler) {
        postForm("api/block", request::addParams, SendBlockResponse.class, callback, handler);
    }

    public void getBlocks(PageRequest request, ApiCallback callback, Handler handler) {
        postForm("api/blocks", request::addParams, BlocksResponse.class, callback, handler);
    }

    public void getChats(PagedUserRequest request, ApiCallback callback, Handler handler) {
        postForm("api/chats", request::addParams, ChatsResponse.class, callback, handler);
    }

    public void getMessages(ChatRequest request, ApiCallback callback, Handler handler) {
        postForm("api/messages", request::addParams, MessagesResponse.class, callback, handler);
    }

    public void sendMessage(MessageSendRequest request, ApiCallback callback) {
        // Sent as multipart parts, so the callbacks come on the main looper whatever thread made
        // the call.
        postParts("api/message/send", request.toParts(), SendMessageResponse.class, callback);
    }

    public void openMessage(MessageActionRequest request, ApiCallback callback, Handler handler) {
        postForm("api/message/open", request::addParams, OpenMessageResponse.class, callback, handler);
    }

    public void getPoints(PagingRequest request, ApiCallback callback, Handler handler) {
        postForm("api/points", request::addParams, PointsResponse.class, callback, handler);
    }

    /**
     * Checkout (action 1), report (2), cancel (3) and bulk report (4) of point purchases.
     */
    public void postPurchase(PurchaseRequest request, ApiCallback callback, Handler handler) {
        postForm("api/purchase", request::addParams, PurchaseListResponse.class, callback, handler);
    }

    /**
     * Badge counts of the device's user.
     */
    public void requestDeviceInfo(DeviceInfoRequest request, ApiCallback callback, Handler handler) {
        postForm("api/badge", request::addParams, BadgeResponse.class, callback, handler);
    }

    public void requestLog(LogRequest request, ApiCallback callback, Handler handler) {
        postForm("api/log", request::addParams, ApiResponse.class, callback, handler);
    }

    private void postForm(String path, Consumer<FormBody.Builder> params,
                          Class<? extends ApiResponse> type, ApiCallback callback, Handler handler) {
        // A new builder for each call, so fields never carry over from one request into the next.
        FormBody.Builder builder = new FormBody.Builder();
        // The request's addParams adds its fields. If it adds none, an empty form is still posted.
        params.accept(builder);
        post(path, builder.build(), type, callback, handler);
    }

    private void postParts(String path, Map<String, RequestBody> parts,
                           Class<? extends ApiResponse> type, ApiCallback callback) {
        // FORM gives the multipart/form-data content type, in which every part is a named field.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, RequestBody> part : parts.entrySet()) {
            // A null filename leaves the filename out of the part's Content-Disposition header.
            // The part's media type comes from its own RequestBody.
            builder.addFormDataPart(part.getKey(), null, part.getValue());
        }
        // No handler is passed on, so post falls back to the main looper.
        post(path, builder.build(), type, callback, null);
    }

    /**
     * Sends the body and reports to the callback: onStart, then onSuccess (2xx), onFailure (any
     * other code, with the answer's body or the HTTP status) or onError (no answer), then
     * onComplete.
     */
    private void post(String path, RequestBody body, Class<? extends ApiResponse> type,
                      ApiCallback callback, Handler handler) {
        // When no handler is given, a new one is made for each call and bound to the main thread,
        // so the callbacks can touch views.
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        // The property is read on every call, so changing it redirects later calls. Paths have no
        // leading slash, so the base must end with one, as the default does.
        final String url = System.getProperty("api.base.url", "http://127.0.0.1:8080/") + path;
        // Posted before enqueue. The handler runs its messages in order, so onStart always reaches
        // the callback before the result posted later from OkHttp's thread.
        target.post(callback::onStart);
        HTTP.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure, timeout or cancel leaves no response, so onError gets no
                // ApiResponse. onComplete still follows in the same message.
                target.post(() -> {
                    callback.onError();
                    callback.onComplete();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ApiResponse parsed;
                try {
                    // Reads the whole body as a string. A body that is not JSON makes Gson throw,
                    // an empty one makes it return null, and both end with parsed null.
                    parsed = GSON.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    parsed = null;
                } finally {
                    // Closing here frees the connection. The status code and reason phrase used
                    // below are still held by the Response object.
                    response.close();
                }
                // A 2xx answer with a body that cannot be parsed counts as a failure, so onSuccess
                // always gets an instance of the call's response class.
                final boolean success = response.isSuccessful() && parsed != null;
                if (parsed == null) {
                    // A failure still hands over a response: a bare ApiResponse carrying the HTTP
                    // reason phrase, e.g. "Not Found" for a 404 with an HTML body.
                    parsed = new ApiResponse();
                    parsed.message = response.message();
                }
                // A status the server put in the body wins. Only when it is 0 is the HTTP code
                // used, e.g. a 500 with body {} ends with statusCode 500.
                if (!success && parsed.statusCode == 0) {
                    parsed.statusCode = response.code();
                }
                final ApiResponse result = parsed;
                // The outcome and onComplete go in one message, so onComplete always comes right
                // after the outcome with nothing between them.
                target.post(() -> {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                    }
                    callback.onComplete();
                });
            }
        });
    }
}
