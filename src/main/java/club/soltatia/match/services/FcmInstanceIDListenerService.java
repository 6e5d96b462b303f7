/*
 * Receives new Firebase messaging tokens and registers them with the server for the stored user.
 * onCreate caches the application, and onNewToken then uses it through registerFcmToken. A token
 * that arrives while the stored user id is zero or less is neither logged nor sent, and every
 * outcome of the registration call is ignored.
 */
package club.soltatia.match.services;

import android.os.Handler;
import android.os.Looper;

import callbacks.ApiCallback;

import club.soltatia.match.MyApplication;
import club.soltatia.match.pojos.requests.RegistrationRequest;

import com.cookpad.puree.Puree;
import com.google.firebase.messaging.FirebaseMessagingService;

import logs.InfoLog;

import responses.ApiResponse;

public class FcmInstanceIDListenerService extends FirebaseMessagingService {

    private MyApplication app ;


    private void registerFcmToken(String token){
        int userId = app.getAppStore().getUserId();
        if(userId > 0){
            // Add log
            Puree.send(new InfoLog(String.format("New Create FCM ID [ FCM ID - %s ]",token)));
            RegistrationRequest request = new RegistrationRequest();
            request.setUserId(app.getAppStore().getUserId());
            request.setRegistrationId(token);
            app.getDataHolder().sendRegistration(request,new FcmCallback(),new Handler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onCreate() {
        // This must run before onNewToken, because registerFcmToken reads app.
        app = (MyApplication)getApplication();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        registerFcmToken(token);
    }

    /**
     * Every method is empty, so a failed registration is neither retried nor logged here.
     */
    private static class FcmCallback implements ApiCallback {
        @Override
        public void onSuccess(ApiResponse response) {
        }

        @Override
        public void onFailure(ApiResponse response) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onComplete() {
        }
    }

}
