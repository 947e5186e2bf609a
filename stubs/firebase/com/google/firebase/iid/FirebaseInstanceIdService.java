package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token-refresh service base class: a plain service that binds nothing.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Unlike Firebase's class, this stub has no onTokenRefresh to override.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
