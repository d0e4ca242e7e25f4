/*
 * Lists the contacts through SetUpView.showContacts, so a tap stores "selectedContact" exactly as
 * the first-start setup does. Here the tap only confirms with a toast. Three buttons hand the
 * sample, clear and dump work to one SampleData instance.
 */
package de.sydavo.kamasiloapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import de.sydavo.kamasiloapp.Classes.SampleData;

/**
 * Picks the contact for orders and runs SampleData's three tools. After "clear", SiloView's
 * onResume finds no "lastSilo" and leads back to the setup.
 */
public class SettingsView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_view);
        // Made once and shared by all three button listeners.
        final SampleData sampleData = new SampleData(this);

        // The selection is already stored by showContacts when this runnable runs, so it only
        // gives feedback.
        SetUpView.showContacts(this, (ListView) findViewById(R.id.settings_contact_list), new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingsView.this, "Ansprechpartner gespeichert!", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.settings_sample_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleData.writeData();
            }
        });
        findViewById(R.id.settings_clear_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleData.clearAll();
            }
        });
        findViewById(R.id.settings_dump_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleData.dumpAll();
            }
        });
    }
}
