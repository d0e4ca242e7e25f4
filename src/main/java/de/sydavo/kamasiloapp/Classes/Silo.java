/*
 * Models a feed silo whose level drops at a fixed per-hour rate between updates. The loading
 * constructor parses the ';'/newline record from the "silos" preferences and builds its Food,
 * Company and two Shipments. It then moves Level forward by the whole hours since the last update
 * and saves at once, so every load writes the record back. From Level and PerHour the class
 * forecasts when the silo runs empty, when to order and how much, and addShipment keeps a
 * two-entry window of shipments.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Silo {
    private SharedPreferences preferences;
    private Context that;
    public String Name;
    public long Capacity;
    private Calendar lastUpdate;
    public ArrayList<Shipment> Shipments = new ArrayList<>();
    public Food Food;
    public Double PerHour;
    public Company Company;
    public long Level;

    /**
     * Starts an empty silo. save needs Company, lastUpdate and two shipments set first; without
     * them it catches the exception and returns -1.
     */
    public Silo(Context that,String Name){
        this.that = that;
        this.Name = Name;
        Shipments = new ArrayList<>();
        Food = new Food("Kein Futter",de.sydavo.kamasiloapp.Classes.Food.Strukturen.Krümel);
        preferences = that.getSharedPreferences("silos", Context.MODE_PRIVATE);
    }
    
    
    public Silo(String Name, Context that) {

        try {
            this.that = that;
            preferences = that.getSharedPreferences("silos", Context.MODE_PRIVATE);
            //Name;Kapazität;Futter;Struktur;ProStunde;Firma;Füllstand;Jahr-Monat-Tag-Stunde-Minute\nLieferung1;Lieferung2
            String DataCache = preferences.getString(Name, "");
            Log.e("Dump","Dump_Silo: "+DataCache+"\nfor: "+Name);
            // Returning early leaves Food, Company, PerHour and lastUpdate null and the shipment
            // list empty.
            if(DataCache.equals("")){
                Toast.makeText(that,"Das Silo konnte nicht geladen werden!",Toast.LENGTH_LONG).show();
                return;
            }
            String[] data = DataCache.split("\n")[0].split(";");
            String[] Shipmentloader = DataCache.split("\n")[1].split(";");

            this.Name = data[0];
            Capacity = Long.parseLong(data[1]);
            Food = new Food(data[2], de.sydavo.kamasiloapp.Classes.Food.Strukturen.valueOf(data[3]));
            PerHour = Double.parseDouble(data[4]);
            this.Company = new Company(data[5], that);
            Level = Long.parseLong(data[6]);
            lastUpdate = Calendar.getInstance();
            String[] lastUpdateValues = data[7].split("-");
            lastUpdate.set(Integer.parseInt(lastUpdateValues[0]), Integer.parseInt(lastUpdateValues[1]), Integer.parseInt(lastUpdateValues[2]), Integer.parseInt(lastUpdateValues[3]), Integer.parseInt(lastUpdateValues[4]), 0);
            Shipments.add(new Shipment(that,Long.parseLong(Shipmentloader[0])));
            Shipments.add(new Shipment(that,Long.parseLong(Shipmentloader[1])));

            Level = newLevel();
            // Saving here stores the advanced lastUpdate, so the next load only subtracts the
            // hours that have passed since then.
            save();
        } catch (Exception e) {
            Toast.makeText(that,"Das Silo konnte nicht geladen werden!",Toast.LENGTH_LONG).show();
        }
    }
    public int save(){
        try{
            // PerHour is written with %s, Double's own text, which Double.parseDouble reads back
            // to the same value in any locale. Only the first two shipments are written.
            String DataCache = String.format(Locale.US,"%s;%d;%s;%s;%s;%s;%d;%d-%d-%d-%d-%d\n%d;%d",this.Name,this.Capacity,this.Food.Name,this.Food.Struktur.name(),this.PerHour,this.Company.Name,this.Level,lastUpdate.get(Calendar.YEAR),lastUpdate.get(Calendar.MONTH),lastUpdate.get(Calendar.DAY_OF_MONTH),lastUpdate.get(Calendar.HOUR_OF_DAY),lastUpdate.get(Calendar.MINUTE),Shipments.get(0).ID,Shipments.get(1).ID);
            preferences.edit().putString(Name, DataCache).apply();
            // The silo record is written before the shipments, so it stays written even when a
            // shipment save returns -1.
            if(Shipments.get(0).save()==-1||Shipments.get(1).save()==-1)return -1;
        } catch (Exception  e) {
            Log.e("Saving exception",e.toString());
            return -1;
        }
        return 0;
    }
    public void setLevel(long Level) {
        this.Level = Level;
        // Resetting lastUpdate restarts the hourly consumption count from the new level.
        lastUpdate = Calendar.getInstance();
        save();
    }

    public int Percent(){
        // Integer division: a Level of 750 with a Capacity of 1500 gives 50. Values above 100 are
        // capped, and a Capacity of 0 throws ArithmeticException.
        int Percent = (int) ((this.Level * 100) / this.Capacity);
        if(Percent>=101)return 100;
        return Percent;
    }
    public long PerDay(){
        // Rounds PerHour*24 up to a whole amount: 1.3 per hour gives 31.2, returned as 32, while
        // 21 gives exactly 504.
        long PerDay = (long) (this.PerHour * 24);
        if(this.PerHour*24>(long) (this.PerHour * 24)) return PerDay+1;
        else return (long) (this.PerHour * 24);

    }
    private long newLevel(){
        //Updatedauer in ms holen und / 1000*60*60 um in Stunden zu bekommen
        //Menge der Updatedauer*Verbrauch pro Stunde abziehen
        long hours = updateHoursAgo();
        // With Level 15000, PerHour 21 and 10 hours, Change is 15000 - 210 = 14790.
        long Change = (long)(Level-PerHour*hours);
        // Only whole hours are counted: 2 h 59 min counts as 2 hours. The update time moves on by
        // just those hours, so the partial hour carries over to the next load. The result is
        // clamped at 0.
        lastUpdate.add(Calendar.HOUR_OF_DAY, (int) hours);
        if(Change<0)return 0;
        else return Change;
    }
    private long updateHoursAgo(){
        try {
            Calendar now = Calendar.getInstance();
            long msDiff = now.getTimeInMillis() - lastUpdate.getTimeInMillis();
            return TimeUnit.MILLISECONDS.toHours(msDiff);
        } catch (Exception e) {
            return 0;
        }
    }
    private Shipment getLastShipment(){
        return Shipments.get(Shipments.size()-1);
    }
    public Calendar EmptyAt(){
        Calendar Am = Calendar.getInstance();
        try{
            // Level/PerHour is double division, so 15000/21 = 714.28 adds 714 hours. A null
            // PerHour throws on unboxing, which is logged, and the current time is returned.
            Am.add(Calendar.HOUR,(int)(Level/PerHour));
        } catch (Exception e){
            new MobileCenterHelper().log("Empty at not correctly calculated",e.toString());
            Toast.makeText(that,"Es sind Fehler beim Laden aufgetreten!",Toast.LENGTH_LONG).show();
        }
        return Am;
    }

    public Calendar OrderAt() {
        Calendar Am = EmptyAt();
        Am.add(Calendar.HOUR,-48);
        return Am;
    }

    public int EmptyIn() {
        Calendar now = Calendar.getInstance();
        long msDiff;
        try {
            msDiff = EmptyAt().getTimeInMillis() - now.getTimeInMillis();
            // Counts whole days, truncated: about 714 hours ahead gives 29.
            return (int) (msDiff / 1000 / 60 / 60 / 24);
        } catch (Exception e) {
            return 0;
        }
    }

    public void addShipment(Shipment Ship){
        // Dropping the oldest entry before appending keeps a two-entry list at two, the number
        // save writes. An empty list throws here.
        Shipments.remove(0);
        Shipments.add(Ship);
        setLevel(Level+Ship.Amount);
    }
    public long freeSpace(){
        return Capacity-Level;
    }
    public Order getOrder(){
        SimpleDateFormat dateFormatter = new SimpleDateFormat( "dd.MM.yyyy",Locale.GERMAN);

        String Silo = Name;
        String Bemerkungen = "";
        String NextShipment = dateFormatter.format(OrderAt().getTime());
        String Futter = String.format(Locale.GERMAN,"%s, %s",Food.Name,Food.Struktur.name());
        // Capacity minus (Level minus 48 hours of use): Capacity 15000, Level 10000 and PerHour 21
        // give 15000 - (10000 - 1008) = 6008 kg.
        String Liefermenge = String.format(Locale.GERMAN,"%d kg",(int)(Capacity-(Level-((PerHour*48)))));
        String Lieferort = String.format(Locale.GERMAN,"%s, %s %s",Company.Street,Company.PLZ,Company.City);
        String Kapazitaet = String.valueOf(Capacity);

        return new Order(Silo,Bemerkungen,NextShipment,Futter,Liefermenge,Lieferort,Company,Kapazitaet);

    }

    public void initializeLevel(){
        // An Amount of 15000 arriving 100 hours ago at PerHour 21 gives 12900. The result is not
        // clamped or saved here.
        Level = (long)(getLastShipment().Amount-getLastShipment().arrivalHoursAgo()*PerHour);
        lastUpdate = Calendar.getInstance();
    }

    private long verbraucht(){
        return getLastShipment().AmountBefore+getLastShipment().Amount-Level;
    }

    public long newBedarf() {
        try {
            // Less than 24 hours since arrival would mean dividing by zero days, so the rounded
            // PerDay is returned instead.
            if (getLastShipment().arrivalHoursAgo() / 24 == 0) {
                return PerDay();
            }
            // AmountBefore 0, Amount 15000, Level 12900 and 100 hours (4 whole days) give 2100 / 4
            // = 525 per day.
            long Bedarf = verbraucht()/(getLastShipment().arrivalHoursAgo() / 24);
            Log.e("newBedarf", "Verbraucht: " + verbraucht() + "\nVor Stunden angekommen: " + getLastShipment().arrivalHoursAgo());
            return Bedarf;
        } catch (Exception e){
            return PerDay();
        }
    }
}
