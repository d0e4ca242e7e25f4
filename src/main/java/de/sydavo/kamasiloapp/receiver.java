package de.sydavo.kamasiloapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.sydavo.kamasiloapp.Classes.Silo;

import java.util.Calendar;

/**
 * The daily alarm that SiloView sets: one notification for each silo whose order date has come.
 * Tapping it opens OrderView for that silo.
 */
public class receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("order", "Bestellungen", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String[] silos = context.getSharedPreferences("appdata", Context.MODE_PRIVATE).getString("allSilos", "").split(";");
        for (int i = 0; i < silos.length; i++) {
            if (silos[i].equals("")) continue;
            Silo silo = new Silo(silos[i], context);
            if (silo.OrderAt().after(Calendar.getInstance())) continue;

            Intent order = new Intent(context, OrderView.class);
            order.putExtra("siloname", silo.Name);
            // The silo's position is the request code and the notification id, so each silo keeps
            // its own.
            manager.notify(i, new NotificationCompat.Builder(context, "order")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(silo.Name)
                    .setContentText("Bitte bestellen Sie neues Futter für " + silo.Name + "!")
                    .setContentIntent(PendingIntent.getActivity(context, i, order, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
