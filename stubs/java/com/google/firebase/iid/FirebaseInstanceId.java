// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: no served version still has
// FirebaseInstanceIdService and a real token needs Google's servers, so the token is made on this
// machine (a random UUID) and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, whereas Firebase's getToken gave null until a token had been fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
