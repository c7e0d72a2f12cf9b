/*
 * Full-screen screen that hides the status and navigation bars, shows a wait dialog as soon as it
 * is created, and closes when the fullscreen icon is tapped; onDestroy dismisses the dialog.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ir.ralvilia.R;

public class MoviePlayerActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView img_fullscreen;

    String id = "";
    String song = "";
    String artist = "";
    String cover = "";

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);
        img_fullscreen = findViewById(R.id.img_fullscreen);
        Bundle bundle = getIntent().getExtras();
        bundle.getString("link");



        // The window flag and the system UI flags together hide the status bar and the navigation
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        img_fullscreen.setOnClickListener(v -> {

            finish();
        });


        progressDialog = new ProgressDialog(MoviePlayerActivity.this);
        progressDialog.setMessage("لطفا منتظر بمانید");
        progressDialog.show();



    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog shown in onCreate is dismissed here so it does not outlive the activity's
        // window.
        progressDialog.dismiss();

    }

    private void releasePlayer(){

    }

}
