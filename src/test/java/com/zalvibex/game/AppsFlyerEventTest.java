package com.zalvibex.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Predicate;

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
        assertFalse(awaitLog(log -> "AppsflyerWapper".equals(log.tag) && log.msg.startsWith("Event failed to be sent")).isEmpty());
        String request = preparedRequest("af_level_achieved");
        assertTrue(request, request.contains("\"eventName\":\"af_level_achieved\""));
        assertTrue(request, request.contains("\\\"af_level\\\":\\\"3\\\""));
        assertTrue(request, request.contains("\\\"mode\\\":\\\"classic\\\""));
    }

    @Test
    public void eventWithANullFieldOrNoParamsIsStillSent() throws InterruptedException {
        JsInterface bridge = new LaunchedApp().bridge;
        AppsFlyerLib.getInstance().setDebugLog(true);

        bridge.logEvent("{\"eventId\":\"af_tutorial_completion\",\"params\":\"{\\\"mode\\\":null}\"}");
        bridge.logEvent("{\"eventId\":\"af_login\"}");
        assertTrue(preparedRequest("af_tutorial_completion").contains("\\\"mode\\\":null"));
        assertTrue(preparedRequest("af_login").contains("\"eventName\":\"af_login\""));
    }

    /** The request that the SDK's debug log shows it preparing for the named event, or "" if none comes. */
    private static String preparedRequest(String eventName) throws InterruptedException {
        return awaitLog(log -> log.msg.contains("preparing data") && log.msg.contains("\"eventName\":\"" + eventName + "\""));
    }

    /** The first logged message that matches, waiting up to 10 s for the SDK's threads, or "" if none comes. */
    private static String awaitLog(Predicate<ShadowLog.LogItem> matches) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String msg = ShadowLog.getLogs().stream().filter(matches).map(log -> log.msg).findFirst().orElse("");
            if (!msg.isEmpty()) {
                return msg;
            }
            Thread.sleep(100);
        }
        return "";
    }
}
