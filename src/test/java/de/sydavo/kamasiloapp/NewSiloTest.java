/*
 * Walks NewSiloView's seven-page wizard through the step helper, which types into a field, presses
 * continue and checks both the refusal toast and the page shown afterwards. One test covers every
 * refusal and then reads the saved silo back. The other drives the arrival date dialog, including
 * a time zone shift that puts local time at six in the morning.
 */
package de.sydavo.kamasiloapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import de.sydavo.kamasiloapp.Classes.Silo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSiloTest {

    /** Types the text, taps continue and checks the refusal toast or the step it leads to. */
    private static void step(NewSiloView wizard, int field, String text, String refusal, int nextStep) {
        // A field of 0 means nothing is typed, for a page that has no text field.
        if (field != 0) type(wizard, field, text);
        click(wizard, R.id.newSilo_continue);
        // A null refusal skips the toast check; the page index is checked either way.
        if (refusal != null) assertEquals(refusal, toast());
        assertEquals(nextStep, ((ViewFlipper) wizard.findViewById(R.id.newSilo_flipper)).getDisplayedChild());
    }

    /**
     * Shared start: a stored company and a wizard past the name page.
     */
    private static NewSiloView atCompanyStep() {
        company();
        NewSiloView wizard = Robolectric.buildActivity(NewSiloView.class).setup().get();
        step(wizard, R.id.newSilo_name_et, "Nord", null, 1);
        return wizard;
    }

    @Test
    public void sevenStepsRefuseEmptyFieldsAndSaveTheSilo() {
        company();
        NewSiloView wizard = Robolectric.buildActivity(NewSiloView.class).setup().get();
        step(wizard, R.id.newSilo_name_et, "", "Bitte geben Sie einen Namen ein!", 0);
        step(wizard, R.id.newSilo_name_et, "Nord", null, 1);
        // The next step types into the capacity field and expects the capacity page, so this pick
        // is what moves the wizard from the company page to page 2.
        shadowOf((ListView) wizard.findViewById(R.id.newSilo_company_list)).performItemClick(0);
        step(wizard, R.id.newSilo_kapa_et, "", "Bitte geben Sie eine Kapazität ein!", 2);
        step(wizard, R.id.newSilo_kapa_et, "10000", null, 3);
        step(wizard, R.id.newSilo_futter_et, "", "Bitte geben Sie ein Futter ein!", 3);
        ((RadioButton) wizard.findViewById(R.id.newSilo_futter_pellet)).setChecked(true);
        step(wizard, R.id.newSilo_futter_et, "Mais", null, 4);
        // Page 4 needs no typed text and passes straight through.
        step(wizard, 0, null, null, 5);
        step(wizard, R.id.newSilo_level_et, "", "Bitte geben Sie einen Bestand ein!", 5);
        // One kg over the 10000 kg capacity from the previous page.
        step(wizard, R.id.newSilo_level_et, "10001", "Der Bestand darf nicht größer als die Kapazität des Silos sein!", 5);
        step(wizard, R.id.newSilo_level_et, "8000", null, 6);
        step(wizard, R.id.newSilo_perday_et, "", "Bitte schätzen Sie den täglichen Verbrauch!", 6);
        step(wizard, R.id.newSilo_perday_et, "0", "Der tägliche Verbrauch darf nicht 0 sein!", 6);
        // The refused zero must leave the wizard open; finishing is checked only after the valid
        // value.
        assertFalse(wizard.isFinishing());
        step(wizard, R.id.newSilo_perday_et, "240", null, 6);

        assertTrue(wizard.isFinishing());
        next(wizard, SiloView.class);
        assertEquals("Nord", appdata().getString("allSilos", ""));
        assertEquals("Nord", appdata().getString("lastSilo", ""));
        Silo silo = new Silo("Nord", wizard);
        assertEquals(10000, silo.Capacity);
        assertEquals("Mais", silo.Food.Name);
        assertEquals("Pellet", silo.Food.Struktur.name());
        assertEquals("Hof", silo.Company.Name);
        assertEquals(8000, silo.Level);
        // 240 kg a day divided by 24 gives 10 kg an hour.
        assertEquals(10.0, silo.PerHour, 0.0001);
        // The same two-shipment layout that Farm.silo builds by hand.
        assertEquals(2, silo.Shipments.size());
    }

    /** Picks a day that many days before today in the arrival date dialog. */
    private static void pick(NewSiloView wizard, int daysAgo) {
        // Clicking the date button opens the dialog, which is then read as the latest one shown.
        click(wizard, R.id.newSilo_date_button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // A negative daysAgo moves the day forward, which is how the test picks tomorrow.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static String shown(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Two-digit day and month with a four-digit year, separated by points. The month is
        // zero-based in Calendar, hence the +1.
        return String.format("%02d.%02d.%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
    }

    @Test
    public void arrivalDateTakesAnyPastDayAndRefusesTheFuture() {
        NewSiloView wizard = atCompanyStep();
        pick(wizard, 10);
        assertEquals(shown(10), text(wizard, R.id.newSilo_date_button));
        pick(wizard, 5);
        assertEquals(shown(5), text(wizard, R.id.newSilo_date_button));
        assertNull(toast());
        // Tomorrow is refused, and the button keeps the date picked before it.
        pick(wizard, -1);
        assertEquals("Das Datum darf nicht in der Zukunft liegen!", toast());
        assertEquals(shown(5), text(wizard, R.id.newSilo_date_button));

        // Today is taken before noon too, in a zone where it is now between 6 and 7 in the
        // morning, and the arrival time is then not in the future.
        TimeZone zone = TimeZone.getDefault();
        // Uses the current UTC hour h to choose an offset that makes local time six o'clock.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % can be negative, so 36 is added before the second modulo. The result is an
        // offset from -12 to +11 that is congruent to 6 - h. For h = 10 it gives (-4 + 36) % 24 -
        // 12 = -4, so "GMT-4" and local 6.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((6 - hour) % 24 + 36) % 24 - 12)));
        // The default zone is JVM-wide, so finally puts it back even if an assertion fails,
        // keeping the next tests unaffected.
        try {
            pick(wizard, 0);
            assertEquals(shown(0), text(wizard, R.id.newSilo_date_button));
            // Reads the wizard's newSilo field directly. Shipment 0 carries the picked arrival
            // date.
            assertFalse(wizard.newSilo.Shipments.get(0).ArrivalDate.after(Calendar.getInstance()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
