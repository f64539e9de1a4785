/*
 * Tests the app's GCMIntentService by feeding it pushes through PushExample.deliver and then
 * checking what it did. It checks the messages the UnityPlayer stub logs under tag "Unity", the
 * lines logged under "GCMIntentService", and the notifications posted. Registration and
 * unregistration must reach Unity. A RECEIVE push with a price extra must post one notification,
 * and what tapping it opens depends on whether the text has the text@url@id form. Error and
 * deleted-messages reports must only be logged.
 */
package com.evrotec.gorilaobolaazul;

import static com.evrotec.gorilaobolaazul.PushExample.deliver;
import static com.evrotec.gorilaobolaazul.PushExample.notifications;
import static com.evrotec.gorilaobolaazul.PushExample.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * Keeps only the message text of each entry logged under the tag, in logging order, so tests
     * can compare whole lists with List.of.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void registrationReachesUnity() {
        deliver("REGISTRATION registration_id=APA91-abc");
        assertEquals(List.of("ECPNManager.RegisterAndroidDevice(APA91-abc)"), log("Unity"));
    }

    @Test
    public void unregistrationSendsTheRegisteredId() {
        // The unregistered intent carries no id of its own, so the base class reads back the one
        // the first push stored in shared preferences. get(1) is the second Unity message, the one
        // after RegisterAndroidDevice.
        deliver("REGISTRATION registration_id=APA91-abc|REGISTRATION unregistered=com.evrotec.gorilaobolaazul");
        assertEquals("ECPNManager.UnregisterDevice(APA91-abc)", log("Unity").get(1));
    }

    /** The one notification posted: its id and text, the code's title, icon ic_launcher, auto-cancel. */
    private static Notification posted(int id, String text) {
        StatusBarNotification[] posted = notifications();
        // Exactly one active notification must be present; a second one posted under another id
        // would fail here.
        assertEquals(1, posted.length);
        assertEquals(id, posted[0].getId());
        Notification n = posted[0].getNotification();
        assertEquals("Bola Azul", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return n;
    }

    @Test
    public void plainPushOpensTheGame() {
        deliver("RECEIVE price=Hola gorila");
        // The text has no link form, so the tap intent names the Unity activity's class and opens
        // returns that class name.
        assertEquals("com.unity3d.player.UnityPlayerActivity", opens(posted(0, "Hola gorila")));
    }

    @Test
    public void textWithAtSignsOutsideTheLinkFormIsPlain() {
        deliver("RECEIVE price=Escribe a gorila@bola.es");
        assertEquals("com.unity3d.player.UnityPlayerActivity", opens(posted(0, "Escribe a gorila@bola.es")));
        // This post reuses id 0, so it replaces the first notification, and posted still finds
        // exactly one.
        deliver("RECEIVE price=Hoy @ 5 @ las diez");
        posted(0, "Hoy @ 5 @ las diez");
    }

    @Test
    public void linkPushOpensTheUrl() {
        // The link form splits as text "Oferta", the URL, and id 7, so the notification is posted
        // under id 7 and shows only the text before the first '@'.
        deliver("RECEIVE price=Oferta@https://example.com/promo@7");
        Notification n = posted(7, "Oferta");
        assertEquals(Intent.ACTION_VIEW, shadowOf(n.contentIntent).getSavedIntent().getAction());
        assertEquals("https://example.com/promo", opens(n));
    }

    @Test
    public void gcmReportsAreOnlyLogged() {
        // Three pushes in one call. The stub base class sends SERVICE_NOT_AVAILABLE to
        // onRecoverableError and any other error to onError, and it parses total_deleted=3 as an
        // int for onDeletedMessages.
        deliver("REGISTRATION error=ACCOUNT_MISSING|REGISTRATION error=SERVICE_NOT_AVAILABLE"
                + "|RECEIVE message_type=deleted_messages&total_deleted=3");
        assertEquals(List.of("Received error: ACCOUNT_MISSING", "Received recoverable error: SERVICE_NOT_AVAILABLE",
                "Received deleted messages notification"), log("GCMIntentService"));
        assertTrue(log("Unity").isEmpty());
        assertEquals(0, notifications().length);
    }
}
