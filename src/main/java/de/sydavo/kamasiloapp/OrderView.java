/*
 * Shows the order for one silo in editable text fields and turns it into an email. The silo name
 * comes from the "siloname" intent extra. Each field writes its edits straight back into the
 * shared Order object, so the mail carries what is on screen when the button is pressed. The order
 * button builds an HTML message from the company details and the order fields, hands it to a mail
 * app and closes the screen.
 */
package de.sydavo.kamasiloapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import de.sydavo.kamasiloapp.Classes.Contact;
import de.sydavo.kamasiloapp.Classes.Order;
import de.sydavo.kamasiloapp.Classes.Silo;

import java.util.Locale;

public class OrderView extends AppCompatActivity {


    /**
     * Loaded in onCreate and then changed only by the text watchers below; order() reads it.
     */
    Order order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);
        Intent i = getIntent();
        String s = i.getStringExtra("siloname");
        // The Silo is loaded by the name passed in the intent, and its order supplies the starting
        // values.
        order = new Silo(s, this).getOrder();

        ((TextView) findViewById(R.id.mail_silo)).setText(order.Silo);
        ((TextView) findViewById(R.id.mail_silo)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text replaces the order field after every edit, so the field
                // and the Order never drift apart.
                order.Silo = s.toString();
            }
        });
        ((TextView) findViewById(R.id.mail_adress)).setText(order.Lieferort);
        ((TextView) findViewById(R.id.mail_adress)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                order.Lieferort = s.toString();
            }
        });
        ((TextView) findViewById(R.id.mail_date)).setText(order.NextShipment);
        ((TextView) findViewById(R.id.mail_date)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                order.NextShipment = s.toString();
            }
        });
        ((TextView) findViewById(R.id.mail_futter)).setText(order.Futter);
        ((TextView) findViewById(R.id.mail_futter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                order.Futter = s.toString();
            }
        });
        ((TextView) findViewById(R.id.mail_liefermenge)).setText(order.Liefermenge);
        ((TextView) findViewById(R.id.mail_liefermenge)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                order.Liefermenge = s.toString();
            }
        });
        ((TextView) findViewById(R.id.mail_notes)).setText(order.Bemerkungen);
        ((TextView) findViewById(R.id.mail_notes)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                order.Bemerkungen = s.toString();
            }
        });
    }

    /**
     * Button handler that builds and sends the order mail.
     */
    public void order(View view) {

        // ACTION_SENDTO with a bare "mailto:" URI limits the choice to mail apps. The recipients
        // travel in EXTRA_EMAIL instead of in the URI.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        SharedPreferences appdata = this.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        // The contact is looked up by the "selectedContact" preference, with "-1" passed when none
        // is stored.
        Contact contact = new Contact(this,appdata.getString("selectedContact","-1"));
        // Three recipients: a fixed order address, the silo's company and the selected contact.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"orders@supplier.example",order.Company.Mail, contact.Mail});
        i.putExtra(Intent.EXTRA_SUBJECT, "Bestellung");

        // The arguments must follow the placeholder order. The first six come from order.Company
        // (name, street, postcode, city, phone, mobile), and the last six are next shipment, silo,
        // notes, feed, amount and delivery place. Html.fromHtml turns the markup into styled text
        // for the mail body.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.GERMAN, "<big><b>Kontaktanfrage von %s</b></big><br>\n" +
                "%s<br>\n" +
                "%s %s<br>\n" +
                "Tel.: %s<br>\n" +
                "Mobil: %s<br>\n" +
                "<br><br><br><h2 >BESTELLUNG</h2>\n" +
                "Hallo liebes Lieferteam,<br>\n" +
                "hiermit bestelle ich verbindlich folgendes Futtermittel.\n" +
                "<br><br>Die nächste Lieferung benötigen wir am %s<br>\n" +
                "Silo: %s<br>\n" +
                "Bemerkung: %s<br>\n" +
                "Futter: %s<br>\n" +
                "Liefermenge: %s<br>\n" +
                "Lieferort: %s<br><br><br>\n" +
                "<b>Hinweis für alle Landwirte:</b><br>\n" +
                "Für Ihre Bestellung erhalten Sie von uns eine Auftragsbestätigung.<br>\n" +
                "Bei Fragen wenden Sie sich gerne an unsere Info- & Bestell-Hotline: 0800 0000 - 000\n", order.Company.Name, order.Company.Street, order.Company.PLZ, order.Company.City, order.Company.Phone, order.Company.Mobile,
                order.NextShipment, order.Silo, order.Bemerkungen, order.Futter, order.Liefermenge, order.Lieferort)));

        // Closing right after handing off the mail means going back from the mail app does not
        // return to this form.
        startActivity(i);
        this.finish();
    }
}
