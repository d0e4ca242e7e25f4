/*
 * Shows one feed silo as the app's main screen: its fill level as an animated bar, the dates it
 * runs empty and should be reordered, its daily use and its shipment history. Silo names, and the
 * name of the silo last shown, live in the "appdata" preferences. A Silo is built from its name,
 * edited through overlay panels held in one ViewFlipper and saved, and then the activity restarts
 * itself so every value is read again. Each overlay panel gets a blurred screenshot of the screen
 * beneath it as its background. A grid lists all silos for switching or deleting, and a wake-up
 * alarm is set for six the next morning.
 */
package de.sydavo.kamasiloapp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.viewpagerindicator.CirclePageIndicator;

import de.sydavo.kamasiloapp.Classes.Dimension;
import de.sydavo.kamasiloapp.Classes.Shipment;
import de.sydavo.kamasiloapp.Classes.Silo;
import de.sydavo.kamasiloapp.Classes.StaticViewPager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Main activity. ViewFlipper children are used as screens: 0 is the silo view, 1 the info dialog,
 * 2 the grid of all silos, 3 the level editor, 4 the daily-use editor and 5 the feed-name editor.
 */
public class SiloView extends AppCompatActivity {

    /**
     * Silo image height from the previous layout pass. The layout listener compares it with the
     * current pass to tell when the size has stopped changing.
     */
    int lastHeight = 0;
    /**
     * Reduced width (image width minus a third-point-nine share) from the previous layout pass,
     * compared in the same way as lastHeight.
     */
    int lastWidth = 0;
    /**
     * Pixels of fill height per percent of level. It stays 0 until the first layout pass has
     * measured the silo image.
     */
    double singlePercent = 0;
    /**
     * When true, a tap on a grid item deletes that silo instead of opening it, and the adapter
     * shows each item's delete icon.
     */
    boolean deleteMode = false;
    /**
     * The activity itself, kept so anonymous listeners can pass it as a Context.
     */
    Context that;
    Silo currentSilo;
    /**
     * One Dimension per grid position, reset to (0,0) by showAll. The adapter's layout listeners
     * read it and overwrite it to detect a stable size per item.
     */
    ArrayList<Dimension> lastHeights;
    /**
     * Silo count from the last showAll run. The delete toggle and delete clicks compare it against
     * 2.
     */
    int allSiloNum = 0;

    //Layouts
    RelativeLayout dialog, changeLevel, futter, allSilos, siloParent, changePerDay;

