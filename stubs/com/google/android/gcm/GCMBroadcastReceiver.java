// Small working replacement for the receiver of Google's GCM client library (gcm.jar): the manifest's
// receiver of GCM's intents, which hands each on to the package's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike gcm.jar, this takes no wake lock.
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
