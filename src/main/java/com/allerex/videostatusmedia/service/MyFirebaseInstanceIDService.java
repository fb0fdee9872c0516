/*
 * Reacts to a Firebase Instance ID token refresh by storing the new token under "fcm_token",
 * sending it to the backend's fcm_register.php endpoint, and broadcasting it inside the app.
 * Storing happens before the network call, so the local copy is current even when registration is
 * skipped or fails.
 */
package com.allerex.videostatusmedia.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    /**
     * Rebuilt from the current client on each registration.
     */
    private VideoApi apiService;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtil.logInfo("Refreshed Token : " + refreshedToken);
        saveToken(refreshedToken);
        registerToken(refreshedToken);

        // A local broadcast with action "registrationComplete" and extra "token" reaches only
        // receivers in this app's process.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void registerToken(String token) {
        // With no client, nothing is sent, but the token has already been saved and is still
        // broadcast.
        if (ServiceLocator.getClient() != null) {
            apiService = ServiceLocator.getClient().create(VideoApi.class);
            // Sent asynchronously. The reply is ignored and a failure is only logged.
            apiService.postToken("fcm_register.php", token).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    private void saveToken(String newToken) {
        AppPreferences.getInstance().putValue("fcm_token", newToken);
    }

}
