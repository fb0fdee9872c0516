// Stand-in for Firebase's FirebaseInstanceIdService, written for this project. No push server
// exists: a run or a test plays its part by calling onTokenRefresh on the service. On creation it
// hands the application context to FirebaseInstanceId, so the token is kept across runs.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.getInstance().setContext(getApplicationContext());
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
