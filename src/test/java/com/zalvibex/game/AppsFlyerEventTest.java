package com.zalvibex.game;

import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** logEvent through the bridge of the launched MainActivity reaches AppsFlyer's SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerEventTest {

    @Test
    public void logEventHandsTheEventAndItsParamsToAppsFlyer() throws InterruptedException {
        JsInterface bridge = new LaunchedApp().bridge;
        // The SDK's own log shows the request it prepares from the event.
        AppsFlyerLib.getInstance().setDebugLog(true);

        bridge.logEvent("{\"eventId\":\"af_level_achieved\",\"params\":{\"af_level\":3,\"mode\":\"classic\"}}");

        // With no AppsFlyer server here, the SDK reports the failure to the wrapper's request listener.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AppsflyerWapper").stream()
                .noneMatch(log -> log.msg.startsWith("Event failed to be sent")); i++) {
            Thread.sleep(100);
        }
        assertTrue(ShadowLog.getLogsForTag("AppsflyerWapper").stream().anyMatch(log -> log.msg.startsWith("Event failed to be sent")));
        String request = ShadowLog.getLogs().stream().filter(log -> log.msg.contains("preparing data"))
                .map(log -> log.msg).findFirst().orElse("");
        assertTrue(request, request.contains("\"eventName\":\"af_level_achieved\""));
        assertTrue(request, request.contains("\\\"af_level\\\":\\\"3\\\""));
        assertTrue(request, request.contains("\\\"mode\\\":\\\"classic\\\""));
    }
}
