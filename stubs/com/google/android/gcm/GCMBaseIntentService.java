// Small working replacement for the base class of Google's GCM client library (gcm.jar), which no
// registry serves: routes the intents that GCM delivers to the subclass's callbacks. In the game's
// build gcm.jar provides the real class and this one is left out of the jar.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String REGISTRATION_ID = "regId";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            SharedPreferences prefs = getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
                onRegistered(this, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = prefs.getString(REGISTRATION_ID, "");
                prefs.edit().remove(REGISTRATION_ID).commit();
                onUnregistered(this, oldId);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // This stub ignores the return value of onRecoverableError. In the GCM library,
                // returning true makes the base class schedule a retry with backoff.
                onRecoverableError(this, error);
            } else {
                onError(this, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(this, intent);
            }
        }
    }
}
