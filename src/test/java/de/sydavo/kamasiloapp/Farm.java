/*
 * Test helpers that write preferences through the app's own model classes and drive activities
 * under Robolectric. Every helper goes through the application context, so data written here is
 * what the activities read. open, click and idle move the paused main looper forward, so work
 * posted by the app has run before the assertions check it.
 */
package de.sydavo.kamasiloapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import de.sydavo.kamasiloapp.Classes.Company;
import de.sydavo.kamasiloapp.Classes.Food;
import de.sydavo.kamasiloapp.Classes.Shipment;
import de.sydavo.kamasiloapp.Classes.Silo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: data written through the app's own model classes, as SetUpView and NewSiloView
 * write it, and the user's taps and typing.
 */
class Farm {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences appdata() {
        return context().getSharedPreferences("appdata", Context.MODE_PRIVATE);
    }

    /**
     * Writes "allCompanies" as exactly "Hof" rather than appending, so calling it once per silo
     * keeps a single company entry.
     */
    static Company company() {
        Company company = new Company(context(), "Hof");
        company.Street = "Weg 1";
        company.PLZ = "12345";
        company.City = "Dorf";
        company.Phone = "01";
        company.Mobile = "02";
        company.Mail = "hof@mail.example";
        company.save();
        // commit writes synchronously, so an activity built right after reads the new value.
        appdata().edit().putString("allCompanies", "Hof").commit();
        return company;
    }

    /** A saved silo with feed "Mais" (Mehl), made the chosen one. */
    static void silo(String name, long capacity, long level, long perDay) {
        // Capacity, level and daily use are in kg. A daily use of 240 gives a PerHour of 10, which
        // the tests' hour arithmetic relies on.
        Silo silo = new Silo(context(), name);
        silo.Company = company();
        silo.Capacity = capacity;
        silo.PerHour = perDay / 24.0;
        silo.Food = new Food("Mais", Food.Strukturen.Mehl);
        // An empty shipment comes first and the filled one second, so Shipments.get(1) is the
        // delivery that carries the amount and daily use.
        silo.Shipments.add(new Shipment(context()));
        Shipment shipment = new Shipment(context());
        shipment.Amount = level;
        shipment.PerDay = perDay;
        silo.Shipments.add(shipment);
        silo.setLevel(level);
        String all = appdata().getString("allSilos", "");
        // Names are appended with ';' like the app's own list. The silo written last becomes
        // "lastSilo", and contact "0" is chosen.
        appdata().edit().putString("allSilos", all.isEmpty() ? name : all + ";" + name)
                .putString("lastSilo", name).putString("selectedContact", "0").commit();
    }

    static SiloView open() {
        // setup() runs create, start and resume. idle(0) then runs any tasks those posted.
        SiloView view = Robolectric.buildActivity(SiloView.class).setup().get();
        idle(0);
        return view;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, which is how
        // the tests let animations and delays play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static Intent next(Activity activity, Class<?> expected) {
        // Takes the intent off the queue, so a second call sees the next start. It fails if
        // nothing was started or the class differs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String toast() {
        // Gives null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
