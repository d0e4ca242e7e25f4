/*
 * Seeds, wipes and dumps the app's preference stores. writeData fills "appdata", "shipments",
 * "silos" and "companies" with a linked sample set: the silo list in appdata names the silo
 * records, and each silo names a company record and two shipment IDs, so Silo and Company can load
 * them. clearAll empties five stores, and dumpAll logs the lists and every record they name.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SampleData {
    private Context that;
    public SampleData(Context that){
        this.that = that;
    }
    public void writeData(){
        // Each put is its own apply(). The writes are applied in order, and reads in this process
        // see them at once.
        SharedPreferences appdata = that.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences silos = that.getSharedPreferences("silos", Context.MODE_PRIVATE);
        SharedPreferences shipments = that.getSharedPreferences("shipments", Context.MODE_PRIVATE);
        SharedPreferences companies = that.getSharedPreferences("companies", Context.MODE_PRIVATE);
        // lastSilo must be one of the names in allSilos, and every allSilos and allCompanies entry
        // needs a record below under the same key.
        appdata.edit().putString("lastSilo","Kühlschrank").apply();
        appdata.edit().putString("allSilos","Kühlschrank;Schweinestall;Schmutzlager;Müllhalde;Techniklager;Bäckerei;Werkstatt").apply();
        appdata.edit().putString("allCompanies","Musterfirma;Andere Firma").apply();
        appdata.edit().putString("selectedContact","0").apply();

        // Shipment records follow Shipment's format
        // amount/year-month-day-hour-minute/per-day/amount-before, with the month as Calendar's
        // zero-based index, as Shipment.save writes it.
        shipments.edit().putString("1","15000/2017-8-5-12-0/21/0").apply();
        shipments.edit().putString("2","15000/2017-9-5-12-58/21/0").apply();
        shipments.edit().putString("3","1500/2017-8-5-13-2/21/0").apply();
        shipments.edit().putString("4","1500/2017-9-5-13-34/21/0").apply();
        shipments.edit().putString("5","20000/2017-8-5-9-5/42/0").apply();
        shipments.edit().putString("6","20000/2017-9-5-11-54/42/0").apply();
        // New shipment IDs go on after the six sample shipments, so none overwrites them.
        SharedPreferences ids = that.getSharedPreferences("ids", Context.MODE_PRIVATE);
        ids.edit().putLong("shipments", Math.max(ids.getLong("shipments", 0), 6)).apply();

        // Before the newline come name, capacity, food, structure, per-hour rate, company, level
        // and last update (the newer shipment's amount and date); after it, the two shipment IDs
        // the silo loads. The structure must be a Food.Strukturen name and the company a
        // "companies" key.
        silos.edit().putString("Kühlschrank","Kühlschrank;15000;Pizza;Mehl;21;Musterfirma;15000;2017-9-5-12-58\n1;2").apply();
        // Several silos list the same shipment IDs, so saving one silo's shipments also changes
        // what the others load.
        silos.edit().putString("Schweinestall","Schweinestall;1500;Müsliriegel;Krümel;21;Musterfirma;1500;2017-9-5-13-34\n3;4").apply();
        silos.edit().putString("Schmutzlager","Schmutzlager;20000;Eiersalat;Pellet;42;Musterfirma;20000;2017-9-5-11-54\n5;6").apply();
        silos.edit().putString("Müllhalde","Müllhalde;15000;Würstchen;Pellet;21;Musterfirma;15000;2017-9-5-12-58\n1;2").apply();
        silos.edit().putString("Techniklager","Techniklager;1500;Sandkuchen;Mehl;21;Musterfirma;1500;2017-9-5-13-34\n3;4").apply();
        silos.edit().putString("Bäckerei","Bäckerei;20000;Kaugummi;Pellet;42;Musterfirma;20000;2017-9-5-11-54\n5;6").apply();
        silos.edit().putString("Werkstatt","Werkstatt;20000;Milchreis;Krümel;42;Musterfirma;20000;2017-9-5-11-54\n5;6").apply();

        // The seven fields follow Company's load order: Name, Street, PLZ, City, Phone, Mobile,
        // Mail.
        companies.edit().putString("Musterfirma","Musterfirma;Musterstraße 1;12345;Musterstadt;+490000000000;+490000000001;info@musterfirma.example").apply();
        companies.edit().putString("Andere Firma","Andere Firma;Musterstraße 1;12345;Musterstadt;+490000000000;+490000000001;info@musterfirma.example").apply();
    }
    public void clearAll(){
        SharedPreferences appdata = that.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences silos = that.getSharedPreferences("silos", Context.MODE_PRIVATE);
        SharedPreferences shipments = that.getSharedPreferences("shipments", Context.MODE_PRIVATE);
        SharedPreferences companies = that.getSharedPreferences("companies", Context.MODE_PRIVATE);
        SharedPreferences contacts = that.getSharedPreferences("contacts", Context.MODE_PRIVATE);
        // Only these five stores are cleared. The "ids" counter is kept, so shipments created
        // afterwards keep getting new, higher IDs.
        appdata.edit().clear().apply();
        silos.edit().clear().apply();
        shipments.edit().clear().apply();
        companies.edit().clear().apply();
        contacts.edit().clear().apply();
    }
    public void dumpAll(){
        SharedPreferences appdata = that.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences silos = that.getSharedPreferences("silos", Context.MODE_PRIVATE);
        SharedPreferences companies = that.getSharedPreferences("companies", Context.MODE_PRIVATE);
        // Missing keys are logged as "-1".
        Log.e("Dump",appdata.getString("allSilos","-1"));
        Log.e("Dump",appdata.getString("allCompanies","-1"));
        Log.e("Dump",appdata.getString("selectedContact","-1"));
        Log.e("Dump",appdata.getString("lastSilo","-1"));
        Log.e("Dump","-\n-\nSilos:\n-");
        // If allSilos is missing, the split yields the single entry "-1". That key is then looked
        // up and logged as "-1" too.
        String[] splittedSilos = appdata.getString("allSilos", "-1").split(";");
        for (String silo : splittedSilos) {
            Log.e("Dump",silos.getString(silo,"-1"));
        }
        Log.e("Dump","-\n-\nCompanies:\n-");
        String[] splittedCompanies = appdata.getString("allCompanies", "-1").split(";");
        for (String company : splittedCompanies){
            Log.e("Dump",companies.getString(company,"-1"));
        }
    }


}