    /**
     * Seeds contact data, sends the user to setup if no silo exists yet, schedules the morning
     * alarm, wires the flipper animations and every panel button, and defers the first rendering
     * until the silo image has a stable size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contact list is rewritten on every start, before the setup check: fifteen
        // semicolon-separated records keyed "0" to "14", whose keys are also listed in
        // allContacts.
        final SharedPreferences appdata = getSharedPreferences("appdata", Context.MODE_PRIVATE);
        appdata.edit().putString("allContacts", "0;1;2;3;4;5;6;7;8;9;10;11;12;13;14").apply();
        final SharedPreferences contacts = getSharedPreferences("contacts", Context.MODE_PRIVATE);
        contacts.edit().putString("0", "Herr;Max;Muster;m.muster@mail.example;+49 1500000000").apply();
        contacts.edit().putString("1", "Herr;Paul;Beispiel;p.beispiel@mail.example;+49 1500000001").apply();
        contacts.edit().putString("2", "Herr;Jan;Probe;j.probe@mail.example;+49 1500000002").apply();
        contacts.edit().putString("3", "Herr;Tim;Test;t.test@mail.example;+49 1500000003").apply();
        contacts.edit().putString("4", "Herr;Ben;Normal;b.normal@mail.example;+49 1500000004").apply();
        contacts.edit().putString("5", "Herr;Lukas;Vorlage;l.vorlage@mail.example;+49 1500000005").apply();
        contacts.edit().putString("6", "Herr;Felix;Platz;f.platz@mail.example;+49 1500000006").apply();
        contacts.edit().putString("7", "Herr;Jonas;Halter;j.halter@mail.example;+49 1500000007").apply();
        contacts.edit().putString("8", "Herr;Tom;Ersatz;t.ersatz@mail.example;+49 1500000008").apply();
        contacts.edit().putString("9", "Herr;Leon;Mustermann;l.mustermann@mail.example;+49 1500000009").apply();
        contacts.edit().putString("10", "Herr;Erik;Dummy;e.dummy@mail.example;+49 1500000010").apply();
        contacts.edit().putString("11", "Herr;Nico;Fiktiv;n.fiktiv@mail.example;+49 1500000011").apply();
        contacts.edit().putString("12", "Herr;Jens;Platzhalter;j.platzhalter@mail.example;+49 1500000012").apply();
        contacts.edit().putString("13", "Herr;Uwe;Anonym;u.anonym@mail.example;+49 1500000013").apply();
        contacts.edit().putString("14", "Herr;Kai;Unbekannt;k.unbekannt@mail.example;+49 1500000014").apply();

        // "-1" is the default when no silo has been chosen yet. In that case setup runs and this
        // activity ends before any layout is inflated, so nothing below may assume views exist on
        // that path.
        if (appdata.getString("lastSilo", "-1").equals("-1")) {
            startActivity(new Intent(this, SetUpView.class));
            finish();
            return;
        }


        setContentView(R.layout.activity_silo_view);

        AppCenter.start(getApplication(), "<APP_CENTER_SECRET>", Analytics.class, Crashes.class);

        // The broadcast goes to the receiver class. Request code 1 with FLAG_UPDATE_CURRENT reuses
        // one PendingIntent, so each start replaces the earlier alarm rather than adding another.
        final Intent alarmIntent = new Intent(this, receiver.class);
        AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // getSystemService can return null; then no alarm is set.
        if (manager != null)
            manager.set(AlarmManager.RTC_WAKEUP, getNextTime(), PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        siloParent = (RelativeLayout) findViewById(R.id.silo_parent);
        dialog = (RelativeLayout) findViewById(R.id.silo_dialog);
        changeLevel = (RelativeLayout) findViewById(R.id.silo_changeLevel_parent);
        changePerDay = (RelativeLayout) findViewById(R.id.silo_bedarf_parent);
        futter = (RelativeLayout) findViewById(R.id.silo_futter_parent);
        allSilos = (RelativeLayout) findViewById(R.id.allSilos_parent);

        that = this;
        ((ViewFlipper)findViewById(R.id.silo_flipper)).setInAnimation(this, R.anim.blend_in);
        ((ViewFlipper)findViewById(R.id.silo_flipper)).setOutAnimation(this, R.anim.blend_out);

        // The blend animations are shortened to 250 ms. onBackPressed waits the same 250 ms before
        // it drops the panel backgrounds.
        Animation inAnim = ((ViewFlipper)findViewById(R.id.silo_flipper)).getInAnimation();
        inAnim.setDuration(250);
        ((ViewFlipper)findViewById(R.id.silo_flipper)).setInAnimation(inAnim);

        Animation outAnim = ((ViewFlipper)findViewById(R.id.silo_flipper)).getOutAnimation();
        outAnim.setDuration(250);
        ((ViewFlipper)findViewById(R.id.silo_flipper)).setOutAnimation(outAnim);

        // Runs on every layout pass until the size settles. Each pass resizes the background and
        // fill views to the measured image, which can trigger another pass. Only when two passes
        // in a row report the same height and reduced width are the silo loaded, the screen
        // filled, the listener removed and the fill animated.
        findViewById(R.id.silo_silo).getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int fakeWidth = findViewById(R.id.silo_silo).getWidth();
                        // Example: an image 390 px wide gives 390 - 390/3.9 = 290 px for the
                        // background and fill width.
                        int widthSub = (int) (fakeWidth - (fakeWidth / 3.9));

                        int siloHeight = findViewById(R.id.silo_silo).getHeight();

                        // Space below the fill: the parent's height beyond the image, plus a 1/7.4
                        // share of the image. Example: parent 800, image 740 gives 60 + 100 = 160
                        // px of bottom margin.
                        int unusedHeight = (findViewById(R.id.silo_silo_parent).getHeight() - siloHeight) + (int) (findViewById(R.id.silo_silo).getHeight() / 7.4);

                        // With a 740 px image, (740 - 100) / 100 = 6.4 px per percent, so a silo
                        // at 50 % animates to 320 px.
                        singlePercent = (siloHeight - (int) (findViewById(R.id.silo_silo).getHeight() / 7.4)) / 100f;

                        // The first pass always fails this check, because lastHeight and lastWidth
                        // start at 0 or hold the previous pass's values.
                        if (lastHeight == siloHeight && lastWidth == widthSub) {
                            currentSilo = new Silo(appdata.getString("lastSilo", ""), that);
                            setValuesOnScreen();
                            findViewById(R.id.silo_silo).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Log.e("Dimensions", String.format(Locale.GERMAN, "Unused: %d\nsiloHeight: %d\nsinglePercent: %f", unusedHeight, siloHeight, singlePercent));

                            Animate((int) (singlePercent * currentSilo.Percent()));
                        }

                        lastHeight = siloHeight;
                        lastWidth = widthSub;

                        ViewGroup.LayoutParams layoutParams = findViewById(R.id.silo_silo_background).getLayoutParams();
                        layoutParams.width = widthSub;
                        layoutParams.height = siloHeight;
                        findViewById(R.id.silo_silo_background).setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams layoutParams1 = findViewById(R.id.silo_silo_fill).getLayoutParams();
                        layoutParams1.width = widthSub;
                        ((RelativeLayout.LayoutParams) layoutParams1).setMargins(0, 0, 0, unusedHeight);

                        findViewById(R.id.silo_silo_fill).setLayoutParams(layoutParams1);
                    }
                });

        // Each panel button takes its blurred screenshot before switching children, so the blur
        // shows the silo screen rather than the panel. The MULTIPLY filter with a grey darkens it.
        findViewById(R.id.silo_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setBackground(new BitmapDrawable(getResources(), gpuBlur()));
                dialog.getBackground().setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.MULTIPLY);
                ((ViewFlipper) findViewById(R.id.silo_flipper)).setDisplayedChild(1);
            }
        });

        // Opens, or refreshes, the all-silos grid.
        findViewById(R.id.silo_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll();
            }
        });

        findViewById(R.id.silo_level_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLevel.setBackground(new BitmapDrawable(getResources(), gpuBlur()));
                changeLevel.getBackground().setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.MULTIPLY);
                ((ViewFlipper) findViewById(R.id.silo_flipper)).setDisplayedChild(3);
            }
        });

        // Sends setup the "company" extra, so SetUpView can tell this call apart from a first-time
        // setup.
        findViewById(R.id.allSilos_editData_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, SetUpView.class);
                intent.putExtra("company", true);
                startActivity(intent);
            }
        });

        // The flipper is set back to the silo screen, so returning from NewSiloView shows the main
        // view.
        findViewById(R.id.allSilos_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, NewSiloView.class);
                startActivity(intent);
                ((ViewFlipper) findViewById(R.id.silo_flipper)).setDisplayedChild(0);
            }
        });

        // Toggles delete mode and redraws the grid so each item's delete icon follows the mode.
        // With fewer than two silos the mode is switched straight back off and the title stays
        // unchanged.
        findViewById(R.id.allSilos_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMode = !deleteMode;

                if (deleteMode) {
                    if (allSiloNum < 2) {
                        Toast.makeText(that, "Das letzte Silo kann nicht gelöscht werden!", Toast.LENGTH_SHORT).show();
                        deleteMode = false;
                        return;
                    }

                    ((TextView)findViewById(R.id.silo_allSilos_tv)).setText(R.string.delete_silo);
                    showAll();
                } else {
                    ((TextView)findViewById(R.id.silo_allSilos_tv)).setText(R.string.alle_silos);
                    showAll();
                }
            }
        });

        // Sets the level from the entry field. Empty or non-numeric input gives a toast. A value
        // above Capacity is refused, while one equal to Capacity is accepted.
        findViewById(R.id.silo_changeLevel_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long newLevel;
                try {
                    newLevel = Long.parseLong(((EditText) findViewById(R.id.silo_changeLevel_et)).getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(that, "Bitte geben Sie einen Bestand ein!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (newLevel > currentSilo.Capacity) {
                    Toast.makeText(that, "Die angegebene Menge passt nicht in das Silo!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The level is not written directly. The daily use since the last delivery is
                // taken from the current level first; then the silo is emptied and saved, and the
                // new amount is booked as a shipment on top of an empty silo.
                Shipment shipment = new Shipment(that);
                shipment.Amount = newLevel;
                shipment.AmountBefore = 0;
                // newBedarf is read before Level is zeroed, so the daily use it returns is based
                // on the level before this change.
                shipment.PerDay = currentSilo.newBedarf();
                currentSilo.Level = 0;
                currentSilo.save();
                currentSilo.addShipment(shipment);

                // Restarts the activity so every view is filled from the saved silo again.
                reload();
            }
        });

        findViewById(R.id.silo_perday_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePerDay.setBackground(new BitmapDrawable(getResources(), gpuBlur()));
                changePerDay.getBackground().setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.MULTIPLY);
                ((ViewFlipper)findViewById(R.id.silo_flipper)).setDisplayedChild(4);
            }
        });

        // Reads daily use and stores it as an hourly rate. Example: "1,5" becomes 1.5, so PerHour
        // is 0.0625. Input that is not a number gives a toast and changes nothing.
        findViewById(R.id.silo_bedarf_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double newBedarf;
                try {
                    // A German decimal comma is read as a point.
                    newBedarf = Double.parseDouble(((EditText)findViewById(R.id.silo_bedarf_et)).getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    Toast.makeText(that, "Bitte schätzen Sie den täglichen Verbrauch!", Toast.LENGTH_LONG).show();
                    return;
                }
                currentSilo.PerHour = newBedarf / 24;
                currentSilo.save();
                reload();
            }
        });

        findViewById(R.id.silo_food_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                futter.setBackground(new BitmapDrawable(getResources(), gpuBlur()));
                futter.getBackground().setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.MULTIPLY);
                ((ViewFlipper)findViewById(R.id.silo_flipper)).setDisplayedChild(5);
            }
        });

        // Any text is accepted as the feed name, including an empty one, and saved before the
        // reload.
        findViewById(R.id.silo_futter_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSilo.Food.Name = ((EditText)findViewById(R.id.silo_futter_et)).getText().toString();
                currentSilo.save();
                reload();
            }
        });

    }

    /**
     * Checks again for a missing silo, because this activity can resume after setup has cleared
     * it. Otherwise it reloads the silo and renders it. Right after onCreate, singlePercent is
     * still 0, so this animation targets 0 px and the layout listener's later animation sets the
     * real height.
     */
    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences appdata = getSharedPreferences("appdata", Context.MODE_PRIVATE);

