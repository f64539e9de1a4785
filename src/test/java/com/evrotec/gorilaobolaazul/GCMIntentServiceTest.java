package com.evrotec.gorilaobolaazul;

import static com.evrotec.gorilaobolaazul.PushExample.deliver;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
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
        deliver("REGISTRATION registration_id=APA91-abc|REGISTRATION unregistered=com.evrotec.gorilaobolaazul");
        assertEquals("ECPNManager.UnregisterDevice(APA91-abc)", log("Unity").get(1));
    }
}
