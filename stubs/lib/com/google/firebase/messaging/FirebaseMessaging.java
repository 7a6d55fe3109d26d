// Stand-in for Firebase Messaging: hands out a token made on this machine, stable for the process; no
// message service is reached.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = "local-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // Returns an already completed task, whereas the SDK's task completes only once a token
        // comes back from the messaging service.
        return Tasks.forResult(token);
    }
}
