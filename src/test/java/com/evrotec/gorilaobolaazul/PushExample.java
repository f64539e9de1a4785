/*
 * Replays pushes written as a compact string through the app's GCM path under Robolectric, both
 * for the tests and for a run started by hand. deliver sends each push as a broadcast, takes the
 * service start that the receiver records, runs it on a built GCMIntentService, and drains the
 * loopers so the work finishes. notifications reads the active list from NotificationManager, and
 * opens resolves a notification's tap target.
 */
package com.evrotec.gorilaobolaazul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the GCM service's part for the pushes in the system property push, e.g.
 * mvn -q test -Dtest=PushExample "-Dpush=REGISTRATION registration_id=APA91-abc|RECEIVE price=Hola"
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    @Test
    public void run() {
        // Sends the log that Robolectric captures to standard output, so the Unity and
        // GCMIntentService lines print beside the notification summary.
        ShadowLog.stream = System.out;
        // The push property must be set; a null string would make split throw a
        // NullPointerException.
        deliver(System.getProperty("push"));
        for (StatusBarNotification posted : notifications()) {
            Notification n = posted.getNotification();
            System.out.println("Notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> opens " + opens(n));
        }
    }

    /** Each push: REGISTRATION or RECEIVE, a space, then its extras as key=value joined by '&'; pushes split by '|'. */
    static void deliver(String pushes) {
        Application app = RuntimeEnvironment.getApplication();
        // split takes a regular expression, so '|' must be escaped. For example, "A|B" gives two
        // pushes.
        for (String push : pushes.split("\\|")) {
            // The limit of 2 keeps spaces inside the extras: "RECEIVE price=Hola gorila" gives the
            // action word RECEIVE and the extras "price=Hola gorila".
            String[] parts = push.split(" ", 2);
            Intent intent = new Intent("com.google.android.c2dm.intent." + parts[0]).addCategory(app.getPackageName());
            if (parts.length > 1) {
                for (String extra : parts[1].split("&")) {
                    // The limit of 2 keeps any later '=' in the value. An extra without '=' leaves
                    // pair with one element, and pair[1] then throws.
                    String[] pair = extra.split("=", 2);
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            app.sendBroadcast(intent);
            // Idling the main looper delivers the broadcast to the receiver, which calls
            // startService. Robolectric only records that start and does not run the service,
            // hence the next two steps.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // startCommand hands the intent to the IntentService, which queues it on its own
            // worker looper rather than handling it right away.
            Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
            // Idling each looper other than the main one runs onHandleIntent on the worker thread;
            // the final main idle then runs anything it posted back.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static StatusBarNotification[] notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** What tapping the notification opens: the activity's class or the link. */
    static String opens(Notification n) {
        Intent saved = shadowOf(n.contentIntent).getSavedIntent();
        // A link notification's view intent has data and no component, so it falls to the data
        // string; an activity intent gives its class name.
        return saved.getComponent() != null ? saved.getComponent().getClassName() : saved.getDataString();
    }
}
