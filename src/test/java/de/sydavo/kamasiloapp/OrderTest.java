/*
 * Opens the order screen from the main screen's buy button for a silo made by Farm.silo, then
 * checks the prefilled fields. It edits three fields and checks the mail intent that the send
 * button starts.
 */
package de.sydavo.kamasiloapp;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static de.sydavo.kamasiloapp.Farm.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void orderScreenIsPrefilledAndMailsTheEditedOrder() {
        // 5000 kg in a 10000 kg silo at 240 kg a day, which is 10 kg an hour.
        silo("Nord", 10000, 5000, 240);
        SiloView view = open();
        click(view, R.id.silo_buy_b);
        Intent intent = next(view, OrderView.class);
        assertEquals("Nord", intent.getStringExtra("siloname"));
        // Built with the intent from the main screen, so the "siloname" extra picks the silo.
        OrderView order = Robolectric.buildActivity(OrderView.class, intent).setup().get();
        assertEquals("Nord", text(order, R.id.mail_silo));
        // Street, then the postcode and city, from the company stored by Farm.company.
        assertEquals("Weg 1, 12345 Dorf", text(order, R.id.mail_adress));
        // The feed name and its structure name, joined by a comma.
        assertEquals("Mais, Mehl", text(order, R.id.mail_futter));
        // Filled up on the order day: 10000 - (5000 - 48 h * 10 kg).
        assertEquals("5480 kg", text(order, R.id.mail_liefermenge));

        type(order, R.id.mail_adress, "Feldweg 9, 12345 Dorf");
        type(order, R.id.mail_notes, "Bitte vormittags");
        type(order, R.id.mail_liefermenge, "6000 kg");
        // The send button has no id used here; it is taken as the last child of the form that
        // holds the silo field.
        ViewGroup form = (ViewGroup) order.findViewById(R.id.mail_silo).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();

        Intent mail = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The second recipient is the company mail written by Farm.company.
        assertArrayEquals(new String[]{"orders@supplier.example", "hof@mail.example", "m.muster@mail.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bestellung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Lieferort: Feldweg 9, 12345 Dorf"));
        assertTrue(body.contains("Bemerkung: Bitte vormittags"));
        assertTrue(body.contains("Liefermenge: 6000 kg"));
        // Sending the mail also closes the order screen.
        assertTrue(order.isFinishing());
    }
}
