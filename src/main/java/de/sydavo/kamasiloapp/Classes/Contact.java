/*
 * Represents a contact with salutation, names, mail and phone, either built from values or parsed
 * from the ';'-joined record stored under its ID in the "contacts" preferences.
 */
package de.sydavo.kamasiloapp.Classes;

import android.content.Context;
import android.util.Log;

public class Contact {
    public enum Geschlecht {
        Herr,
        Frau
    }

    public Geschlecht Gender;
    public String Vorname;
    public String Nachname;
    public String Mail;
    public String Phone;
    private String ID;

    Contact(Context that,Geschlecht gender,String Vorname,String Nachname,String mail,String phone,String ID){
        Gender = gender;
        this.Vorname = Vorname;
        this.Nachname = Nachname;
        Mail = mail;
        Phone = phone;
        this.ID = ID;
    }

    public Contact(Context that, String ID) {
        this.ID = ID;
        String[] data = that.getSharedPreferences("contacts", Context.MODE_PRIVATE).getString(this.ID,"").split(";");
        // data[0] must be exactly "Herr" or "Frau". Anything else, or a record with fewer than
        // five parts, throws out of the constructor uncaught.
        Gender = Geschlecht.valueOf(data[0]);
        Vorname = data[1];
        Nachname = data[2];
        Mail = data[3];
        Phone = data[4];
        Log.e("Mail",Mail);
    }
}
