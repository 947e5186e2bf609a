package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which needs Google's servers: the token that names this
 * device to the push server is made once per process at random.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * Never null in this stub; Firebase's getToken gives null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
