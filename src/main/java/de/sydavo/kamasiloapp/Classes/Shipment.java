/*
 * Models one delivery: its amount, arrival time, per-day figure and the level before it, stored in
 * the "shipments" preferences under a numeric ID as a '/'-separated string. The public constructor
 * takes the next ID from the "ids" counter, while the package-private one loads an existing
 * record. save writes the record back, and the arrival methods measure the time elapsed since
 * delivery.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Shipment {
    private SharedPreferences preferences;

    long ID;
    public Calendar ArrivalDate;
    public long Amount;
    public long PerDay;
    public long AmountBefore;

    public Shipment(Context that){
        SharedPreferences ids = that.getSharedPreferences("ids", Context.MODE_PRIVATE);
        preferences = that.getSharedPreferences("shipments", Context.MODE_PRIVATE);
        // The counter is bumped as soon as the object is made, so an ID is used up even if save is
        // never called.
        ID = ids.getLong("shipments",0)+1;
        ids.edit().putLong("shipments",ID).apply();
        Log.e("Dump","Dump_ShipmentID: "+ID);
        ArrivalDate = Calendar.getInstance();
        Amount = 0;
        PerDay = 0;
        AmountBefore = 0;
    }

    Shipment(Context that, long ID) {
        this.ID = ID;
        preferences = that.getSharedPreferences("shipments", Context.MODE_PRIVATE);
        String DataCache = preferences.getString(String.valueOf(this.ID), "-1");
        try {
            // A failed parse is only logged. Fields read before the failure keep their values, and
            // ArrivalDate stays null if the amount itself did not parse.
            String[] data = preferences.getString(String.valueOf(this.ID), "-1").split("/");
            Amount = Long.parseLong(data[0]);
            ArrivalDate = Calendar.getInstance();
            String[] dateValues = data[1].split("-");
            // The month is Calendar's zero-based index, matching what save writes, and seconds are
            // set to 0.
            ArrivalDate.set(Integer.parseInt(dateValues[0]), Integer.parseInt(dateValues[1]), Integer.parseInt(dateValues[2]), Integer.parseInt(dateValues[3]), Integer.parseInt(dateValues[4]), 0);
            PerDay =Long.parseLong(data[2]);
            AmountBefore =Long.parseLong(data[3]);
        } catch(Exception e){
            Log.e("Shipment","Something went horribly wrong!\n"+e.toString()+"\nDataCache: "+DataCache+"\n"+ID);
        }
    }
    int save(){
        try {
            //Speichern der Lieferung mit ID als Key
            //*amount*/*Jahr*-*Monat*-*Tag*-*Stunde*-*Minute*/*PerDay*/*AmountBefore*
            String DataCache = String.format(Locale.GERMAN,"%d/%d-%d-%d-%d-%d/%d/%d",Amount,ArrivalDate.get(Calendar.YEAR),ArrivalDate.get(Calendar.MONTH),ArrivalDate.get(Calendar.DAY_OF_MONTH),ArrivalDate.get(Calendar.HOUR_OF_DAY),ArrivalDate.get(Calendar.MINUTE),PerDay,AmountBefore);
            preferences.edit().putString(String.valueOf(ID), DataCache).apply();
        } catch (Exception e) {
            Log.e("Shipment/Save",e.toString());
            return -1;
        }
        return 0;
    }
    long arrivalDaysAgo(){
        Calendar now = Calendar.getInstance();
        long msDiff = now.getTimeInMillis() - ArrivalDate.getTimeInMillis();
        // Truncates toward zero: an arrival 47 hours ago gives 1 day, and a future arrival gives
        // zero or a negative count.
        return TimeUnit.MILLISECONDS.toDays(msDiff);
    }
    public long arrivalHoursAgo(){
        try {
            Calendar now = Calendar.getInstance();
            long msDiff = now.getTimeInMillis() - ArrivalDate.getTimeInMillis();
            return TimeUnit.MILLISECONDS.toHours(msDiff);
        } catch (Exception e){
            return 0;
        }
    }
    public long arrivalMSAgo(){
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis() - ArrivalDate.getTimeInMillis();
    }
}