        if (appdata.getString("lastSilo", "-1").equals("-1")) {
            final SharedPreferences contacts = getSharedPreferences("contacts", Context.MODE_PRIVATE);
            // This path writes entries "0" to "13" and lists fourteen keys before sending the user
            // to setup.
            appdata.edit().putString("allContacts", "0;1;2;3;4;5;6;7;8;9;10;11;12;13").apply();
            contacts.edit().putString("0", "Herr;Max;Muster;m.muster@mail.example;+49 1500000000").apply();
            contacts.edit().putString("1", "Herr;Paul;Beispiel;p.beispiel@mail.example;+49 1500000001").apply();
            contacts.edit().putString("2", "Herr;Jan;Probe;j.probe@mail.example;+49 1500000002").apply();
            contacts.edit().putString("3", "Herr;Tim;Test;t.test@mail.example;+49 1500000003").apply();
            contacts.edit().putString("4", "Herr;Ben;Normal;b.normal@mail.example;+49 1500000004").apply();
            contacts.edit().putString("5", "Herr;Lukas;Vorlage;l.vorlage@mail.example;+49 1500000005").apply();
            contacts.edit().putString("6", "Herr;Felix;Platz;f.platz@mail.example;+49 1500000006").apply();
            contacts.edit().putString("7", "Herr;Jonas;Halter;j.halter@mail.example;+49 1500000007").apply();
            contacts.edit().putString("8", "Herr;Tom;Ersatz;t.ersatz@mail.example;+49 1500000008").apply();
            contacts.edit().putString("9", "Herr;Leon;Mustermann;l.mustermann@mail.example;+49 1500000009").apply();
            contacts.edit().putString("10", "Herr;Erik;Dummy;e.dummy@mail.example;+49 1500000010").apply();
            contacts.edit().putString("11", "Herr;Nico;Fiktiv;n.fiktiv@mail.example;+49 1500000011").apply();
            contacts.edit().putString("12", "Herr;Jens;Platzhalter;j.platzhalter@mail.example;+49 1500000012").apply();
            contacts.edit().putString("13", "Herr;Uwe;Anonym;u.anonym@mail.example;+49 1500000013").apply();
            startActivity(new Intent(this, SetUpView.class));
            finish();
            return;
        }

