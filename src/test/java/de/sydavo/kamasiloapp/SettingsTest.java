/*
 * Opens the settings from the main screen, then picks a contact, writes the sample data and checks
 * one sample silo loads. It dumps the data to the log and clears it, then resumes the main screen
 * to see it restart the setup.
 */
package de.sydavo.kamasiloapp;

import android.widget.ListView;

import de.sydavo.kamasiloapp.Classes.Silo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsPickTheContactWriteDumpAndClearTheData() {
        silo("Nord", 10000, 5000, 240);
        // The controller is kept so the main screen can be paused and resumed after the clear.
        ActivityController<SiloView> main = Robolectric.buildActivity(SiloView.class).setup();
        click(main.get(), R.id.silo_settings);
        SettingsView settings = Robolectric.buildActivity(SettingsView.class, next(main.get(), SettingsView.class)).setup().get();
        // Position 3 stores id "3", as the contact list keeps ids in list order.
        shadowOf((ListView) settings.findViewById(R.id.settings_contact_list)).performItemClick(3);
        assertEquals("3", appdata().getString("selectedContact", ""));

        click(settings, R.id.settings_sample_b);
        assertEquals("Kühlschrank", appdata().getString("lastSilo", ""));
        // Each sample silo loads whole: both shipments and the level of the newer one, aged to 0.
        Silo sample = new Silo("Schweinestall", settings);
        // The test treats this toast as the sign of a failed load, so its absence means the sample
        // silo was read.
        assertNotEquals("Das Silo konnte nicht geladen werden!", toast());
        assertEquals(2, sample.Shipments.size());
        assertEquals(0, sample.Level);

        click(settings, R.id.settings_dump_b);
        // The dump logs under the tag "Dump", and one entry starts with the sample silo names in
        // list order.
        assertTrue(ShadowLog.getLogsForTag("Dump").stream().anyMatch(log -> log.msg.startsWith("Kühlschrank;Schweinestall")));

        click(settings, R.id.settings_clear_b);
        // After the clear "lastSilo" is gone, so the default is returned.
        assertEquals("-1", appdata().getString("lastSilo", "-1"));
        // Running onResume again makes the main screen notice the missing silo and start the
        // setup.
        main.pause().resume();
        next(main.get(), SetUpView.class);
        assertTrue(main.get().isFinishing());
    }
}
