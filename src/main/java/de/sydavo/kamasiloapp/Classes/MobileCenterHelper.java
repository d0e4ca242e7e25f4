/*
 * Reports one App Center analytics event named after the key, with the key-value pair as its
 * property, and logs it too.
 */
package de.sydavo.kamasiloapp.Classes;

import android.util.Log;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

class MobileCenterHelper {

    void log(String name,String wert){

        Map<String, String> properties = new HashMap<>();
        properties.put(name, wert);

        Analytics.trackEvent(name, properties);
        Log.e(name,wert);

    }

}
