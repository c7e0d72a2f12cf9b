/*
 * Shows the settings screen with two switches: one turns a daily reminder on or off, and one picks
 * the night or day theme. The theme flag lives in the private "sharedPrefs" file under
 * "isDarkModeOn". The reminder flag and its hour and minute live in the default preferences. Each
 * switch listener writes its own store through its own editor. Tapping the reminder row opens a
 * 24-hour time picker. Its result saves the time, calls AlarmReceiver.setAlarm and turns the
 * reminder switch on.
 */
package ir.ralvilia.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.AlarmReceiver;
import ir.ralvilia.Utils.Tools;

import java.util.Calendar;

public class ActivitySettings extends AppCompatActivity implements View.OnClickListener{


    ImageView img_back;

    TextView txt_title;

    ConstraintLayout cs_remember;
    SwitchMaterial SwitchMaterial_remember;
    SwitchMaterial SwitchMaterial_day_night;


    SharedPreferences preferences;
    /**
     * editor writes the "sharedPrefs" file that holds the theme flag, and editor2 writes the
     * default preferences that hold the reminder data. Both are created in onCreate, so no
     * listener may use them before that.
     */
    SharedPreferences.Editor editor ,editor2;

    /**
     * Read once in onCreate from "sharedPrefs". It sets the initial switch state and is later
     * passed to the time picker to choose its dark theme.
     */
    boolean isDarkModeOn=false;
    boolean Remember=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        YandexMetrica.reportEvent("settings");


        img_back=findViewById(R.id.img_back);
        txt_title=findViewById(R.id.txt_title);
        cs_remember=findViewById(R.id.cs_remember);
        SwitchMaterial_remember=findViewById(R.id.SwitchMaterial_remember);
        SwitchMaterial_day_night=findViewById(R.id.SwitchMaterial_day_night);

        Tools.setSystemBarColor(ActivitySettings.this, R.color.backgroundMain);
        SharedPreferences s = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        isDarkModeOn = s.getBoolean("isDarkModeOn", false);
        // The switch is set here, before its listener is attached further down. So restoring the
        // stored state neither rewrites the flag nor calls setDefaultNightMode.
        if (isDarkModeOn) {
            SwitchMaterial_day_night.setChecked(true);
            Tools.clearSystemBarLight(ActivitySettings.this);
        } else {
            SwitchMaterial_day_night.setChecked(false);
            Tools.setSystemBarLight(ActivitySettings.this);

        }

        txt_title.setTypeface(G.font2, Typeface.BOLD);

        // Default preferences are taken from the application context G.context. This is the same
        // store ActivityStart2 writes its user data into.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        Remember = preferences.getBoolean("Remember", false);

        int hourOfDay = preferences.getInt("hourOfDay", 20);
        int minute = preferences.getInt("minute", 30);

        editor2 = preferences.edit();
        editor = s.edit();



        // Restored before the listener exists, for the same reason as the theme switch: setting
        // the saved state must not call AlarmReceiver.setAlarm or cancelAlarm.
        if(Remember){
            SwitchMaterial_remember.setChecked(true);
        }else{
            SwitchMaterial_remember.setChecked(false);
        }

        SwitchMaterial_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking stores Remember=true and schedules through
                // AlarmReceiver.setAlarm(true); unchecking stores false and calls cancelAlarm.
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                if (isChecked){

                    editor2.putBoolean("Remember", true);
                    editor2.apply();

                    AlarmReceiver.setAlarm(true);

                }else{

                    editor2.putBoolean("Remember", false);
                    editor2.apply();
                    AlarmReceiver.cancelAlarm();


                }
            }
        });

        SwitchMaterial_day_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // setDefaultNightMode applies to the whole app, not just this screen. The stored
                // flag is what onCreate reads back to restore the switch next time.
                if (isChecked){

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    editor.putBoolean("isDarkModeOn", true);

                }else{

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    editor.putBoolean("isDarkModeOn", false);

                }
                // A single apply() after the branch saves whichever value was put.
                editor.apply();
            }
        });


        cs_remember .setOnClickListener(this);
        img_back .setOnClickListener(this);


    }


    /**
     * Opens the reminder time picker, prefilled with the saved hourOfDay and minute. If nothing is
     * saved, it falls back to the current clock time; at 14:05 with nothing stored, for example,
     * it opens at 14:05.
     */
    private void dialogTimePickerLight() {
        Calendar calendar1 = Calendar.getInstance();


        // The final true argument asks for 24-hour mode. The callback's seconds value is ignored,
        // so only hour and minute are stored.
        TimePickerDialog timePickerDialog1 = TimePickerDialog.newInstance(
                (view, hourOfDay, minute, second) -> {
                    // The time is stored and setAlarm(true) is called whatever the switch state,
                    // so picking a time always schedules the reminder.
                    editor2.putInt("hourOfDay", hourOfDay);
                    editor2.putInt("minute", minute);
                    editor2.apply();

                    AlarmReceiver.setAlarm(true);

                    // If the switch was off, checking it fires its listener, which stores
                    // Remember=true and calls setAlarm(true) a second time. If it was already on,
                    // nothing further happens.
                    if (!SwitchMaterial_remember.isChecked()) {

                        SwitchMaterial_remember.setChecked(true);
                    }


                },
                preferences.getInt("hourOfDay", calendar1.get(Calendar.HOUR_OF_DAY)),
                preferences.getInt("minute", calendar1.get(Calendar.MINUTE)),

                true
        );

        // All styling and button texts must be set before show(). The tag passed to show names the
        // dialog fragment in the support fragment manager.
        timePickerDialog1.setThemeDark(isDarkModeOn);
        timePickerDialog1.setAccentColor(getResources().getColor(R.color.purple));
        timePickerDialog1.setCancelColor(getResources().getColor(R.color.purple));
        timePickerDialog1.setOkColor(getResources().getColor(R.color.purple));
        timePickerDialog1.setCancelText("لغو");
        timePickerDialog1.setOkText("تایید");

        timePickerDialog1.show(getSupportFragmentManager(), "Timepickerdialog");



    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates. It has to happen here, before setContentView runs in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the reminder row are registered with this listener. Any other id
        // matches no case and is ignored.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.cs_remember:
                dialogTimePickerLight();
                break;
        }
    }
}
