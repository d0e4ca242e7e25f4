/*
 * Runs a step-by-step wizard on a ViewFlipper that collects the data for a new silo and saves it.
 * The steps ask for a name, the first arrival date, a company, the capacity, the feed and its
 * structure, then pass a step with no input, then ask for the stock level and the daily usage. The
 * shared field newSilo is created in the name step and filled by every later step, and the date
 * dialog and its listener read and write its first shipment. Most steps advance through the
 * continue button, but the company step advances by tapping a row. Finishing saves the silo,
 * appends its name to the "allSilos" preference and records it as "lastSilo", then either opens
 * SiloView or just closes.
 */
package de.sydavo.kamasiloapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.sydavo.kamasiloapp.Classes.Company;
import de.sydavo.kamasiloapp.Classes.Food;
import de.sydavo.kamasiloapp.Classes.Shipment;
import de.sydavo.kamasiloapp.Classes.Silo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NewSiloView extends AppCompatActivity {
    /**
     * Null until the name step succeeds. Shipments index 0 holds the shipment the wizard fills,
     * until the last step inserts another shipment in front of it.
     */
    Silo newSilo;
    /**
     * Built from the "allCompanies" preference in stored order, so a tapped row position maps
     * straight to an index here.
     */
    ArrayList<Company> companyList;
    /**
     * Gets the day chosen in the date dialog, checks it, and writes it into the first shipment and
     * onto the date button.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Midnight of the picked day, so picking today passes the check below and picking
            // tomorrow fails it.
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            // Only a day that has begun by now is accepted.
            if (c.compareTo(Calendar.getInstance())>0){
                Toast.makeText(that,"Das Datum darf nicht in der Zukunft liegen!", Toast.LENGTH_SHORT).show();
            }else {
                // The time is fixed at 12:00:00 on the picked day, or at now while today's noon
                // is still to come.
                c.set(Calendar.HOUR_OF_DAY, 12);
                if (c.compareTo(Calendar.getInstance())>0) c = Calendar.getInstance();

                // Calendar.MONTH is zero-based, hence the +1 below. "%02d" pads with a zero, so
                // day 5 of month index 2 shows as "05.03." before the year.
                newSilo.Shipments.get(0).ArrivalDate = c;
                ((Button) findViewById(R.id.newSilo_date_button)).setText(String.format(Locale.GERMAN, "%02d.%02d.%d", newSilo.Shipments.get(0).ArrivalDate.get(Calendar.DAY_OF_MONTH),
                        newSilo.Shipments.get(0).ArrivalDate.get(Calendar.MONTH) + 1, newSilo.Shipments.get(0).ArrivalDate.get(Calendar.YEAR)));
            }

        }
    };
    /**
     * This activity as a Context, set at the start of onCreate so the anonymous listeners can use
     * it for toasts and new objects.
     */
    Context that;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_silo_view);
        that = this;
        SharedPreferences appdata = this.getSharedPreferences("appdata", Context.MODE_PRIVATE);


        ((ViewFlipper) findViewById(R.id.newSilo_flipper)).setInAnimation(this, R.anim.right_in);
        ((ViewFlipper) findViewById(R.id.newSilo_flipper)).setOutAnimation(this, R.anim.left_out);

        // Id 0 is the only id onCreateDialog handles, and that dialog reads newSilo, which the
        // name step creates.
        findViewById(R.id.newSilo_date_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDialog(0);
            }
        });


        //
        // ###########    Fill Companies    #############
        //
        companyList = new ArrayList<>();
        // "".split(";") returns one empty string, so an empty preference still yields one Company
        // built from "".
        String[] companies = appdata.getString("allCompanies", "").split(";");
        for (String s : companies){
            companyList.add(new Company(s, this));
        }

        ((ListView) findViewById(R.id.newSilo_company_list)).setAdapter(new adap(this, companyList));
        ((ListView) findViewById(R.id.newSilo_company_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping a company stores it, shows the continue button again (the name step hid
                // it), and jumps to child 2, the capacity step.
                newSilo.Company = companyList.get(i);
                findViewById(R.id.newSilo_continue).setVisibility(View.VISIBLE);
                ((ViewFlipper) findViewById(R.id.newSilo_flipper)).setDisplayedChild(2);
            }
        });



        ((RadioButton) findViewById(R.id.newSilo_futter_pellet)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each of the three feed radio buttons colors its own text with the primary color
            // while checked and white otherwise. Which one is checked is read in child 3.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ((RadioButton)findViewById(R.id.newSilo_futter_pellet)).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    ((RadioButton)findViewById(R.id.newSilo_futter_pellet)).setTextColor(Color.WHITE);
                }
            }
        });
        ((RadioButton) findViewById(R.id.newSilo_futter_mehl)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ((RadioButton)findViewById(R.id.newSilo_futter_mehl)).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    ((RadioButton)findViewById(R.id.newSilo_futter_mehl)).setTextColor(Color.WHITE);
                }
            }
        });
        ((RadioButton) findViewById(R.id.newSilo_futter_kruemel)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ((RadioButton)findViewById(R.id.newSilo_futter_kruemel)).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    ((RadioButton)findViewById(R.id.newSilo_futter_kruemel)).setTextColor(Color.WHITE);
                }
            }
        });

        // Dispatches on the displayed child. Each case validates its input, stores it in newSilo,
        // hides the keyboard and shows the next child, while an empty field only shows a toast.
        // Child 1 has no case because it is left by tapping a company.
        findViewById(R.id.newSilo_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFlipper vf = (ViewFlipper) findViewById(R.id.newSilo_flipper);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                int i = vf.getDisplayedChild();
                switch (i){
                    case 0:
                        String name = ((TextView) findViewById(R.id.newSilo_name_et)).getText().toString();
                        // An empty name stops the wizard here, and newSilo stays unset.
                        if(name.equals("")){
                            Toast.makeText(NewSiloView.this, "Bitte geben Sie einen Namen ein!", Toast.LENGTH_LONG).show();
                        } else {
                            newSilo = new Silo(that, name);
                            // The new Shipment keeps the arrival date its constructor gives it,
                            // and the date button shows it in dd.MM.yyyy form until the user picks
                            // another.
                            newSilo.Shipments.add(new Shipment(that));
                            ((Button) findViewById(R.id.newSilo_date_button)).setText(String.format(Locale.GERMAN, "%02d.%02d.%d", newSilo.Shipments.get(0).ArrivalDate.get(Calendar.DAY_OF_MONTH),
                                    newSilo.Shipments.get(0).ArrivalDate.get(Calendar.MONTH) + 1, newSilo.Shipments.get(0).ArrivalDate.get(Calendar.YEAR)));
                            imm.hideSoftInputFromWindow(findViewById(R.id.newSilo_name_et).getWindowToken(),0);
                            // Hiding continue means the company step can only be left by picking a
                            // company.
                            findViewById(R.id.newSilo_continue).setVisibility(View.GONE);
                            vf.setDisplayedChild(1);
                        }
                        break;
                    case 2:
                        String c = ((TextView)findViewById(R.id.newSilo_kapa_et)).getText().toString();
                        if(c.equals("")){
                            Toast.makeText(NewSiloView.this, "Bitte geben Sie eine Kapazität ein!", Toast.LENGTH_LONG).show();
                        } else {
                            newSilo.Capacity = Long.parseLong(c);
                            imm.hideSoftInputFromWindow(findViewById(R.id.newSilo_kapa_et).getWindowToken(),0);
                            vf.setDisplayedChild(3);
                        }
                        break;
                    case 3:
                        String food = ((EditText)findViewById(R.id.newSilo_futter_et)).getText().toString();
                        Log.i("UserInput", "Futter Input: " + food);
                        if(food.equals("")){
                            Toast.makeText(NewSiloView.this, "Bitte geben Sie ein Futter ein!", Toast.LENGTH_LONG).show();
                        } else {
                            // Pellet wins if checked, then Mehl, and Krümel is used otherwise,
                            // including when no button is checked.
                            Food.Strukturen struktur;
                            if (((RadioButton) findViewById(R.id.newSilo_futter_pellet)).isChecked()){
                                struktur = Food.Strukturen.Pellet;
                            }else{
                                if (((RadioButton) findViewById(R.id.newSilo_futter_mehl)).isChecked()){
                                    struktur = Food.Strukturen.Mehl;
                                }else{
                                    struktur = Food.Strukturen.Krümel;
                                }
                            }
                            newSilo.Food = new Food(food, struktur);
                            imm.hideSoftInputFromWindow(findViewById(R.id.newSilo_futter_et).getWindowToken(),0);
                            vf.setDisplayedChild(4);
                        }
                        break;
                    case 4:
                        // Child 4 takes no input and only moves on.
                        vf.setDisplayedChild(5);
                        break;
                    case 5:
                        String l = ((TextView)findViewById(R.id.newSilo_level_et)).getText().toString();
                        if(l.equals("")){
                            Toast.makeText(NewSiloView.this, "Bitte geben Sie einen Bestand ein!", Toast.LENGTH_LONG).show();
                        } else {
                            // The stock may equal the capacity: with capacity 1000, a level of
                            // 1000 passes and 1001 is refused.
                            if (Long.parseLong(l) > newSilo.Capacity ){

                                Toast.makeText(that,"Der Bestand darf nicht größer als die Kapazität des Silos sein!", Toast.LENGTH_LONG).show();
                            } else {
                                // The level becomes the amount of the shipment filled so far,
                                // which is still at index 0 at this point.
                                newSilo.Shipments.get(0).Amount = Long.parseLong(l);
                                imm.hideSoftInputFromWindow(findViewById(R.id.newSilo_level_et).getWindowToken(), 0);
                                vf.setDisplayedChild(6);
                            }
                        }
                        break;
                    case 6:
                        String pd = ((TextView)findViewById(R.id.newSilo_perday_et)).getText().toString();
                        if(pd.equals("")){
                            Toast.makeText(NewSiloView.this, "Bitte schätzen Sie den täglichen Verbrauch!", Toast.LENGTH_LONG).show();
                        } else {
                            // Any text that reads as zero, such as "00", is rejected here.
                            if (Double.parseDouble(pd) == 0){
                                Toast.makeText(that,"Der tägliche Verbrauch darf nicht 0 sein!", Toast.LENGTH_LONG).show();
                            } else {
                                // Daily usage is spread evenly over the hours: 48 per day gives
                                // PerHour 2.0.
                                newSilo.PerHour = Double.parseDouble(pd) / 24.0;
                                newSilo.Shipments.get(0).PerDay = Long.parseLong(pd);
                                // A fresh shipment is put at index 0 and moves the filled one to
                                // index 1. It gets the same Calendar object as the filled one, not
                                // a copy, and initializeLevel then works on this two-shipment
                                // list.
                                Shipment s = new Shipment(that);
                                s.ArrivalDate = newSilo.Shipments.get(0).ArrivalDate;
                                newSilo.Shipments.add(0, s);
                                newSilo.initializeLevel();
                                // A failed save shows a toast and stays on this step; the name
                                // is not registered.
                                if (newSilo.save() == -1) {
                                    Toast.makeText(NewSiloView.this, "Das Silo konnte nicht gespeichert werden!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                SharedPreferences appdata = NewSiloView.this.getSharedPreferences("appdata", Context.MODE_PRIVATE);
                                // Read before lastSilo is overwritten below; "-1" means no silo
                                // was recorded yet.
                                String current = appdata.getString("lastSilo", "-1");
                                // Appends the name with a ';' separator unless the list is empty:
                                // "" becomes "A", and "A" becomes "A;B".
                                appdata.edit().putString("allSilos", appdata.getString("allSilos", "") + (appdata.getString("allSilos", "").equals("") ? "" : ";") + newSilo.Name).apply();
                                appdata.edit().putString("lastSilo", newSilo.Name).apply();
                                imm.hideSoftInputFromWindow(findViewById(R.id.newSilo_perday_et).getWindowToken(),0);
                                // When a silo was recorded before, finishing alone returns to the
                                // screen this wizard was opened from. Only when there was none is
                                // SiloView started first.
                                if (current.equals("-1")) {

                                    Intent siloView = new Intent(that, SiloView.class);
                                    NewSiloView.this.startActivity(siloView);
                                }
                                NewSiloView.this.finish();
                            }
                        }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the date dialog for id 0 and starts it at the first shipment's current arrival
        // date. Calendar.MONTH is zero-based, the same as the month that DatePickerDialog takes
        // and returns. Other ids get null.
        switch (id) {
            case 0:

                Calendar c = newSilo.Shipments.get(0).ArrivalDate;
                return new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }


    //
    //         /########\
    // ------  |   Adapter    |  ------
    //         \########/
    //

    private class adap extends BaseAdapter {
        /**
         * Holds Company objects; getView casts each entry to Company to show its name.
         */
        private ArrayList listData;

        private LayoutInflater layoutInflater;


        adap(Context context, ArrayList listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is passed in. The TextView is cached in
            // the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.single_list, null);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.single_tv);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            Company company = (Company) this.listData.get(position);
            // If setting the text throws, the error is logged and the row keeps whatever text it
            // showed before.
            try {
                holder.tv.setText(company.Name);
            } catch (Exception e) {
                Log.e("FoodAdapter", "Something went wrong!");
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }
}
