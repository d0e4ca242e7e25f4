/*
 * Covers the first start from an empty store and the company-only edit reached from the all-silos
 * panel. The first test fills the form, is refused once, then saves and picks a contact. The
 * second checks the prefill, then checks that saving closes without a duplicate list entry.
 */
package de.sydavo.kamasiloapp;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.sydavo.kamasiloapp.Classes.Company;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

    @Test
    public void firstStartSavesTheCompanyAndContactThenOpensNewSilo() {
        // Only create is run. With no silo stored, the main screen starts the setup and finishes
        // itself.
        SiloView launcher = Robolectric.buildActivity(SiloView.class).create().get();
        assertTrue(launcher.isFinishing());
        SetUpView setUp = Robolectric.buildActivity(SetUpView.class, next(launcher, SetUpView.class)).setup().get();
        int[] fields = {R.id.setUp_name_et, R.id.setUp_street_et, R.id.setUp_plz_et, R.id.setUp_city_et, R.id.setUp_phone_et, R.id.setUp_mobile_et, R.id.setUp_mail_et};
        // The empty mobile number makes the first save fail.
        String[] values = {"Hof", "Weg 1", "12345", "Dorf", "01", "", "hof@mail.example"};
        for (int i = 0; i < fields.length; i++) type(setUp, fields[i], values[i]);
        click(setUp, R.id.setUp_save_b);
        assertEquals("Bitte füllen Sie alle Felder aus!", toast());
        assertEquals(0, ((ViewFlipper) setUp.findViewById(R.id.setUp_flipper)).getDisplayedChild());
        // A refused save writes nothing to the company list.
        assertEquals("", appdata().getString("allCompanies", ""));

        type(setUp, R.id.setUp_mobile_et, "02");
        click(setUp, R.id.setUp_save_b);
        assertEquals("Hof", appdata().getString("allCompanies", ""));
        // Reads the stored company back by name to prove the corrected field was saved.
        assertEquals("02", new Company("Hof", setUp).Mobile);
        assertEquals(1, ((ViewFlipper) setUp.findViewById(R.id.setUp_flipper)).getDisplayedChild());

        ListView contacts = setUp.findViewById(R.id.setUp_contact_list);
        // The test expects this label at position 2, in gender, first name, last name form.
        assertEquals("Herr Jan Probe", contacts.getAdapter().getItem(2));
        shadowOf(contacts).performItemClick(2);
        // The stored id equals the tapped position, because showContacts keeps ids and labels in
        // the same order.
        assertEquals("2", appdata().getString("selectedContact", ""));
        next(setUp, NewSiloView.class);
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void editCompanyShowsTheStoredFormAndClosesOnSave() {
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_all);
        // The edit link on the all-silos panel starts the setup with company=true.
        click(view, R.id.allSilos_editData_tv);
        Intent intent = next(view, SetUpView.class);
        assertTrue(intent.getBooleanExtra("company", false));
        SetUpView edit = Robolectric.buildActivity(SetUpView.class, intent).setup().get();
        assertEquals("Weg 1", text(edit, R.id.setUp_street_et));
        assertEquals("hof@mail.example", text(edit, R.id.setUp_mail_et));

        type(edit, R.id.setUp_street_et, "Feldweg 9");
        click(edit, R.id.setUp_save_b);
        // In edit mode the save closes the screen and skips the contact page.
        assertTrue(edit.isFinishing());
        assertEquals("Feldweg 9", new Company("Hof", edit).Street);
        // The same name is not listed twice.
        assertEquals("Hof", appdata().getString("allCompanies", ""));
    }
}
