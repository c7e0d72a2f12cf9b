/*
 * Offers English–Persian translation with on-device ML Kit models. On creation it picks dark or
 * light system bars and the matching discard icon from a saved preference. It then calls
 * downloadData, which fetches the two direction models one after the other behind a progress
 * dialog. A failure at either step closes that dialog and opens AlertDialog, whose retry calls
 * downloadData again. The EnglishToPersian flag is the only state shared between the swap and
 * translate handlers: it decides which flag images and labels are shown and which direction a
 * translate tap uses.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

public class ActivityTranslate extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back, img_delete, img_translate, img_copy, img_change,
            img_england, img_iran;
    TextView txt_output, txt_iran, txt_england;
    EditText edt_input;
    /**
     * Direction read by the translate handler, where true means English source and Persian target;
     * only the swap button changes it.
     */
    boolean EnglishToPersian = true;
    /**
     * Reassigned on every downloadData call, and the listeners read the field when they fire, so
     * they dismiss the dialog of the current attempt.
     */
    ProgressDialog pd;
    /**
     * Built in downloadData, where they are used only to request model downloads; translation taps
     * build their own client.
     */
    Translator englishPersianTranslator, PersianenglishTranslator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        YandexMetrica.reportEvent("Translate");

        Tools.setSystemBarColor(this, R.color.backgroundTranslate);

        img_back = findViewById(R.id.img_back);
        img_delete = findViewById(R.id.img_delete);
        img_translate = findViewById(R.id.img_translate);
        img_copy = findViewById(R.id.img_copy);
        img_change = findViewById(R.id.img_change);
        edt_input = findViewById(R.id.edt_input);
        txt_output = findViewById(R.id.txt_output);
        img_england = findViewById(R.id.img_england);
        img_iran = findViewById(R.id.img_iran);
        txt_iran = findViewById(R.id.txt_iran);
        txt_england = findViewById(R.id.txt_england);

        // The preference defaults to false, so a missing value gives light system bars and the
        // white discard icon.
        if (getSharedPreferences("sharedPrefs", MODE_PRIVATE)
                .getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
            img_delete.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_discard_dark
            ));
        } else {
            Tools.setSystemBarLight(this);
            img_delete.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_discard_white
            ));
        }

        // This runs before the click listeners are attached. The dialog cannot be cancelled, so
        // the screen stays blocked until both models are on the device or a download fails.
        downloadData();

        img_back.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        img_copy.setOnClickListener(this);
        img_translate.setOnClickListener(this);
        img_change.setOnClickListener(this);

    }

    // Makes sure both offline translation models are on the device; a failure offers the retry dialog
    public void downloadData() {

        pd = new ProgressDialog(this);
        pd.setMessage("در حال دریافت اطلاعات...");
        pd.setCancelable(false);
        pd.show();

        final TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(TranslateLanguage.ENGLISH)
                        .setTargetLanguage(TranslateLanguage.PERSIAN)
                        .build();

        final TranslatorOptions options2 =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(TranslateLanguage.PERSIAN)
                        .setTargetLanguage(TranslateLanguage.ENGLISH)
                        .build();


        englishPersianTranslator =
                Translation.getClient(options);


        PersianenglishTranslator =
                Translation.getClient(options2);


        // A builder with no requirements set, so the download is not limited to Wi-Fi or charging.
        final DownloadConditions conditions = new DownloadConditions.Builder()
                .build();


        // The downloads are chained: the Persian-to-English model is requested only after the
        // English-to-Persian task succeeds, so one progress dialog covers both. On failure
        // onComplete also runs, but its isSuccessful check skips the work and the failure listener
        // handles it.
        englishPersianTranslator.downloadModelIfNeeded(conditions)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            PersianenglishTranslator.downloadModelIfNeeded(conditions)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                               @Override
                                                               public void onComplete(@NonNull Task<Void> task) {
                                                                   if (task.isSuccessful()) {

                                                                       // The progress dialog is dismissed here only after
                                                                       // both models are present.
                                                                       pd.dismiss();
                                                                   }
                                                               }
                                                           }

                                    )
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(ActivityTranslate.this, "لطفا برای دانلود اطلاعات به وای فای متصل شوید", Toast.LENGTH_LONG).show();

                                            pd.dismiss();

                                            // Each failure shows the message and the retry dialog,
                                            // whose retry starts over, beginning with the first
                                            // model.
                                            AlertDialog();
                                        }
                                    });


                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(ActivityTranslate.this, "لطفا برای دانلود اطلاعات به وای فای متصل شوید", Toast.LENGTH_LONG).show();

                        pd.dismiss();

                        AlertDialog();
                    }
                });
    }

    // The no-network dialog: retry downloads again, exit closes the screen
    private void AlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated without a parent because the dialog supplies the root through setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView txt_content = view.findViewById(R.id.content);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // getWindow is taken after create so the enter and exit animation and the transparent
        // background are in place before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        // Exit closes the whole activity, not just the dialog, since the screen is useless without
        // the models.
        bt_close.setOnClickListener(v -> finish());
        bt_retry.setOnClickListener(v -> {
            // The warning is dismissed before retrying so that a second failure opens a fresh
            // dialog instead of stacking on this one.
            dialog.dismiss();
            downloadData();
        });
        // Back and outside taps are ignored, leaving retry or exit as the only ways out.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_change:
                // The views keep their ids and field names; only their drawables and labels swap.
                // Starting from true, one tap sets false, and img_iran then shows the England flag
                // while txt_iran shows the English label; a second tap restores the first layout.
                if (EnglishToPersian) {
                    EnglishToPersian = false;

                    img_iran.setImageDrawable(getResources().getDrawable(R.drawable.england));
                    img_england.setImageDrawable(getResources().getDrawable(R.drawable.iran));


                    txt_iran.setText("انگلیسی");
                    txt_england.setText("فارسی");
                } else {
                    EnglishToPersian = true;

                    img_iran.setImageDrawable(getResources().getDrawable(R.drawable.iran));
                    img_england.setImageDrawable(getResources().getDrawable(R.drawable.england));


                    txt_iran.setText("فارسی");
                    txt_england.setText("انگلیسی");

                }
                break;
            case R.id.img_copy:
                // Copies whatever the output shows, which is an empty string before any
                // translation or after a clear.
                Tools.copyToClipboard(this,txt_output.getText().toString());
                break;
            case R.id.img_delete:
                // Clears both boxes but leaves the chosen direction unchanged.
                edt_input.setText("");
                txt_output.setText("");
                break;
            case R.id.img_translate:

                // The client is rebuilt on every tap from the current direction.
                TranslatorOptions options;
                if (EnglishToPersian)
                    options = new TranslatorOptions.Builder().setSourceLanguage(TranslateLanguage.ENGLISH).setTargetLanguage(TranslateLanguage.PERSIAN).build();
                else
                    options = new TranslatorOptions.Builder().setSourceLanguage(TranslateLanguage.PERSIAN).setTargetLanguage(TranslateLanguage.ENGLISH).build();


                // The language pair matches one of the models fetched in downloadData, which is
                // why translation can run offline once that step has finished.
                Translator translator = Translation.getClient(options);

                // The result arrives asynchronously: success writes the translated text into the
                // output box, and failure only shows a toast, leaving the previous output in
                // place.
                translator.translate(edt_input.getText().toString())
                        .addOnSuccessListener(o -> txt_output.setText(o))
                        .addOnFailureListener(o -> Toast.makeText(this, "لطفا به اینترنت متصل شوید", Toast.LENGTH_LONG).show());


                break;
        }
    }
}
