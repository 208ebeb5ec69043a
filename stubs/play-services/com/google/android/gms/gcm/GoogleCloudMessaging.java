// Stand-in for Google Cloud Messaging of Google Play services (not served by any registry here):
// only the members the app calls. No GCM server is reached: register computes the id locally.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The same sender ids and app package always give the same registration id. */
    public String register(String... senderIds) throws IOException {
        String key = String.join(",", senderIds) + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The intent's message_type extra; a message without one is a plain "gcm" message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
