// Stand-in for Firebase's FirebaseInstanceId, written for this project. The token is made once
// per install from a random UUID and kept in the SharedPreferences file "firebase_iid" once a
// context was handed over, otherwise in memory.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private Context context;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Never null here, unlike Firebase, whose getToken returns null while no token is available
     * yet.
     */
    public synchronized String getToken() {
        if (context == null) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String saved = prefs.getString("token", null);
        if (saved == null) {
            // A token made before the context arrived is kept rather than replaced.
            saved = token != null ? token : UUID.randomUUID().toString();
            prefs.edit().putString("token", saved).apply();
        }
        token = saved;
        return saved;
    }
}
