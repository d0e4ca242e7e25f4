/*
 * Drives SiloView on silos written by Farm.silo, mostly 5000 kg of 10000 kg at 240 kg a day, which
 * is 10 kg an hour. The screen is a ViewFlipper whose children the tests reach as 0 main, 1 info,
 * 2 all silos, 3 level, 4 daily use and 5 feed. Edits made on a panel are saved and the screen
 * restarts itself, so each test reads the result through a freshly loaded Silo or a reopened
 * screen. minutesPass rewrites the stored update time to simulate elapsed time.
 */
package de.sydavo.kamasiloapp;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.viewpagerindicator.CirclePageIndicator;

import de.sydavo.kamasiloapp.Classes.StaticViewPager;
import de.sydavo.kamasiloapp.Classes.Silo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SiloViewTest {

    /**
     * The index of the flipper child on show.
     */
    private static int panel(SiloView view) {
        return ((ViewFlipper) view.findViewById(R.id.silo_flipper)).getDisplayedChild();
    }

    @Test
    public void overviewShowsTheSiloAnimatesTheFillAndHidesTheHint() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        assertEquals("Nord", text(view, R.id.silo_name_tv));
        assertEquals("Mais", text(view, R.id.silo_food_tv));
        // Thousands are grouped with a point, while the percent has a space before the sign.
        assertEquals("5.000 kg", text(view, R.id.silo_level_tv));
        assertEquals("50 %", text(view, R.id.silo_percent_tv));
        // Only the start is checked; the rest of the text is a unit.
        assertTrue(text(view, R.id.silo_perday_tv).startsWith("240"));
        // 5000 kg at 10 kg an hour last 500 hours; the order is due 48 hours earlier.
        Calendar empty = Calendar.getInstance();
        empty.add(Calendar.HOUR, 500);
        Calendar order = Calendar.getInstance();
        order.add(Calendar.HOUR, 452);
        // German weekday, day and month name, one per line.
        SimpleDateFormat format = new SimpleDateFormat("EEEE\ndd\nMMMM", Locale.GERMAN);
        assertEquals(format.format(empty.getTime()), text(view, R.id.silo_empty_at_tv));
        assertEquals(format.format(order.getTime()), text(view, R.id.silo_order_at_tv));
        // The header and the one delivery with an amount and a daily use.
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.silo_bedarf_history)).getChildCount());

        // Three seconds of looper time let the fill animation give the fill view a height.
        idle(3000);
        assertTrue(view.findViewById(R.id.silo_silo_fill).getHeight() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.silo_level_info_tv).getVisibility());
        // The hint is still visible after the animation and is hidden once 20 more seconds have
        // passed.
        idle(20000);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.silo_level_info_tv).getVisibility());
        // setCurrentItem throws while the indicator is not bound to the pager.
        ((CirclePageIndicator) view.findViewById(R.id.silo_at_times_indicator)).setCurrentItem(1);
        // Moving the indicator also moves the pager it is bound to.
        assertEquals(1, ((StaticViewPager) view.findViewById(R.id.silo_at_times_pager)).getCurrentItem());
    }

    @Test
    public void infoPanelShowsCapacityCompanyAndStructureOverTheBlur() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_info);
        assertEquals(1, panel(view));
        // The info panel is shown over a background that the test checks is set; Back later
        // removes it.
        assertNotNull(view.findViewById(R.id.silo_dialog).getBackground());
        assertEquals("10.000 kg", text(view, R.id.silo_dialog_capacity));
        assertEquals("Hof", text(view, R.id.silo_dialog_company));
        assertEquals("Mehl", text(view, R.id.silo_dialog_struct));
    }

    @Test
    public void changeLevelRefusesMoreThanCapacityAndBooksAShipment() {
        // 9000 kg arrived four whole days ago and 7700 kg are left: 1300 kg used, 325 kg a day.
        silo("Nord", 12000, 7700, 300);
        Silo before = new Silo("Nord", context());
        // Index 1 is the filled shipment from Farm.silo; index 0 is the empty one.
        before.Shipments.get(1).Amount = 9000;
        before.Shipments.get(1).ArrivalDate.add(Calendar.HOUR, -100);
        // Saved before the screen opens, so the screen loads the older arrival and the larger
        // amount.
        before.save();
        SiloView view = open();
        click(view, R.id.silo_level_tv);
        assertEquals(3, panel(view));
        // One kg over the 12000 kg capacity; the stored level stays 7700.
        type(view, R.id.silo_changeLevel_et, "12001");
        click(view, R.id.silo_changeLevel_set);
        assertEquals("Die angegebene Menge passt nicht in das Silo!", toast());
        assertEquals(7700, new Silo("Nord", view).Level);
        type(view, R.id.silo_changeLevel_et, "");
        click(view, R.id.silo_changeLevel_set);
        assertEquals("Bitte geben Sie einen Bestand ein!", toast());

        // Accepted: the screen starts itself again, and the level and shipment 1's amount both
        // become 7250.
        type(view, R.id.silo_changeLevel_et, "7250");
        click(view, R.id.silo_changeLevel_set);
        next(view, SiloView.class);
        Silo silo = new Silo("Nord", view);
        assertEquals(7250, silo.Level);
        assertEquals(7250, silo.Shipments.get(1).Amount);
        LinearLayout history = open().findViewById(R.id.silo_bedarf_history);
        View row = history.getChildAt(history.getChildCount() - 1);
        assertEquals("7.250 kg", ((android.widget.TextView) row.findViewById(R.id.buchung_menge_tv)).getText().toString());
        // The daily use shown is the one worked out from the old delivery: 9000 - 7700 = 1300 kg
        // over 4 days, which is 325 kg a day.
        assertEquals("325 kg/Tag", ((android.widget.TextView) row.findViewById(R.id.buchung_bedarf_tv)).getText().toString());
    }

    @Test
    public void changeDailyUseStoresItPerHour() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_perday_tv);
        assertEquals(4, panel(view));
        type(view, R.id.silo_bedarf_et, "250");
        click(view, R.id.silo_bedarf_set);
        next(view, SiloView.class);
        // 250 kg a day is stored as 250 / 24 kg an hour.
        assertEquals(250 / 24.0, new Silo("Nord", view).PerHour, 0.0001);
        SiloView again = open();
        // The reopened screen shows the whole kilograms a day with the unit on a second line.
        assertEquals("250\nkg", text(again, R.id.silo_perday_tv));

        // An empty field is refused, and a German decimal comma is read as a point.
        click(again, R.id.silo_perday_tv);
        type(again, R.id.silo_bedarf_et, "");
        click(again, R.id.silo_bedarf_set);
        assertEquals("Bitte schätzen Sie den täglichen Verbrauch!", toast());
        type(again, R.id.silo_bedarf_et, "240,5");
        click(again, R.id.silo_bedarf_set);
        // 240,5 is read as 240.5, giving 240.5 / 24, about 10.02 kg an hour.
        assertEquals(240.5 / 24, new Silo("Nord", again).PerHour, 0.0001);
    }

    @Test
    public void changeFeedNameIsSaved() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_food_tv);
        assertEquals(5, panel(view));
        type(view, R.id.silo_futter_et, "Gerste");
        click(view, R.id.silo_futter_set);
        next(view, SiloView.class);
        assertEquals("Gerste", new Silo("Nord", view).Food.Name);
    }

    @Test
    public void allSilosGridListsEverySiloAndATapSwitches() {
        silo("Nord", 10000, 5000, 240);
        silo("Süd", 20000, 20000, 240);
        SiloView view = open();
        click(view, R.id.silo_all);
        assertEquals(2, panel(view));
        GridView grid = view.findViewById(R.id.silo_all_silo_grid);
        // One grid cell per name in "allSilos".
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Nord", ((android.widget.TextView) first.findViewById(R.id.gridItem_name_tv)).getText().toString());
        // The grid writes the percent without the space used on the main panel.
        assertEquals("50%", ((android.widget.TextView) first.findViewById(R.id.gridItem_percent_tv)).getText().toString());
        assertEquals("5.000 kg", ((android.widget.TextView) first.findViewById(R.id.gridItem_fuellstand)).getText().toString());

        // A tap makes that silo "lastSilo" and restarts the main screen.
        grid.performItemClick(first, 0, 0);
        assertEquals("Nord", appdata().getString("lastSilo", ""));
        next(view, SiloView.class);

        // The add button starts the wizard and puts the flipper back on the main panel.
        click(view, R.id.allSilos_add);
        next(view, NewSiloView.class);
        assertEquals(0, panel(view));
    }

    @Test
    public void deleteModeRemovesATappedSiloButNeverTheLast() {
        silo("Nord", 10000, 5000, 240);
        silo("Süd", 20000, 20000, 240);
        SiloView view = open();
        click(view, R.id.silo_all);
        click(view, R.id.allSilos_delete);
        // Delete mode is shown by swapping the panel title.
        assertEquals(view.getString(R.string.delete_silo), text(view, R.id.silo_allSilos_tv));
        GridView grid = view.findViewById(R.id.silo_all_silo_grid);
        // Position 0 is "Nord", the first listed, so only "Süd" is left.
        grid.performItemClick(null, 0, 0);
        assertEquals("Süd", appdata().getString("allSilos", ""));

        // With one silo left the tap is refused and the list is unchanged.
        grid.performItemClick(null, 0, 0);
        assertEquals("Das letzte Silo kann nicht gelöscht werden!", toast());
        assertEquals("Süd", appdata().getString("allSilos", ""));

        // Leaving delete mode and entering it again with one silo left is refused.
        click(view, R.id.allSilos_delete);
        assertEquals(view.getString(R.string.alle_silos), text(view, R.id.silo_allSilos_tv));
        click(view, R.id.allSilos_delete);
        // With one silo the delete button does not switch the title back to delete mode.
        assertEquals(view.getString(R.string.alle_silos), text(view, R.id.silo_allSilos_tv));
    }

    @Test
    public void backClosesAPanelThenTheApp() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_info);
        // The first Back only closes the panel.
        view.onBackPressed();
        assertEquals(0, panel(view));
        // The background is cleared once 250 ms have passed, not at once.
        idle(250);
        assertNull(view.findViewById(R.id.silo_dialog).getBackground());
        assertFalse(view.isFinishing());
        // On the main panel Back finishes the activity.
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }

    /** Moves the stored update time of a silo back, as if that many minutes had passed. */
    private static void minutesPass(String name, int minutes) {
        // A stored silo is two lines. The first line is ';'-separated, and its eighth field is the
        // update time as year-month-day-hour-minute.
        String[] record = context().getSharedPreferences("silos", Context.MODE_PRIVATE).getString(name, "").split("\n");
        String[] fields = record[0].split(";");
        String[] date = fields[7].split("-");
        Calendar then = Calendar.getInstance();
        // The month is passed straight to Calendar.set and written back from Calendar.MONTH, so
        // whatever base it is stored in is kept.
        then.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]), Integer.parseInt(date[3]), Integer.parseInt(date[4]));
        then.add(Calendar.MINUTE, -minutes);
        // Locale.US keeps the digits plain ASCII so the app can parse them again.
        fields[7] = String.format(Locale.US, "%d-%d-%d-%d-%d", then.get(Calendar.YEAR), then.get(Calendar.MONTH),
                then.get(Calendar.DAY_OF_MONTH), then.get(Calendar.HOUR_OF_DAY), then.get(Calendar.MINUTE));
        context().getSharedPreferences("silos", Context.MODE_PRIVATE).edit()
                .putString(name, String.join(";", fields) + "\n" + record[1]).commit();
    }

    @Test
    public void levelFallsByWholeHoursAndKeepsThePartialHourForTheNextLoad() {
        silo("Nord", 10000, 5000, 240);
        // 90 minutes at 10 kg an hour: one whole hour counts, so 10 kg are taken and 4990 kg
        // remain.
        minutesPass("Nord", 90);
        SiloView view = open();
        assertEquals("4.990 kg", text(view, R.id.silo_level_tv));
        // The half hour left over counts once another half hour has passed.
        minutesPass("Nord", 30);
        // The 30 minutes left over plus 30 more make a second whole hour, so 4980 kg remain.
        assertEquals(4980, new Silo("Nord", view).Level);

        minutesPass("Nord", 1000 * 60);
        // 1000 hours would use 10000 kg, more than the 4980 kg left, and the level stops at 0.
        assertEquals(0, new Silo("Nord", view).Level);
    }
}
