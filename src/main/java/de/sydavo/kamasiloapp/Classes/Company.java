/*
 * Keeps a company's address and contact fields and stores them in the "companies" preferences as
 * one ';'-joined string keyed by the name. One constructor starts an empty record, and the other
 * parses a stored one; save writes the seven fields back.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Locale;

public class Company {
    public String Name = "";
    public String Street = "";
    public String PLZ = "";
    public String City = "";
    public String Phone = "";
    public String Mobile = "";
    public String Mail = "";
    private SharedPreferences companies;

    public Company(Context that,String Name) {
        companies = that.getSharedPreferences("companies",Context.MODE_PRIVATE);
        this.Name = Name;
    }
    public Company(String Name, Context that) {
        try {
            companies = that.getSharedPreferences("companies", Context.MODE_PRIVATE);
            // Fields must not contain ';'. If fewer than seven parts are found, loading stops at
            // the first missing one: earlier fields are kept, later ones stay empty, and the toast
            // is shown.
            String[] data = companies.getString(Name, "").split(";");
            this.Name = data[0];
            this.Street = data[1];
            this.PLZ = data[2];
            this.City = data[3];
            this.Phone = data[4];
            this.Mobile = data[5];
            this.Mail = data[6];
        } catch (Exception e) {
            Toast.makeText(that, "Ihre Firmendaten konnten nicht vollständig geladen werden!", Toast.LENGTH_LONG).show();
        }
    }
    public int save(){
        try{
            String DataCache = String.format(Locale.GERMAN, "%s;%s;%s;%s;%s;%s;%s",Name,Street,PLZ,City,Phone,Mobile,Mail);
            // The key is the current Name, so a renamed company is written under a new key.
            companies.edit().putString(Name, DataCache).apply();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
    public boolean allSet(){
        return !Name.equals("") && !Street.equals("") && !PLZ.equals("") && !City.equals("") && !Phone.equals("") && !Mobile.equals("") && !Mail.equals("");
    }
}
