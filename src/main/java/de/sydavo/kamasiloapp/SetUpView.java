/*
 * Collects the seven company fields, refuses the save until Company.allSet accepts them, stores
 * the company and adds its name once to the ';'-joined "allCompanies" entry of the "appdata"
 * preferences. In the normal run the save then fills the contact page through showContacts and
 * flips to it. A pick stores "selectedContact", starts NewSiloView and closes this screen. In
 * company-only mode the form starts filled and the save just closes the activity. showContacts is
 * static, so SettingsView reuses the same list and storage and supplies its own follow-up.
 */
package de.sydavo.kamasiloapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.sydavo.kamasiloapp.Classes.Company;
import de.sydavo.kamasiloapp.Classes.Contact;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * First start: the company form, then the contact list; picking a contact opens NewSiloView. With
 * the extra "company" = true only the form is shown, filled from the first stored company.
 */
public class SetUpView extends AppCompatActivity {
    /**
     * The seven company fields, in Company's declaration order.
     */
    private static final int[] FIELDS = {R.id.setUp_name_et, R.id.setUp_street_et, R.id.setUp_plz_et, R.id.setUp_city_et, R.id.setUp_phone_et, R.id.setUp_mobile_et, R.id.setUp_mail_et};
    /**
     * Set in onCreate before any listener exists, so the anonymous listeners can pass the activity
     * where a Context is wanted.
     */
    Context that;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_view);
        that = this;
        final SharedPreferences appdata = getSharedPreferences("appdata", Context.MODE_PRIVATE);
        // Decides both the prefill below and whether the save ends the activity or goes on to the
        // contact page.
        final boolean companyOnly = getIntent().getBooleanExtra("company", false);

        if (companyOnly) {
            // Only the first name in the list is loaded. The (name, Context) constructor reads a
            // stored company back, as the tests do with new Company("Hof", ...).
            Company company = new Company(appdata.getString("allCompanies", "").split(";")[0], this);
            // Same order as FIELDS, so values[i] goes into the field FIELDS[i].
            String[] values = {company.Name, company.Street, company.PLZ, company.City, company.Phone, company.Mobile, company.Mail};
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(values[i]);
            }
        }

        findViewById(R.id.setUp_save_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read in FIELDS order, so index 0 is the name and index 6 the mail, which is what
                // the assignments below rely on.
                String[] values = new String[FIELDS.length];
                for (int i = 0; i < FIELDS.length; i++) {
                    values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString();
                }
                // The (Context, name) form is filled field by field and then saved, as
                // Farm.company also does.
                Company company = new Company(that, values[0]);
                company.Street = values[1];
                company.PLZ = values[2];
                company.City = values[3];
                company.Phone = values[4];
                company.Mobile = values[5];
                company.Mail = values[6];
                // One empty field is enough to refuse: nothing is saved or listed and the flipper
                // stays on the form. The tests show this with an empty mobile number.
                if (!company.allSet()) {
                    Toast.makeText(that, "Bitte füllen Sie alle Felder aus!", Toast.LENGTH_LONG).show();
                    return;
                }
                company.save();
                // Joined with ';' as NewSiloView joins "allSilos"; a name already listed is kept once.
                String all = appdata.getString("allCompanies", "");
                // Splitting the empty string gives one empty entry, so the first company is
                // appended without a separator and the list becomes just "Hof". Saving "Hof" again
                // in edit mode leaves the list as "Hof".
                if (!Arrays.asList(all.split(";")).contains(company.Name)) {
                    appdata.edit().putString("allCompanies", all + (all.equals("") ? "" : ";") + company.Name).apply();
                }
                // In edit mode the contact page is skipped entirely.
                if (companyOnly) {
                    finish();
                    return;
                }
                // The list is built only after a valid save, so the contact page is never shown
                // empty-handed before the company exists.
                showContacts(SetUpView.this, (ListView) findViewById(R.id.setUp_contact_list), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(that, NewSiloView.class));
                        // Finishing here means Back from NewSiloView does not return to the setup
                        // form.
                        finish();
                    }
                });
                ((ViewFlipper) findViewById(R.id.setUp_flipper)).setDisplayedChild(1);
            }
        });
    }

    /**
     * Lists the contacts named in "allContacts" by gender and name. A tap stores the contact's id
     * as "selectedContact", then runs onPicked.
     */
    static void showContacts(final Activity activity, ListView list, final Runnable onPicked) {
        final SharedPreferences appdata = activity.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        // The list position equals the index in ids, so the click handler can map a position
        // straight back to an id. Position 2 stores "2" in the tests.
        final String[] ids = appdata.getString("allContacts", "").split(";");
        ArrayList<String> names = new ArrayList<>();
        for (String id : ids) {
            Contact contact = new Contact(activity, id);
            // The label is the gender's enum name, the first name and the last name, for example
            // "Herr Jan Probe".
            names.add(contact.Gender.name() + " " + contact.Vorname + " " + contact.Nachname);
        }
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.single_list, R.id.single_tv, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before onPicked runs, so whatever onPicked starts already sees the new
                // contact.
                appdata.edit().putString("selectedContact", ids[i]).apply();
                onPicked.run();
            }
        });
    }
}
