// Stand-in for App Center Analytics: events are sent nowhere.
package com.microsoft.appcenter.analytics;

import java.util.Map;

public class Analytics {
    public static void trackEvent(String name, Map<String, String> properties) {
    }
}