        if (appdata.getString("lastSilo", "-1").equals("-1")) {
            startActivity(new Intent(this, SetUpView.class));
            finish();
            return;
        }

        // A new Silo is built from the stored name on each resume, so changes saved by other
        // activities show up here.
        currentSilo = new Silo(appdata.getString("lastSilo", ""), that);
        setValuesOnScreen();
        Animate( (int)(singlePercent * currentSilo.Percent()));
    }

    /**
     * Starts a fresh SiloView and finishes this one, so onCreate runs again with the saved data.
     * This is how every edit refreshes the screen.
     */
    private void reload() {
        final Intent intent = new Intent(that, SiloView.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fills all text views and edit fields from currentSilo, binds the page indicator, wires the
     * settings and order buttons, and rebuilds the shipment history list. It must run only after
     * currentSilo is set.
     */
    private void setValuesOnScreen() {

        // The level hint is shown again on each render and hidden 20 s later by the timer below.
        findViewById(R.id.silo_level_info_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.silo_name_tv)).setText(currentSilo.Name);
        ((TextView)findViewById(R.id.silo_food_tv)).setText(currentSilo.Food.Name);
        ((TextView) findViewById(R.id.silo_level_tv)).setText(String.format(Locale.GERMAN, "%s kg", getNum(currentSilo.Level)));
        // One pattern yields weekday, day and month joined by ";", split into three parts.
        // Example: "Montag;05;März" shows the weekday, a big bold "05", then the month.
        SimpleDateFormat simple = new SimpleDateFormat("EEEE;dd;MMMM", Locale.GERMAN);
        String[] first = simple.format(currentSilo.EmptyAt().getTime()).split(";");
        String[] second = simple.format(currentSilo.OrderAt().getTime()).split(";");
        ((TextView) findViewById(R.id.silo_empty_at_tv)).setText(Html.fromHtml(String.format(Locale.GERMAN, "%s<br><big><b>%s</b></big><br>%s", first[0], first[1], first[2])));
        ((TextView) findViewById(R.id.silo_order_at_tv)).setText(Html.fromHtml(String.format(Locale.GERMAN, "%s<br><big><b>%s</b></big><br>%s", second[0], second[1], second[2])));
        ((TextView) findViewById(R.id.silo_perday_tv)).setText(Html.fromHtml(String.format(Locale.GERMAN, "<big><b>%s</b></big><br><small>kg</small>", getNum(currentSilo.PerDay()))));
        ((TextView) findViewById(R.id.silo_dialog_title)).setText(currentSilo.Name);
        ((TextView) findViewById(R.id.silo_dialog_capacity)).setText(String.format(Locale.GERMAN, "%s kg", getNum(currentSilo.Capacity)));
        ((TextView) findViewById(R.id.silo_dialog_company)).setText(currentSilo.Company.Name);
        ((TextView) findViewById(R.id.silo_dialog_struct)).setText(currentSilo.Food.Struktur.name());
        ((EditText)findViewById(R.id.silo_changeLevel_et)).setText(String.valueOf(currentSilo.Level));
        ((EditText)findViewById(R.id.silo_bedarf_et)).setText(String.valueOf(currentSilo.newBedarf()));
        ((EditText)findViewById(R.id.silo_futter_et)).setText(currentSilo.Food.Name);

        ((TextView)findViewById(R.id.silo_percent_tv)).setText(String.format(Locale.GERMAN, "%d %%", currentSilo.Percent()));

        // The indicator is bound to the pager only once the pager is attached to a window.
        findViewById(R.id.silo_at_times_pager).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ((CirclePageIndicator)findViewById(R.id.silo_at_times_indicator)).setViewPager(((StaticViewPager)findViewById(R.id.silo_at_times_pager)));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        findViewById(R.id.silo_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, SettingsView.class);
                startActivity(intent);
            }
        });

        // The order screen receives the silo's name as "siloname".
        findViewById(R.id.silo_buy_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, OrderView.class);
                intent.putExtra("siloname", currentSilo.Name);
                startActivity(intent);
            }
        });

        ((LinearLayout)findViewById(R.id.silo_bedarf_history)).removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Interval and total are both 20 s, so onTick does nothing useful and only onFinish
        // matters: it hides the level hint.
        new CountDownTimer(20000, 20000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                findViewById(R.id.silo_level_info_tv).setVisibility(View.INVISIBLE);
            }
        }.start();

        // The history list is cleared above and rebuilt as a header followed by one row per
        // shipment.
        View header = inflater.inflate(R.layout.last_header_view, null);
        ((LinearLayout)findViewById(R.id.silo_bedarf_history)).addView(header);
        for (Shipment shipment : currentSilo.Shipments) {
            View view = inflater.inflate(R.layout.buchung_lvi, null);
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            ((TextView)view.findViewById(R.id.buchung_date_tv)).setText(format.format(shipment.ArrivalDate.getTime()));
            ((TextView)view.findViewById(R.id.buchung_menge_tv)).setText(String.format(Locale.GERMAN, "%s kg", getNum(shipment.Amount)));
            ((TextView)view.findViewById(R.id.buchung_bedarf_tv)).setText(String.format(Locale.GERMAN, "%s kg/Tag", getNum(shipment.PerDay)));
            // A row is added only when both amount and daily use are non-zero. The row is still
            // inflated and filled for skipped shipments.
            if (shipment.Amount != 0 && shipment.PerDay != 0)
                ((LinearLayout)findViewById(R.id.silo_bedarf_history)).addView(view);
        }

    }

    /**
     * Shows the grid of all silos, capturing the blur only when entering from another screen so a
     * refresh does not blur the grid itself. It rebuilds the silo list from the "allSilos"
     * preference, resets the per-position sizes and installs the adapter and the click handler.
     */
    private void showAll() {

        if (((ViewFlipper) findViewById(R.id.silo_flipper)).getDisplayedChild() != 2) {
            allSilos.setBackground(new BitmapDrawable(getResources(), gpuBlur()));
            allSilos.getBackground().setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.MULTIPLY);
            ((ViewFlipper) findViewById(R.id.silo_flipper)).setDisplayedChild(2);
        }

        final ArrayList<Silo> silos = new ArrayList<>();
        final SharedPreferences appdata = getSharedPreferences("appdata", Context.MODE_PRIVATE);
        lastHeights = new ArrayList<>();
        // "allSilos" holds names separated by ";". Each name becomes one Silo, with a matching
        // (0,0) Dimension at the same index.
        for(String silo : appdata.getString("allSilos", "").split(";")) {
            silos.add(new Silo(silo, that));
            lastHeights.add(new Dimension(0, 0));
        }
        allSiloNum = silos.size();
        ((GridView)findViewById(R.id.silo_all_silo_grid)).setAdapter(new choice(that, silos));
        ((GridView)findViewById(R.id.silo_all_silo_grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Items are looked up in the captured silos list by position, not through the
            // adapter's getItem.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (deleteMode) {
                    // Delete mode stays on after a delete, so the last silo is refused here too.
                    if (allSiloNum < 2) {
                        Toast.makeText(that, "Das letzte Silo kann nicht gelöscht werden!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    deleteSilo(silos.get(i).Name);
                } else {
                    // commit writes the new choice before returning, then reload reads it in the
                    // restarted activity.
                    getSharedPreferences("appdata", Context.MODE_PRIVATE).edit().putString("lastSilo", silos.get(i).Name).commit();
                    reload();
                }
            }
        });

    }

    /**
     * Rebuilds the silo list without every entry equal to Name, then redraws the grid. Example:
     * "A;B;C" with B removed builds "A;C;", and the trailing ";" is cut to give "A;C".
     */
    private void deleteSilo(String Name) {
        SharedPreferences prefs = getSharedPreferences("appdata", Context.MODE_PRIVATE);
        String[] silos = prefs.getString("allSilos", "-1").split(";");
        String allSilos = "";
        for (String silo : silos) {
            if (!silo.equals(Name)) {
                allSilos += silo + ";";
            }
        }
        allSilos = allSilos.substring(0, allSilos.length() - 1);
        prefs.edit().putString("allSilos", allSilos).apply();
        // A deleted silo that was the last one shown gives way to the first silo left.
        if (prefs.getString("lastSilo", "").equals(Name)) prefs.edit().putString("lastSilo", allSilos.split(";")[0]).apply();
        // showAll recounts allSiloNum and keeps delete mode on, so further taps keep deleting.
        showAll();
    }

    /**
     * From any overlay, Back returns to the silo screen instead of leaving the activity. After 250
     * ms, matching the blend-out, the blurred bitmaps are dropped from several panels.
     */
    @Override
    public void onBackPressed() {
        ViewFlipper flip = (ViewFlipper)findViewById(R.id.silo_flipper);
        if (flip.getDisplayedChild() != 0) {
            flip.setDisplayedChild(0);
            new CountDownTimer(250, 250) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    dialog.setBackground(null);
                    allSilos.setBackground(null);
                    changeLevel.setBackground(null);
                    changePerDay.setBackground(null);
                }
            }.start();
        } else
            super.onBackPressed();
    }

    /**
     * Grows the main fill view from 0 px to targetHeight over 3 s by rewriting its layout height
     * on each animation frame.
     */
    public void Animate(int targetHeight) {

        final View fillView = findViewById(R.id.silo_silo_fill);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int heigth = (int)valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = fillView.getLayoutParams();
                params.height = heigth;
                fillView.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(3000);
        valueAnimator.start();
    }

    /**
     * Same animation as the single-argument form, applied to a given view. The grid items use it
     * for their own fill bars.
     */
    public void Animate(int targetHeight, final View toAnimate) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int heigth = (int)valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = toAnimate.getLayoutParams();
                params.height = heigth;
                toAnimate.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(3000);
        valueAnimator.start();
    }

    /**
     * Captures the window through the decor view's drawing cache and crops off the status bar.
     * Example: a 1080×1920 display with a 63 px status bar yields a 1080×1857 bitmap starting at y
     * = 63. Any exception yields null.
     */
    Bitmap takeScreenShot(Activity activity) {
        Bitmap screenShot = null;
        try {
            View v = activity.getWindow().getDecorView();
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bitmap = v.getDrawingCache();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            // The crop height comes from the display size, not the cache bitmap, so the result is
            // sized by the display.
            screenShot = Bitmap.createBitmap(bitmap, 0, statusBarHeight, size.x, height - statusBarHeight);
            v.destroyDrawingCache();
        } catch (Exception e) {
            // no screenshot available
            screenShot = null;
        }
        return screenShot;
    }

    /**
     * Blurs a screenshot with RenderScript. Blurring a 20 % copy makes the radius of 12 cover five
     * times as many screen pixels once the small bitmap is stretched as a background. Example:
     * 1080×1857 shrinks to 216×371.
     */
    Bitmap gpuBlur() {
        Bitmap toBlur = takeScreenShot(this);
        // Without a screenshot the panel goes without a blurred background.
        if (toBlur == null) return null;
        Log.v("GPU-Bitmap", "Started");
        Bitmap outBitmap = Bitmap.createScaledBitmap(toBlur, (int)(toBlur.getWidth() * 0.2), (int)(toBlur.getHeight() * 0.2), false);
        Bitmap finalOut = Bitmap.createBitmap(outBitmap.getWidth(), outBitmap.getHeight(), outBitmap.getConfig());
        RenderScript script = RenderScript.create(that);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
        Allocation inAlloc = Allocation.createFromBitmap(script, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
        // The output allocation wraps finalOut, which has the same size and config as the scaled
        // input.
        Allocation outAlloc = Allocation.createFromBitmap(script, finalOut);

        float radius = 12;
        blur.setRadius(radius);

        blur.setInput(inAlloc);
        blur.forEach(outAlloc);

        outAlloc.copyTo(finalOut);
        // The RenderScript context is destroyed only after copyTo has filled finalOut.
        script.destroy();
        Log.v("GPU-Bitmap", "Ended");

        return finalOut;
    }


    /**
     * Grid adapter over the Silo list. Each cell shows name, percent and level, shows its delete
     * icon only in delete mode, and animates its own fill bar once its image size is stable.
     */
    private class choice extends BaseAdapter {

        private ArrayList listData;

        private LayoutInflater layoutInflater;

        choice(Context context, ArrayList listData) {
            this.listData = listData;

            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return listData.size();
        }

        @Override
        public Object getItem(int position) {

            // Always returns null. The click handler reads silos by position from its own list
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses cells through the ViewHolder stored as the view's tag, so a recycled cell skips
         * inflating and lookup and only has its data rebound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.silo_grid_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.gridItem_name_tv);
                holder.percent = (TextView) convertView.findViewById(R.id.gridItem_percent_tv);
                holder.fuellstand = (TextView) convertView.findViewById(R.id.gridItem_fuellstand);
                holder.fillView = convertView.findViewById(R.id.gridItem_fillView);
                holder.backView = convertView.findViewById(R.id.gridItem_siloBack);
                holder.siloImage = (ImageView) convertView.findViewById(R.id.gridItem_silo_iv);
                holder.remImage = (ImageView)convertView.findViewById(R.id.gridItem_del);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final Silo silo = (Silo) listData.get(position);

            holder.name.setText(silo.Name);
            holder.percent.setText(String.format(Locale.GERMAN, "%d%%", silo.Percent()));
            holder.fuellstand.setText(String.format(Locale.GERMAN, "%s kg", getNum(silo.Level)));
            holder.remImage.setVisibility(deleteMode ? View.VISIBLE : View.GONE);

            // Same stabilising scheme as the main silo, keyed by position in lastHeights. Here the
            // bottom margin is only the 1/7.4 share, and singlePercent is an int. Example: a 370
            // px image gives 50 px unused, (320)/100 = 3 px per percent, and a silo at 60 %
            // animates to 180 px.
            holder.siloImage.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Dimension height = lastHeights.get(position);

                            int fakeWidth = holder.siloImage.getWidth();
                            int widthSub = (int) (fakeWidth - (fakeWidth / 3.9));

                            int siloHeight = holder.siloImage.getHeight();

                            int unusedHeight = (int) (holder.siloImage.getHeight() / 7.4);

                            int singlePercent = (siloHeight - unusedHeight) / 100;

                            if (height.height == siloHeight && height.width == widthSub) {
                                holder.siloImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                Animate(singlePercent * silo.Percent(), holder.fillView);
                            }

                            // Stored on every pass, so the next pass can compare against it.
                            lastHeights.set(position, new Dimension(siloHeight, widthSub));

                            ViewGroup.LayoutParams layoutParams = holder.backView.getLayoutParams();
                            layoutParams.width = widthSub;
                            layoutParams.height = siloHeight;
                            holder.backView.setLayoutParams(layoutParams);

                            ViewGroup.LayoutParams layoutParams1 = holder.fillView.getLayoutParams();
                            layoutParams1.width = widthSub;
                            ((RelativeLayout.LayoutParams) layoutParams1).setMargins(0, 0, 0, unusedHeight);

                            holder.fillView.setLayoutParams(layoutParams1);
                        }
                    });



            return convertView;
        }

        /**
         * Holds the views one grid cell needs, so getView avoids repeated findViewById calls.
         */
        class ViewHolder {

            TextView name;
            TextView percent;
            TextView fuellstand;
            ImageView siloImage, remImage;
            View fillView;
            View backView;
        }
    }

    /**
     * Moves 24 hours ahead and then sets 06:00:00, so the alarm lands at six on the next calendar
     * day even when called before six. Example: at 01:00 or at 23:30, the result is tomorrow at
     * 06:00.
     */
    private long getNextTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        return calendar.getTimeInMillis();
    }

    /**
     * Formats a count with German grouping, e.g. 12500 becomes "12.500".
     */
    private String getNum(long num) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMAN);
        format.setGroupingUsed(true);
        return format.format(num);
    }
}
